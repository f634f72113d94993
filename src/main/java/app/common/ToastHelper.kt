package app.common

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The small toast and text helpers that the minifier had outlined from many call sites
 * (the code imports them as ToastHelper from several packages).
 */
object ToastHelper {
    /** The field's text without its surrounding blanks: the callers check it for emptiness and parse it. */
    @JvmStatic fun textOf(editText: EditText): String = trimmedText(editText)

    @JvmStatic fun trimmedText(editText: EditText): String = editText.text.toString().trim()

    @JvmStatic fun getTrimmedText(editText: EditText): String = trimmedText(editText)

    /** Shows [prefix] followed by [message] in a toast of [duration]. */
    @JvmStatic fun showToast(prefix: String, message: String?, context: Context, duration: Int) =
        Toast.makeText(context, prefix + message, duration).show()

    @JvmStatic fun showToast(fragment: Fragment, text: String, duration: Int) =
        Toast.makeText(fragment.requireContext(), text, duration).show()

    @JvmStatic fun showToastWithFolder(prefix: String, folder: String?, context: Context, duration: Int) =
        showToast(prefix, folder, context, duration)

    @JvmStatic fun showMessage(prefix: String, message: String?, context: Context, duration: Int) =
        showToast(prefix, message, context, duration)

    @JvmStatic fun show(prefix: String, message: String?, context: Context, duration: Int) =
        showToast(prefix, message, context, duration)

    @JvmStatic fun show(fragment: Fragment, text: String, duration: Int) = showToast(fragment, text, duration)

    @JvmStatic fun showErrorToast(prefix: String, message: String?, context: Context, duration: Int) =
        showToast(prefix, message, context, duration)

    @JvmStatic fun concat(vararg parts: Any?): String = parts.joinToString("")

    /** The outline for an int between a prefix and a suffix: concat(87, "[LocalBattery] = ", "%") is "[LocalBattery] = 87%". */
    @JvmStatic fun concat(count: Int, prefix: String, suffix: String): String = formatCount(count, prefix, suffix)

    @JvmStatic fun concatThree(a: String?, b: String?, c: String?): String = a + b + c

    @JvmStatic fun concatFour(a: String?, b: String?, c: String?, d: String?): String = a + b + c + d

    /** "prefix" + count + "suffix", e.g. formatCount(3, "Cleared ", " log files"). */
    @JvmStatic fun formatCount(count: Int, prefix: String, suffix: String): String = prefix + count + suffix

    @JvmStatic fun formatFlag(prefix: String, flag: Boolean): String = prefix + flag
    @JvmStatic fun buildToggleMessage(prefix: String, flag: Boolean): String = formatFlag(prefix, flag)

    /** A StringBuilder holding a + b + c + d + e (the support screen's device summary). */
    @JvmStatic fun newBuilder(a: String?, b: String?, c: String?, d: String?, e: String?): StringBuilder =
        StringBuilder().append(a).append(b).append(c).append(d).append(e)

    /** Appends a + b + c + d to [sb]. */
    @JvmStatic fun appendLines(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?): StringBuilder =
        sb.append(a).append(b).append(c).append(d)

    /** The data-class hashCode outlines (MbTilesMetadata): (acc + hash of the value) * multiplier. */
    @JvmStatic fun addHashOfString(acc: Int, multiplier: Int, value: String?): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic fun addHashOfInt(value: Int, acc: Int, multiplier: Int): Int = (acc + value) * multiplier

    @JvmStatic fun addHashOfDouble(value: Double, acc: Int, multiplier: Int): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic fun hashDouble(value: Double, acc: Int, multiplier: Int): Int = addHashOfDouble(value, acc, multiplier)

    @JvmStatic fun hashBoolean(acc: Int, multiplier: Int, value: Boolean): Int = (acc + value.hashCode()) * multiplier
}
