package text

/** The settings jobs' import name of the toast and text helpers. */
typealias StringFormat = app.common.StringFormat
