package app.common

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * The font lookup that the minifier had outlined (imported as FontLoader from several packages):
 * the typeface of a res/font resource.
 */
object FontLoader {
    @JvmStatic fun getFont(context: Context, id: Int): Typeface? = ResourcesCompat.getFont(context, id)

    @JvmStatic fun load(context: Context, id: Int): Typeface? = getFont(context, id)

    @JvmStatic fun loadTypeface(context: Context, id: Int): Typeface? = getFont(context, id)
}
