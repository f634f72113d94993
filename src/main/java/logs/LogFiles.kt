package logs

/** The name the support ticket job uses for the log files' helpers. */
typealias LogFiles = app.request.RequestUtils
