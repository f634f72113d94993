/*
 * Runs the fragment's sendLoopbackRingMessageAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepG(fragment: TestFragment) {
    fragment.sendLoopbackRingMessageAsync()
}
