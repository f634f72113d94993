/*
 * Runs the fragment's sendLoopbackGeofenceReqAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepF(fragment: TestFragment) {
    fragment.sendLoopbackGeofenceReqAsync()
}
