package markers

/** The map screen's name for [app.map.team.MarkerMode]. */
typealias MarkerStyle = app.map.team.MarkerMode
