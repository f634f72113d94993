package bindings

/** The teams screen's binding under the name TeamsFragment imports. */
typealias FragmentTrackManagerBinding = app.ui.FragmentTeamsBinding
