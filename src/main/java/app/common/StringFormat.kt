package app.common

import androidx.fragment.app.Fragment

/**
 * String concatenation and fragment toast helpers that the minifier had outlined (imported as
 * StringFormat from several packages). The toasts go through [ToastHelper].
 */
object StringFormat {
    @JvmStatic fun concat(prefix: String?, value: Any?): String = prefix + value

    /** The builder's text followed by value and suffix (data-class toString outlines). */
    @JvmStatic fun concat(sb: StringBuilder, value: Any?, suffix: String): String = sb.append(value).append(suffix).toString()

    @JvmStatic fun format(prefix: String?, value: Any?): String = prefix + value

    @JvmStatic fun showToast(fragment: Fragment, text: String, duration: Int) =
        ToastHelper.showToast(fragment, text, duration)

    @JvmStatic fun showMessage(fragment: Fragment, text: String, duration: Int) =
        ToastHelper.showToast(fragment, text, duration)

    @JvmStatic fun toast(fragment: Fragment, text: String, duration: Int) =
        ToastHelper.showToast(fragment, text, duration)
}
