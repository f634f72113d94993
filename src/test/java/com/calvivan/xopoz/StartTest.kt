/*
 * Checks that the package's launch intent opens a LoginActivity under the app's real Application
 * class, with the login card, both inputs and the button visible.
 */
package com.calvivan.xopoz

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {
    @Test
    fun theLauncherShowsTheLoginForm() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(XopozApplication::class.java, app.javaClass)
        // The launcher is looked up from the manifest's launch intent rather than named directly,
        // so the test also fails if another activity becomes the entry point.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, and the cast fails if the
        // launcher is not LoginActivity.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as LoginActivity
        val form = activity._binding
        assertEquals(View.VISIBLE, form.loginCard.visibility)
        assertEquals(View.VISIBLE, form.emailInput.visibility)
        assertEquals(View.VISIBLE, form.passwordInput.visibility)
        assertEquals(View.VISIBLE, form.loginButton.visibility)
    }
}
