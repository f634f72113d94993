package app.adapter

/** The one colour spinner adapter, adapter.ColorSpinnerAdapter. */
typealias ColorSpinnerAdapter = adapter.ColorSpinnerAdapter
