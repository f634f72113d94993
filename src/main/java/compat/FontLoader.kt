package compat

/** Fonts from res/font are loaded with the library's ResourcesCompat.getFont(context, id). */
typealias FontLoader = androidx.core.content.res.ResourcesCompat
