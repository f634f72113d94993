package barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * What a QR scan asks for: the accepted formats and the extras of the scanner's intent
 * ("PROMPT_MESSAGE", "BEEP_ENABLED", "SCAN_ORIENTATION_LOCKED").
 */
class BarcodeOptions {
    @JvmField var formats: List<String> = emptyList()
    @JvmField val extras = HashMap<String, Any>()
}

/**
 * Device part: the camera scan is done by the device's barcode scanner app, started with the
 * zxing SCAN intent; it hands the scanned text back as the activity result ("SCAN_RESULT").
 * Cancelling, or a device without a scanner, gives null.
 */
class ScanContract : ActivityResultContract<BarcodeOptions, String?>() {
    override fun createIntent(context: Context, input: BarcodeOptions): Intent =
        Intent("com.google.zxing.client.android.SCAN").apply {
            putExtra("SCAN_FORMATS", input.formats.joinToString(","))
            input.extras.forEach { (key, value) ->
                if (value is Boolean) putExtra(key, value) else putExtra(key, value.toString())
            }
        }

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        if (resultCode == Activity.RESULT_OK) intent?.getStringExtra("SCAN_RESULT") else null
}
