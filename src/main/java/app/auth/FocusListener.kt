/*
 * Logs each focus change of one login field and manages the soft keyboard around it. Gaining focus
 * calls the activity's onFieldFocused; losing it asks the system InputMethodManager to hide the
 * keyboard for the field's window and logs the outcome. The two branches differ only in the field
 * named in their log lines.
 */
package app.auth

import android.view.View
import app.logging.AppLogger

/** Focus-change listener for a login field: 0 is the username field,
 *  any other value the password field. */
internal class FocusListener(
    private val activity: com.calvivan.xopoz.LoginActivity,
    private val fieldIndex: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only the value 0 selects the first branch, so any other index, negative ones included,
        // takes the password branch.
        when (fieldIndex) {
            0 -> {
                AppLogger.logger.info(
                    "[AUTH] etUsername focus changed: hasFocus=$hasFocus, " +
                        "windowToken=${view.windowToken}",
                )
                if (hasFocus) {
                    activity.onFieldFocused()
                } else {
                    // The keyboard is hidden using the token of the view that just lost focus,
                    // with no extra flags.
                    val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    val result = imm.hideSoftInputFromWindow(view.windowToken, 0)
                    // The boolean returned by the hide request is logged as is, to show whether
                    // the request took effect.
                    AppLogger.logger.info("[AUTH] etUsername hideSoftInputFromWindow result=$result")
                }
            }
            else -> {
                AppLogger.logger.info(
                    "[AUTH] etPassword focus changed: hasFocus=$hasFocus, " +
                        "windowToken=${view.windowToken}",
                )
                if (hasFocus) {
                    activity.onFieldFocused()
                } else {
                    val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    val result = imm.hideSoftInputFromWindow(view.windowToken, 0)
                    AppLogger.logger.info("[AUTH] etPassword hideSoftInputFromWindow result=$result")
                }
            }
        }
    }
}
