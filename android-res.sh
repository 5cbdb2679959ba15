#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase initialize) after dependency:copy-dependencies put every
# AAR into target/aars. Needs: unzip, aapt (Debian package aapt), android-framework-res, javac, awk, sed.
#  1. explodes each AAR's classes.jar (+ libs/*.jar) into target/classes, so kotlinc, javac and surefire see them;
#  2. turns the committed R.java into res/values/public.xml, so aapt gives the app's resources exactly those ids;
#  3. links app + AAR resources with aapt into target/android/resources.ap_ (what Robolectric loads);
#  4. writes and compiles the R classes of the libraries (androidx.core.R, ...) from their R.txt, final ids;
#  5. writes com/android/tools/test_config.properties (the file AGP writes for Robolectric).
set -euo pipefail
cd "$(dirname "$0")"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
RJAVA=src/main/java/${PKG//.//}/R.java
FW=/usr/share/android-framework-res/framework-res.apk
T=target/android
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-res.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf target/staged $T && mkdir -p $T/aar $T/res $T/libres $T/rsrc $T/fwx/res/values target/classes target/test-classes/com/android/tools

# 1. AARs
for aar in target/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'R.txt' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/libres/$n"
  fi
done
rm -rf target/classes/module-info.class target/classes/META-INF/versions
# aapt v1 predates the <id name=".."/> shorthand that aapt2-built AARs use
find $T/libres -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# 2. public.xml from the committed R.java (names of values resources looked up to restore dots)
cp -r src/main/res/. $T/res/
grep -rhoE 'name="[^"]+"' src/main/res/values* 2>/dev/null | sed 's/name="//; s/"$//' | sort -u > $T/names.txt
awk -v names=$T/names.txt '
  BEGIN { while ((getline n < names) > 0) { k = n; gsub(/\./, "_", k); real[k] = n }
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  match($0, /static final class [a-z]+/) { split(substr($0, RSTART, RLENGTH), a, " "); type = a[4] }
  type != "styleable" && match($0, /int [A-Za-z0-9_]+ *= *[0-9]+;/) {
    split(substr($0, RSTART, RLENGTH), f, /[ =;]+/); name = (f[2] in real) ? real[f[2]] : f[2]
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, f[3] }
  END { print "</resources>" }' "$RJAVA" > $T/res/values/public.xml

# 3a. the manifest Robolectric reads (its package info comes from the one compiled into the APK): the app's,
#     plus the <activity> that ui-test-manifest declares (ComponentActivity, host of createComposeRule())
cat /dev/null $T/aar/*ui-test-manifest*/AndroidManifest.xml | awk '
  /<activity/ { on = 1; open = 1 }  on { print }
  on && open && />/ { open = 0; if (/\/>/) on = 0 }  on && /<\/activity>/ { on = 0 }' > $T/test-activities.xml
awk -v f=$T/test-activities.xml '/<\/application>/ { while ((getline l < f) > 0) print l } { print }' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
# 3b. link. framework-res.apk is Android 10 (API 29); a tiny extra "android" package adds the newer
#    framework attributes that AAR resources name (android:lStar = 0x01010647, API 31).
cat > $T/fwx/AndroidManifest.xml <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > $T/fwx/res/values/attrs.xml <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M $T/fwx/AndroidManifest.xml -S $T/fwx/res -F $T/fwx.apk
LIBS=()
for d in $T/libres/*; do [ -d "$d" ] && LIBS+=(-S "$d"); done
aapt package -f --auto-add-overlay -M $T/AndroidManifest.xml -S $T/res "${LIBS[@]}" \
  -I $FW -I $T/fwx.apk -F $T/resources.ap_ -J $T/rsrc --output-text-symbols $T \
  2> >(grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' >&2)

# 4. R classes of the libraries: each AAR's R.txt lists the symbols its classes use; take the final ids
for d in $T/aar/*; do
  [ -s "$d/R.txt" ] || continue
  lp=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$lp" ] && [ "$lp" != "$PKG" ] && echo "$lp $d/R.txt"
done | awk -v final=$T/R.txt -v out=$T/rsrc '
  BEGIN { while ((getline l < final) > 0) { split(l, p, " "); val[p[2] " " p[3]] = l } }
  { pkg = $1; while ((getline l < $2) > 0) { split(l, p, " "); k = p[2] " " p[3]
      if (k in val) syms[pkg] = syms[pkg] "\n" val[k] }
    close($2) }
  END { for (pkg in syms) {
      system("mkdir -p " out "/" pkg); f = out "/" pkg "/R.java"; n = split(syms[pkg], L, "\n"); delete seen
      print "package " pkg ";\npublic final class R {" > f
      for (t = 1; t <= n; t++) { if (L[t] == "" || (L[t] in seen)) continue; seen[L[t]] = 1
        split(L[t], p, " "); byType[p[2]] = byType[p[2]] "\n" L[t] }
      for (ty in byType) {
        print "  public static final class " ty " {" > f
        m = split(byType[ty], E, "\n")
        for (e = 1; e <= m; e++) { if (E[e] == "") continue; split(E[e], p, " ")
          if (p[1] == "int[]") { v = E[e]; sub(/^[^{]*/, "", v); print "    public static final int[] " p[3] " = " v ";" > f }
          else print "    public static final int " p[3] " = " p[4] ";" > f }
        print "  }" > f }
      delete byType; print "}" > f; close(f) } }'
javac -nowarn -encoding UTF-8 -d target/classes $T/rsrc/*/R.java   # (aapt's own $T/rsrc/R.java is not used: the app keeps its committed R.java)

# 5. what AGP writes for unitTests.isIncludeAndroidResources = true
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res.sh: $(ls target/aars | wc -l) AARs, $(grep -c . $T/R.txt) resource symbols, $(ls -d $T/rsrc/*/ | wc -l) library R classes"
