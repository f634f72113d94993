/*
 * Checks the event viewer on a phone that holds one received and one sent message. Phone B's user
 * joins phone A's team "Alpha" and sends an SOS; phone A then receives it, sends a chat to itself
 * from the debug screen and opens the viewer from the menu. The local helpers row and shown find
 * rows by their type label and wait on the count text, so each check waits for the screen to catch
 * up. Filtering, acknowledging and deleting then act in turn on the same two rows, so their order
 * matters.
 */
package com.calvivan.xopoz.ui.events

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.alarm.AlarmCompositionFragment
import app.auth.ClickDispatcher
import app.core.DrawerMenuLoader
import app.storage.StorageHub
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.test.TestFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.BackgroundSteps

@RunWith(RobolectricTestRunner::class)
class EventViewerJobsTest : BackgroundSteps() {

    /**
     * A getter, so each use calls StorageHub.getInstance() again instead of keeping the instance
     * from the first call.
     */
    private val hub get() = StorageHub.getInstance()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * True only when the row's background is a plain ColorDrawable of the unacknowledged colour;
     * any other background reads as acknowledged.
     */
    private fun View.unacked() = (background as? ColorDrawable)?.color == app.getColor(R.color.unack_bg_light)

    @Test
    fun receivedAndSentMessagesAreShownFilteredAcknowledgedAndDeleted() {
        val ticket = ticketOf(openTeams(signIn(newAccount())).create("Alpha"))
        use("B")
        val loginB = newAccount()
        val mainB = signIn(loginB)
        openTeams(mainB).apply { join(ticket) }.card("Alpha")
        val sos = openFromDrawer(mainB, "sos_emergency", AlarmCompositionFragment::class.java)
        sos.messageInput.setText("Help at the bridge")
        sends { sos.sendButton.performClick() }
        use("A")
        val main = reopen()
        startedService()
        // Waits until A's store holds B's SOS, so the viewer opened below already has it.
        waitFor("B's SOS received") { runBlocking { hub.geoFenceStore.getReceivedMessages() }.isNotEmpty() }
        // a message this phone sends: the debug screen's chat to itself (its cell's listener opens the screen)
        ClickDispatcher(main, 0, DrawerMenuLoader.load(main).single { it.id == "test" }).onClick(null)
        val test = drawerScreen(main, TestFragment::class.java)
        sends { test.requireView().findViewById<View>(R.id.btnTest04ChatLoopback).performClick() }

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_events))
        val viewer = drawerScreen(main, EventViewerFragment::class.java).requireView()
        val rows = viewer.findViewById<LinearLayout>(R.id.linearLayoutEvents)
        // Fails unless exactly one row carries the type label.
        fun row(type: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.text(R.id.tvTypeLabel) == type }
        fun shown(count: String, vararg types: String): List<View> {
            // Both the count text and the number of rows must match, so a stale label over a
            // refreshed list can't pass; the rows come back in the order of types.
            waitFor("$count shown") { viewer.text(R.id.textEventCount) == count && rows.childCount == types.size }
            return types.map { row(it) }
        }
        val (alarm, chat) = shown("2 events", "EMERGENCY_ALERT", "CHAT")
        assertEquals(loginB.substringBefore("@"), alarm.text(R.id.tvDetailLabel))
        assertEquals("robolectric-RO: Help at the bridge", alarm.text(R.id.tvDetailValue))
        assertTrue(alarm.unacked())
        assertEquals("Me", chat.text(R.id.tvDetailLabel))
        assertEquals("Content: Test chat", chat.text(R.id.tvDetailValue))

        val filter = viewer.findViewById<Spinner>(R.id.spinnerMsgType)
        // Selects the spinner position whose entry is "CHAT"; position 0 below brings back both
        // events.
        filter.setSelection((0 until filter.count).single { filter.getItemAtPosition(it) == "CHAT" })
        shown("1 event", "CHAT")
        filter.setSelection(0)
        shown("2 events", "EMERGENCY_ALERT", "CHAT")

        viewer.findViewById<View>(R.id.buttonAckAll).performClick()
        waitFor("the received message acknowledged") { rows.childCount == 2 && !row("EMERGENCY_ALERT").unacked() }
        assertTrue(runBlocking { hub.geoFenceStore.getUnackedRxMessages() }.isEmpty())

        viewer.findViewById<View>(R.id.buttonDeleteAll).performClick()
        // Delete all removes only the received SOS: the sent chat stays, so one event is left and
        // the received store is empty.
        shown("1 event", "CHAT")
        assertTrue(runBlocking { hub.geoFenceStore.getReceivedMessages() }.isEmpty())
    }
}
