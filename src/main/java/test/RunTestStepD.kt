/*
 * Runs the fragment's feedFakeUsersAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepD(fragment: TestFragment) {
    fragment.feedFakeUsersAsync()
}
