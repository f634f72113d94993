package app.util

/** The Kotlin callers' name (import app.util.ToastHelper) of the one toast / text helper. */
typealias ToastHelper = app.common.ToastHelper
