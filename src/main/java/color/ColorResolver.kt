package color

/** The bell tint job's name of the colour lookup. */
typealias ColorResolver = app.common.ColorResolver
