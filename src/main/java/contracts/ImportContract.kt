package contracts

import androidx.activity.result.contract.ActivityResultContracts

/** The document picker of "open map file" (the minifier's merged contract class; 3 = open document). */
typealias ImportContract = ActivityResultContracts.OpenDocument

@Suppress("FunctionName", "UNUSED_PARAMETER")
fun ImportContract(kind: Int) = ActivityResultContracts.OpenDocument()
