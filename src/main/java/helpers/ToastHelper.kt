package helpers

/** The one toast and text helper, app.common.ToastHelper. */
typealias ToastHelper = app.common.ToastHelper
