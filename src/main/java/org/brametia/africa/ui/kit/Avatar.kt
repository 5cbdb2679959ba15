package org.brametia.africa.ui.kit

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.brametia.africa.media.LocalAvatars

// ---------------------------------------------------------------------------
// Avatars — person (circle) and group (rounded square).
//
// Sizes are named, fixed boxes. Picture-less avatars derive a stable
// background hue from the seed/initials string.
// ---------------------------------------------------------------------------

/** A small finite hue palette; picture-less avatars pick one by string hash. */
private val AVATAR_HUES = listOf(
  Color(0xFF3E7A5E), Color(0xFF9E5C2F), Color(0xFF7A4A86), Color(0xFF2F6B8F),
  Color(0xFF8F4A55), Color(0xFF4E6B2F), Color(0xFF6B5B8F), Color(0xFF8F6B2F),
)
private val AVATAR_INK = Color(0xFFFFFFFF)

/**
 * Avatar. [size] picks a named box; [group] switches to a rounded square
 * (corners a third of the box). An explicit [image], else the loaded picture
 * for [mediaId], is cropped into the shape. Picture-less avatars show
 * [initials] (first ≤ 2 chars, upper-cased) on a hue derived from [seed], or
 * from [initials] when there is no seed.
 */
@Composable
fun KitAvatar(
  initials: String,
  modifier: Modifier = Modifier,
  size: KitAvatarSize = KitAvatarSize.Normal,
  group: Boolean = false,
  accent: Boolean = false,
  image: ImageBitmap? = null,
  mediaId: String? = null,
  seed: String? = null,
  contentDescription: String? = null,
) {
  // One shape serves both the background and the image clip, so the picture and the fill have the
  // same outline.
  val shape = avatarShape(group, size)
  // Explicit [image] wins; else the avatar loader's picture for [mediaId].
  val resolved = image ?: LocalAvatars.current.imageFor(mediaId)
  // The fill is painted even when a picture is shown, so it shows through any transparent pixels.
  Box(
    modifier = modifier.size(size.box).background(
      if (accent) accentBackground() else derivedBackground(seed ?: initials),
      shape,
    ),
    contentAlignment = Alignment.Center,
  ) {
    if (resolved != null) {
      Image(
        bitmap = resolved,
        contentDescription = contentDescription,
        modifier = Modifier.size(size.box).clip(shape), // clip even a cropped image
        contentScale = ContentScale.Crop,
      )
    } else {
      // take(2) tolerates shorter strings, so empty initials give an empty label on the coloured
      // box.
      val label = initials.take(2).uppercase()
      // Accent ink pairs with the accent fill; every palette hue uses the same white ink.
      val ink = if (accent) Kit.colors.accentInk else AVATAR_INK
      Text(
        label,
        color = ink,
        fontSize = size.text.sp,
        fontWeight = FontWeight.Bold,
      )
    }
  }
}

/** Icon-avatar — a glyph in a circle, sized to the same boxes. */
@Composable
fun KitAvatarIcon(
  icon: ImageVector,
  modifier: Modifier = Modifier,
  size: KitAvatarSize = KitAvatarSize.Normal,
  accent: Boolean = false,
  contentDescription: String? = null,
) {
  Box(
    modifier = modifier.size(size.box).background(
      if (accent) accentBackground() else MaterialTheme.colorScheme.surface,
      CircleShape,
    ),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      icon,
      contentDescription = contentDescription,
      modifier = Modifier.size(size.glyph),
      tint = if (accent) Kit.colors.accentInk else MaterialTheme.colorScheme.onBackground,
    )
  }
}

/** The accent-container fill for the accent avatar variant. */
@Composable private fun accentBackground(): Color = MaterialTheme.colorScheme.primaryContainer

/** Derive a stable hue from the seed so the same name always gets the same
 *  colour (deterministic — no Random). */
private fun derivedBackground(seed: String): Color {
  // Blank seeds, whitespace-only ones included, all share the first hue instead of being hashed.
  if (seed.isBlank()) return AVATAR_HUES[0]
  return AVATAR_HUES[hueIndex(seed)]
}

/** The palette hue index a given [seed] maps to. */
fun hueIndex(seed: String): Int {
  var h = 0
  // Masking after each step clears the sign bit, so Int overflow never yields a negative index and
  // the result stays in 0 until AVATAR_HUES.size. Example "AB": 65, then 65 * 31 + 66 = 2081, and
  // 2081 % 8 = 1.
  for (c in seed) h = (h * 31 + c.code) and 0x7fffffff
  return h % AVATAR_HUES.size
}

/** The size of the finite avatar palette. */
val AVATAR_HUE_COUNT: Int get() = AVATAR_HUES.size

private fun avatarShape(group: Boolean, size: KitAvatarSize): Shape =
  if (group) RoundedCornerShape(size.box / 3) else CircleShape
