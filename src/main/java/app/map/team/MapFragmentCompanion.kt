package app.map.team

/** The type of `MapFragment.Companion`, as the Java callers name it. */
interface MapFragmentCompanion
