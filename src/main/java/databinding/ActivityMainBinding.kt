package databinding

/** MainActivity's name of the activity_main binding. */
typealias ActivityMainBinding = app.ui.binding.ToolbarDrawerBinding
