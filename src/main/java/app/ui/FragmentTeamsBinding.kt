package app.ui

import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvivan.xopoz.ui.components.XopozStyledButton

/**
 * View binding of the teams screen (res/layout/fragment_teams.xml), built by TeamsFragment from the
 * views it looks up. The teams list's observer reads three of them under their other names.
 */
class FragmentTeamsBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val teamsListContainer: LinearLayout,
    @JvmField val buttonProvisionMain: XopozStyledButton,
    @JvmField val linearLayout: LinearLayout,
    @JvmField val buttonBootStrapOther: XopozStyledButton,
    @JvmField val linearLayout2: LinearLayout,
    @JvmField val tvPrivacyWarning: LinearLayout
) {
    @JvmField val teamsContainer: LinearLayout = teamsListContainer
    @JvmField val emptyStateLayout: LinearLayout = linearLayout
    @JvmField val emptyHintLayout: LinearLayout = linearLayout2

    fun getRoot(): ConstraintLayout = root
}
