/*
 * Builds the app's line icons as Compose `ImageVector`s on a 24×24 viewport. Each icon is a `lazy`
 * property, so its vector is built on first access and then reused. Most icons go through
 * `stroked`, which turns each SVG path string into its own black, round-capped stroke. `play` goes
 * through `filled`, which makes a single black filled shape. `addPathNodes` parses each string as
 * SVG path data.
 */
package org.brametia.africa.ui.kit

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * The icon set, drawn as `ImageVector`s on a 24×24 grid. Strokes and fills are
 * drawn in black.
 */
object KitIcons {
    val chat: ImageVector by lazy {
        stroked(
            "chat",
            "M20.8 11.6a8.2 8.2 0 0 1-8.8 8.2 9.3 9.3 0 0 1-3.1-.5L3.6 20.8l1.6-4.5a8 8 0 0 1-1.2-4.7 8.2 8.2 0 0 1 8.8-8.2 8.2 8.2 0 0 1 8 8.2z",
        )
    }
    val wallet: ImageVector by lazy {
        // The vector is named "balance" rather than after the property; `stroked` only uses the
        // name as a label, so it does not change what is drawn.
        stroked("balance",
            "M2.8 5.6h15.8a2.6 2.6 0 0 1 2.6 2.6v7.6a2.6 2.6 0 0 1-2.6 2.6H5.4a2.6 2.6 0 0 1-2.6-2.6z",
            "M2.8 10.2h18.4", "M16.6 14.6h2.2")
    }
    val star: ImageVector by lazy {
        stroked("star", "m12 3.4 2.6 5.5 6.1.9-4.4 4.2 1 6-5.3-2.8-5.3 2.8 1-6-4.4-4.2 6.1-.9z")
    }
    val person: ImageVector by lazy {
        stroked("person", "M12 4.6a3.8 3.8 0 1 1 0 7.6 3.8 3.8 0 0 1 0-7.6z", "M4.8 20a7.2 7.2 0 0 1 14.4 0")
    }

    /**
     * Each arrow has a shaft and a head. The head string opens with a lowercase `m`, which SVG
     * treats as absolute at the start of a path. For example, `m6.4 10.8 5.6-5.6 5.6 5.6` runs
     * from (6.4,10.8) to (12,5.2) to (17.6,10.8), so its tip meets the shaft's end at y 5.2.
     */
    val arrowUp: ImageVector by lazy { stroked("arrow-up", "M12 19.4V5.2", "m6.4 10.8 5.6-5.6 5.6 5.6") }
    val arrowDown: ImageVector by lazy { stroked("arrow-down", "M12 4.6v14.2", "m17.6 13.2-5.6 5.6-5.6-5.6") }
    val arrowLeft: ImageVector by lazy { stroked("arrow-left", "M19.2 12H4.8", "m10.8 18-6-6 6-6") }
    val arrowRight: ImageVector by lazy { stroked("arrow-right", "M4.8 12h14.4", "m13.2 6 6 6-6 6") }
    val chevronRight: ImageVector by lazy { stroked("chevron-right", "M9.4 5.4 16 12l-6.6 6.6") }

    /**
     * The arrow tip ends at (12,12.8), above the open tray that starts at y 15, so the two never
     * touch. `trayUp` below reuses the same tray path.
     */
    val trayDown: ImageVector by lazy {
        stroked("tray-down", "M12 3.8v9", "m8.4 9.2 3.6 3.6 3.6-3.6", "M4.4 15v3.4a1.8 1.8 0 0 0 1.8 1.8h11.6a1.8 1.8 0 0 0 1.8-1.8V15")
    }
    val trayUp: ImageVector by lazy {
        stroked("tray-up", "M12 12.8v-9", "m8.4 7.4 3.6-3.6 3.6 3.6", "M4.4 15v3.4a1.8 1.8 0 0 0 1.8 1.8h11.6a1.8 1.8 0 0 0 1.8-1.8V15")
    }
    val bank: ImageVector by lazy {
        // The second string holds five subpaths: four columns and a base line. They share one path
        // and one stroke.
        stroked("bank", "M3.2 9.6 12 4.4l8.8 5.2", "M5.8 9.6v8.6M10 9.6v8.6M14 9.6v8.6M18.2 9.6v8.6M3.2 20.4h17.6")
    }
    val clock: ImageVector by lazy {
        // The circle is two 180° arcs, from (12,3.6) down to (12,20.4) and back, with radius 8.4
        // around (12,12). A single arc whose start and end are the same point would draw nothing
        // in SVG.
        stroked("clock", "M12 3.6a8.4 8.4 0 1 1 0 16.8 8.4 8.4 0 0 1 0-16.8z", "M12 7.2V12l3.2 2.2")
    }
    val mic: ImageVector by lazy {
        stroked("mic", "M12 3.8a3 3 0 0 1 3 3v5.2a3 3 0 0 1-6 0V6.8a3 3 0 0 1 3-3z", "M5.2 11.2a6.8 6.8 0 0 0 13.6 0M12 18v2.4")
    }
    val image: ImageVector by lazy {
        stroked("image", "M5.6 5h12.8a2.4 2.4 0 0 1 2.4 2.4v9.2a2.4 2.4 0 0 1-2.4 2.4H5.6a2.4 2.4 0 0 1-2.4-2.4V7.4A2.4 2.4 0 0 1 5.6 5z", "M9 8.4a1.6 1.6 0 1 1 0 3.2 1.6 1.6 0 0 1 0-3.2z", "m4.2 17 4.8-4 4 3 3-2 3.8 3")
    }
    /**
     * Only this icon is filled rather than stroked, so its triangle shows as solid.
     */
    val play: ImageVector by lazy { filled("play", "M8 5.4v13.2L19 12z") }
    val plus: ImageVector by lazy { stroked("plus", "M12 5.2v13.6M5.2 12h13.6") }
    val search: ImageVector by lazy { stroked("search", "M10.8 4.4a6.4 6.4 0 1 1 0 12.8 6.4 6.4 0 0 1 0-12.8z", "m15.6 15.6 4 4") }
    val send: ImageVector by lazy { stroked("send", "M21 3 10.5 13.5", "M21 3l-6.8 18-3.7-7.5L3 9.8z") }
    val cloudOff: ImageVector by lazy {
        // The last path is a slash across the icon, from (3.6,3.6) to (20.4,20.4), drawn over the
        // cloud outline.
        stroked("cloud-off", "M6.6 18.4h10.2a3.6 3.6 0 0 0 1.2-7 5.6 5.6 0 0 0-8.6-3.4", "M7.4 9.2a3.8 3.8 0 0 0-.8 7.5", "m3.6 3.6 16.8 16.8")
    }
    val shield: ImageVector by lazy {
        stroked("shield", "M12 3.2 5 6v5.6c0 4.2 2.9 7.6 7 9.2 4.1-1.6 7-5 7-9.2V6z", "m9.2 12 2 2 3.6-3.8")
    }
    /**
     * This overrides the default 1.75 width with 2.2, which makes the check heavier than the other
     * icons.
     */
    val check: ImageVector by lazy { stroked("check", "m5 12.6 4.8 4.8L19 6.4", width = 2.2f) }
    val close: ImageVector by lazy { stroked("x", "M6.4 6.4 17.6 17.6M17.6 6.4 6.4 17.6") }
    val backspace: ImageVector by lazy {
        stroked("backspace", "M9.2 4.8h10.4a1.8 1.8 0 0 1 1.8 1.8v10.8a1.8 1.8 0 0 1-1.8 1.8H9.2L2.6 12z", "m16.8 9.2-4.8 5.6M12 9.2l4.8 5.6")
    }
    val copy: ImageVector by lazy {
        stroked("copy", "M10.8 8.6h7.4a2.2 2.2 0 0 1 2.2 2.2v7.4a2.2 2.2 0 0 1-2.2 2.2h-7.4a2.2 2.2 0 0 1-2.2-2.2v-7.4a2.2 2.2 0 0 1 2.2-2.2z", "M15.4 5.4a2.2 2.2 0 0 0-2.2-2.2H5.8a2.2 2.2 0 0 0-2.2 2.2v7.4a2.2 2.2 0 0 0 2.2 2.2")
    }

    val people: ImageVector by lazy {
        stroked("people", "M9.2 5a3.4 3.4 0 1 1 0 6.8 3.4 3.4 0 0 1 0-6.8z", "M2.8 19.4a6.4 6.4 0 0 1 12.8 0", "M16.4 5.4a3.4 3.4 0 0 1 0 6.6M17.6 13.6a6.4 6.4 0 0 1 3.6 5.8")
    }
    val phone: ImageVector by lazy {
        stroked("phone", "M9 2.6h6a2.6 2.6 0 0 1 2.6 2.6v13.6a2.6 2.6 0 0 1-2.6 2.6H9a2.6 2.6 0 0 1-2.6-2.6V5.2A2.6 2.6 0 0 1 9 2.6z", "M10.6 18.4h2.8")
    }
    val settings: ImageVector by lazy {
        stroked("settings", "M12 8.8a3.2 3.2 0 1 1 0 6.4 3.2 3.2 0 0 1 0-6.4z", "M19.6 8.6a8.4 8.4 0 0 1 0 6.8l-2.2.5a5.7 5.7 0 0 1-1.4 1.4l-.5 2.2a8.4 8.4 0 0 1-6.8 0l-.5-2.2a5.7 5.7 0 0 1-1.4-1.4l-2.2-.5a8.4 8.4 0 0 1 0-6.8l2.2-.5a5.7 5.7 0 0 1 1.4-1.4l.5-2.2a8.4 8.4 0 0 1 6.8 0l.5 2.2a5.7 5.7 0 0 1 1.4 1.4z")
    }
    val refresh: ImageVector by lazy {
        stroked("loop", "M20 11a8 8 0 1 0-2.3 5.7", "M20 5v6h-6")
    }

    // -- builders ---------------------------------------------------------------

    private fun stroked(
        name: String,
        vararg paths: String,
        width: Float = 1.75f,
    ): ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Every string becomes its own path, added in order, so later paths paint over earlier
        // ones. All of them share one width. If no strings are passed, the vector has no paths.
        for (d in paths) {
            // Round caps and joins soften the open ends and corners, such as arrow tips and
            // chevrons.
            addPath(
                pathData = addPathNodes(d),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = width,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
    }.build()

    /**
     * This builds the same 24×24 frame as `stroked`, but with one fill-only path and no stroke.
     */
    private fun filled(name: String, d: String): ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        addPath(pathData = addPathNodes(d), fill = SolidColor(Color.Black))
    }.build()
}
