package app.window

/** The names the code uses for appcompat's activity and dialog classes (this folder's files are copies of appcompat internals). */
typealias StyleItemClickListener = androidx.appcompat.app.AppCompatActivity
typealias AlertDialog2 = androidx.appcompat.app.AlertDialog
typealias CompatAlertDialog = androidx.appcompat.app.AlertDialog
