package app.common

import android.content.Context
import androidx.core.content.ContextCompat

/** The colour lookup that the minifier had outlined (imported as ColorResolver from several packages). */
object ColorResolver {
    @JvmStatic fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    @JvmStatic fun resolve(context: Context, id: Int): Int = getColor(context, id)
}
