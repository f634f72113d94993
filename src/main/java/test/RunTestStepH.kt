/*
 * Runs the fragment's sendLoopbackSosMessageAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepH(fragment: TestFragment) {
    fragment.sendLoopbackSosMessageAsync()
}
