package app.settings

/** Receives the file name chosen in SonarSoundFragment (its target fragment implements it). */
interface SonarSoundListener {
    fun onSonarSoundSelected(filename: String)
}
