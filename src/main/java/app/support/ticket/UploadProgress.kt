package app.support.ticket

import com.calvivan.xopoz.ui.support.SupportFragment
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Shows "done of total" in the submit dialog: the suspend form of SupportFragment.reportUploadProgress. */
suspend fun SupportFragment.reportUploadProgress(done: Int, total: Int): Any? =
    suspendCoroutineUninterceptedOrReturn { SupportFragment.reportUploadProgress(this, done, total, it) }
