/*
 * Runs the fragment's sendLoopbackChatMessagesAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepE(fragment: TestFragment) {
    fragment.sendLoopbackChatMessagesAsync()
}
