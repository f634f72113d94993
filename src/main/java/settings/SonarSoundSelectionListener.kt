package settings

/** SettingsFragment's name of the sonar sound chooser's listener. */
typealias SonarSoundSelectionListener = app.settings.SonarSoundListener
