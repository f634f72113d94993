package app.teams

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** The team ticket as a QR image, for another device to scan when it joins the team. */
object TeamTicketQr {
    @JvmStatic
    @JvmOverloads
    fun bitmap(ticket: String, size: Int = 512): Bitmap {
        val matrix = QRCodeWriter().encode(ticket, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
