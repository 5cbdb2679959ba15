package org.brametia.africa.ui.kit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * A scannable QR code of [payload], dark modules on white (with the standard quiet zone) in
 * both themes, since scanners need the contrast.
 */
@Composable
fun QrCode(payload: String, contentDescription: String, tag: String) {
    // Size 0 asks the writer for one pixel per module, so the matrix is the bare code.
    val matrix = remember(payload) { QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(
        Modifier
            .size(200.dp)
            .background(Color.White)
            .semantics { this.contentDescription = contentDescription }
            .tag(tag),
    ) {
        // Whole-pixel cells, so no seams open between modules and the code reads as drawn.
        val cell = (size.width / matrix.width).toInt().toFloat()
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}
