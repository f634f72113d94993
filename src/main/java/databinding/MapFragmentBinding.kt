package databinding

/** The map screen's binding, under the name MapFragment's lifecycle code uses. */
typealias MapFragmentBinding = app.ui.binding.MapBinding
