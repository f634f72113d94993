package util

/** The initials marker's style (circle or arrow), app.map.team.MarkerMode. */
typealias TextStyle = app.map.team.MarkerMode
