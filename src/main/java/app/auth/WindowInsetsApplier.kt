/*
 * Pushes the window insets selected by mask 2 onto a view, and kind selects how they are applied.
 * Kind 0 sets bottom padding, kind 1 sets left and right margins, and any other kind sets a bottom
 * margin. The margin variants need the view's layout params to be ConstraintLayout params. The
 * insets are returned unchanged, so this listener does not consume them.
 */
package app.auth

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import logging.AppLogger

class WindowInsetsApplier(val kind: Int) : OnApplyWindowInsetsListener {
    // Applies the navigation bar insets (type mask 2) as padding or margins, depending on kind
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            0 -> {
                val insets = windowInsets.getInsets(2)
                // This sets the left, top and right padding to zero, which overwrites any padding
                // those sides had before.
                view.setPadding(
                    /* left = */ 0,
                    /* top = */ 0,
                    /* right = */ 0,
                    /* bottom = */ insets.bottom
                )
            }
            1 -> {
                val insets = windowInsets.getInsets(2)
                // Kinds other than 0 throw ClassCastException unless the view sits in a
                // ConstraintLayout.
                val params = view.layoutParams as ConstraintLayout.LayoutParams
                params.rightMargin = insets.right
                val right = params.rightMargin
                params.leftMargin = insets.left
                val left = params.leftMargin
                // Assigning the params back makes the view take the new margins into account at
                // its next layout.
                view.layoutParams = params
                AppLogger.logger.debug("Navigation rail margins set: left=${left}, right=${right}")
            }
            else -> {
                val insets = windowInsets.getInsets(2)
                val params = view.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = insets.bottom
                val bottom = params.bottomMargin
                view.layoutParams = params
                AppLogger.logger.debug("Bottom navigation margin set to: $bottom")
            }
        }
        return windowInsets
    }
}
