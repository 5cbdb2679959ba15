/*
 * Builds the app's Material 3 theme from two fixed colour schemes, one typography and one shape
 * set, and picks between them with a single dark flag that defaults to the system mode.
 * AfricaTheme chooses the scheme, paints the host Activity window's status and navigation bars
 * from it after each composition, then provides the matching kit palette through LocalKitColors
 * and wraps the content in MaterialTheme. Because the one flag drives all three choices, the
 * window bars, Material colours and kit colours switch together.
 */
package org.brametia.africa.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import org.brametia.africa.ui.kit.DarkKitColors
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.LightKitColors
import org.brametia.africa.ui.kit.LocalKitColors

// ── Dark — pure black + orange ────────────────────────────────────────────
private val Ground = Color(0xFF000000)
/**
 * Surface fills both surface and surfaceVariant in DarkColors, so variant containers look the same
 * as cards in dark mode.
 */
private val Surface = Color(0xFF161616)
private val Surface2 = Color(0xFF252525)
private val Ink = Color(0xFFFFFFFF)
private val InkBody = Color(0xFFE6E6E6)
private val InkSoft = Color(0xFFB2B2B2)
private val Accent = Color(0xFFFF7A00)
/**
 * OnAccent is black text on orange and is the onPrimary of both schemes, as well as onError in the
 * dark one.
 */
private val OnAccent = Color(0xFF000000)
private val AccentSoft = Color(0xFF2A1600)

// ── Light — white, dark ink ───────────────────────────────────────────────
private val GroundLight = Color(0xFFFFFFFF) // pure white
private val SurfaceLight = Color(0xFFF4F4F5) // cards
private val Surface2Light = Color(0xFFE9E9EC)
private val InkLight = Color(0xFF0A0A0A) // text ink, not #000
private val InkBodyLight = Color(0xFF27272A)
private val InkSoftLight = Color(0xFF52525B)
private val AccentLight = Color(0xFFE56E00) // the brand stays, darker on white
private val AccentSoftLight = Color(0xFFFFF0E0)

/**
 * Roles not named here keep the defaults of darkColorScheme, so only these roles carry the
 * black-and-orange palette.
 */
private val DarkColors =
    darkColorScheme(
        primary = Accent,
        onPrimary = OnAccent,
        primaryContainer = AccentSoft,
        onPrimaryContainer = Accent,
        background = Ground,
        onBackground = Ink,
        surface = Surface,
        onSurface = InkBody,
        surfaceVariant = Surface,
        onSurfaceVariant = InkSoft,
        error = Color(0xFFFF4A56),
        onError = OnAccent,
    )

/**
 * Unlike the dark scheme, onError is white here, and onPrimaryContainer is a deeper orange than
 * AccentLight so it reads on the pale AccentSoftLight container.
 */
private val LightColors =
    lightColorScheme(
        primary = AccentLight,
        onPrimary = OnAccent,
        primaryContainer = AccentSoftLight,
        onPrimaryContainer = Color(0xFFC25A00),
        background = GroundLight,
        onBackground = InkLight,
        surface = SurfaceLight,
        onSurface = InkBodyLight,
        surfaceVariant = SurfaceLight,
        onSurfaceVariant = InkSoftLight,
        error = Color(0xFFDC2626),
        onError = Color(0xFFFFFFFF),
    )

/**
 * One font family, hierarchy through weight + size: display and
 * headline 800, title 600–700, label buttons 700.
 */
private val Type =
    Typography().let { d ->
        d.copy(
            displayLarge = d.displayLarge.copy(fontWeight = FontWeight.ExtraBold, fontSize = 40.sp, lineHeight = 46.sp),
            displayMedium = d.displayMedium.copy(fontWeight = FontWeight.ExtraBold, fontSize = 32.sp, lineHeight = 37.sp),
            displaySmall = d.displaySmall.copy(fontWeight = FontWeight.ExtraBold, fontSize = 28.sp, lineHeight = 33.sp),
            headlineLarge = d.headlineLarge.copy(fontWeight = FontWeight.ExtraBold, fontSize = 26.sp, lineHeight = 31.sp),
            headlineMedium = d.headlineMedium.copy(fontWeight = FontWeight.ExtraBold, fontSize = 24.sp, lineHeight = 29.sp),
            headlineSmall = d.headlineSmall.copy(fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, lineHeight = 25.sp),
            titleLarge = d.titleLarge.copy(fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp),
            titleMedium = d.titleMedium.copy(fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 21.sp),
            titleSmall = d.titleSmall.copy(fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 19.sp),
            bodyLarge = d.bodyLarge.copy(fontSize = 16.sp, lineHeight = 23.sp),
            bodyMedium = d.bodyMedium.copy(fontSize = 14.sp, lineHeight = 20.sp),
            bodySmall = d.bodySmall.copy(fontSize = 12.sp, lineHeight = 17.sp),
            labelLarge =
                TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.4.sp,
                    lineHeight = 18.sp,
                    lineHeightStyle =
                        LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                        ),
                ),
            labelMedium = d.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
            labelSmall = d.labelSmall.copy(fontSize = 12.sp, fontWeight = FontWeight.Medium),
        )
    }

/**
 * extraSmall is a fixed 8.dp while the other sizes come from KitRadius, with medium and large
 * sharing the card radius.
 */
private val KitShapes =
    Shapes(
        extraSmall = RoundedCornerShape(8.dp),
        small = RoundedCornerShape(KitRadius.tile),
        medium = RoundedCornerShape(KitRadius.card),
        large = RoundedCornerShape(KitRadius.card),
        extraLarge = RoundedCornerShape(KitRadius.bubble),
    )

/**
 * Light AND dark each have a palette of their own — the accent colour
 * (orange) stays the brand in both, but belongs to the palette chosen.
 * [darkTheme] follows the system mode by default.
 */
@Composable
fun AfricaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Read on each composition, so a change of darkTheme swaps every palette below in the same
    // pass.
    val colors = if (darkTheme) DarkColors else LightColors

    // The status and navigation bars must match the chosen palette
    val view = LocalView.current
    // isInEditMode is true in the IDE preview, where there is no real window to change, so the bar
    // styling is skipped there.
    if (!view.isInEditMode) {
        val context = LocalContext.current
        // SideEffect runs after every successful composition, so the bars are repainted whenever
        // the chosen palette changes.
        SideEffect {
            // If the context is not an Activity there is no window to reach, and the bars are left
            // as they are.
            val window = (context as? Activity)?.window ?: return@SideEffect
            // In dark mode this gives a #000000 status bar over the background and a #161616
            // navigation bar matching the surface.
            window.statusBarColor = colors.background.toArgb()
            window.navigationBarColor = colors.surface.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // A light-appearance bar draws dark icons, so in light mode (darkTheme false) the
                // icons turn dark against the white ground.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    // The kit palette must match the chosen palette.
    val kitColors = if (darkTheme) DarkKitColors else LightKitColors

    // The kit palette is provided outside MaterialTheme so content can read both LocalKitColors
    // and MaterialTheme values.
    CompositionLocalProvider(LocalKitColors provides kitColors) {
        // Type and KitShapes are the same in both modes; only the colour scheme depends on
        // darkTheme.
        MaterialTheme(
            colorScheme = colors,
            shapes = KitShapes,
            typography = Type,
            content = content,
        )
    }
}
