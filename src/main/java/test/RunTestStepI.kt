/*
 * Runs the fragment's truncateAllTablesAsync as one suspending test step.
 */
package test

import com.calvivan.xopoz.ui.test.TestFragment

internal suspend fun runStepI(fragment: TestFragment) {
    fragment.truncateAllTablesAsync()
}
