package app.settings

import android.graphics.Color
import android.widget.TextView

/**
 * Writes a server check's result into its status line: green "Ok" with the latency, or a red
 * "Ko". Run on the main thread. (LatencyResultUpdater.java, out of the build, is the decompiled
 * coroutine frame of the same update.)
 */
internal class LatencyResultUpdater(
    private val ok: Boolean,
    private val statusView: TextView,
    private val latencyMs: Long
) {
    fun update() {
        if (ok) {
            statusView.text = "Ok — latency: " + latencyMs + "ms"
            statusView.setTextColor(Color.parseColor("#4CAF50"))
        } else {
            statusView.text = "Ko"
            statusView.setTextColor(Color.RED)
        }
    }
}
