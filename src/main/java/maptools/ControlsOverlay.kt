package maptools

/** The map's own control overlay that marker clean-ups keep: the centre crosshair. */
typealias ControlsOverlay = app.map.team.CrosshairOverlay
