package databinding

/** The Kotlin settings code's name of the settings_main binding. */
typealias SettingsMainBinding = app.ui.binding.SettingsBinding
