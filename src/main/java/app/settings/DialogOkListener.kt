package app.settings

import android.view.View

/** Buttons of the sonar sound chooser: kind 0 closes it, kind 1 hands the chosen sound to its listener first. */
class DialogOkListener(private val fragment: SonarSoundFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 1) {
            fragment.listener?.onSonarSoundSelected(fragment.selectedSound)
        }
        fragment.dismiss()
    }
}
