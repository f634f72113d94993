/*
 * Drives the support screens through the main screen's drawer and checks both what the screens
 * show and what the server then holds for the signed-in account. Each test signs in a new account
 * and reaches a screen through support(). It then acts on the screen's views and uses waitFor,
 * which runs the main looper so the app's coroutines and the server's replies happen before any
 * assertion. The server property builds a new client from the application's key store on every
 * read, so it acts as the user the app signed in. Tickets seeded with ticket() exist before the
 * list screen first loads.
 */
package com.calvivan.xopoz.ui.support

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.RemoteApiClient
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.model.Priority
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.TicketStatus
import com.calvivan.xopoz.model.TicketType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.DrawerJobsBase

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest : DrawerJobsBase() {

    /** The app's own client, signed in as the user: what the stand-in server holds for them. */
    private val server: RemoteApiClient get() = ApiClientProvider.create(app._envData as SecureKeyStore)

    /**
     * Creates a ticket through the API and returns what ok() unwraps, which the tests pass on as
     * the ticket's id. ok() throws an AssertionError if the server refuses. The type is FEEDBACK,
     * so no logs are needed, unlike the bug form below.
     */
    private fun ticket(subject: String) = runBlocking {
        server.createTicket(SupportTicket(subject, "Something went wrong on the map", TicketType.FEEDBACK, "MAPS", Priority.NORMAL, null)).ok()!!
    }

    /** Drawer "Support", then one of the two choices (new ticket / my tickets). */
    private fun <T : androidx.fragment.app.Fragment> support(main: MainActivity, choice: Int, screen: Class<T>): T {
        // The support cell opens a choice dialog. The latest dialog is that one, so choice must be
        // the id of one of its views.
        main.binding.menuScrollView!!.findViewWithTag<View>("support").performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        return drawerScreen(main, screen)
    }

    /**
     * The rows are the RecyclerView's laid-out children, so this covers only the rows in view, not
     * every adapter item.
     */
    private fun rows(list: TicketListFragment): List<View> = list.recyclerView.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun subjects(list: TicketListFragment) = rows(list).map { it.findViewById<TextView>(R.id.tv_ticket_subject).text.toString() }

    @Test
    fun aBugTicketNeedsLogsWhichAreZippedAndUploaded() {
        online()
        val main = signIn(newAccount())
        val form = support(main, R.id.support_choice_new_ticket, SupportFragment::class.java)
        // The form opens with the bug type chosen.
        assertTrue(form.bugRadio.isChecked)
        assertFalse("a bug report without logs can't be sent", form.submitButton.isEnabled)
        // Ticking the logs box is what enables the submit button for a bug report.
        form.includeLogsCheckbox.performClick()
        assertTrue(form.submitButton.isEnabled)
        form.descriptionInput.setText("The map froze after I joined a team")
        form.submitButton.performClick()
        waitFor("the ticket sent") { ShadowToast.getTextOfLatestToast() == "Ticket sent. Thank you!" }
        // Once the ticket is sent, the drawer screen is gone.
        assertEquals(null, main.drawerFragment)

        // The account is new, so its one ticket must be the only one; single() fails on zero or on
        // several.
        val sent = runBlocking { server.getTickets(1, 20, null, "desc").ok().tickets.single() }
        val details = runBlocking { server.getTicket(sent.secId).ok() }
        assertEquals(TicketType.BUG, details.ticketType)
        assertTrue(details.attachments.isNotEmpty())
        // Each attachment must be a zipped log named like xopoz_….log.zip with MIME type
        // application/zip. The isNotEmpty check above keeps all() from passing on an empty list.
        assertTrue(details.attachments.all { it.fileName.matches(Regex("xopoz_.*\\.log\\.zip")) && it.mimeType == "application/zip" })
    }

    @Test
    fun theTicketListPagesRefreshesAndDeletes() {
        online()
        val main = signIn(newAccount())
        (1..21).forEach { ticket("Ticket $it") }
        val list = support(main, R.id.support_choice_tickets, TicketListFragment::class.java)
        waitFor("the first page") { list.adapter.itemCount == 20 }
        // Each poll scrolls 200 px further, so the list reaches its end and asks for the next
        // page. A count of 21 means the one-item second page arrived.
        waitFor("the second page") { list.recyclerView.scrollBy(0, 200); list.adapter.itemCount == 21 }

        ticket("Newest")
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh as a pull gesture would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(list.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        list.recyclerView.scrollToPosition(0)
        // The newest ticket sorts first, so after the refresh it is the top row.
        waitFor("the refreshed list") { subjects(list).firstOrNull() == "Newest" }
        // 22 is the 21 earlier tickets plus "Newest".
        waitFor("the second page after the refresh") { list.recyclerView.scrollBy(0, 200); list.adapter.itemCount == 22 }
        // the page is added below the rows scrolled to, which stay in view
        assertTrue((list.recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 16)
        list.recyclerView.scrollToPosition(0)
        waitFor("the list back at its top") { subjects(list).firstOrNull() == "Newest" }

        // Deletes the top row, "Newest", so "Ticket 21" moves up to first.
        rows(list).first().findViewById<View>(R.id.btn_delete_ticket).performClick()
        waitFor("the ticket deleted") { subjects(list).firstOrNull() == "Ticket 21" }
        // The server's total drops from 22 to 21.
        assertEquals(21, runBlocking { server.getTickets(1, 20, null, "desc").ok().totalCount })
    }

    @Test
    fun aTicketShowsItsCommentsTakesAReplyAndCloses() {
        online()
        val main = signIn(newAccount())
        val id = ticket("Map tiles missing")
        // The comment exists on the server before the screen opens, so the details screen must
        // load it.
        runBlocking { server.addComment(id, AddCommentRequest("They are grey near the lake")).ok() }
        val list = support(main, R.id.support_choice_tickets, TicketListFragment::class.java)
        waitFor("the ticket listed") { subjects(list) == listOf("Map tiles missing") }
        rows(list).single().performClick()
        val details = drawerScreen(main, TicketDetailsFragment::class.java)
        waitFor("the comment shown") { details.commentsAdapter.itemCount == 1 }
        // Row 0 of the comments list is the one seeded comment.
        assertEquals("They are grey near the lake", details.commentsRecyclerView.getChildAt(0).findViewById<TextView>(R.id.comment_content).text)

        details.replyButton.performClick()
        details.replyInput.setText("Here is a screenshot of it")
        details.sendReplyButton.performClick()
        // The reply is added to the list as a second comment, and the server also holds two.
        waitFor("the reply shown") { details.commentsAdapter.itemCount == 2 }
        assertEquals(2, runBlocking { server.getTicket(id).ok().comments.size })

        details.closeTicketButton.performClick()
        // Closing asks for confirmation; the latest alert dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The close reaches the server asynchronously, so its status is polled.
        waitFor("the ticket closed") { runBlocking { server.getTicket(id).ok().status } == TicketStatus.CLOSED }

        main.onBackPressedDispatcher.onBackPressed()  // back to the list, then out of it
        waitFor("the list again") { main.drawerFragment === list && list.isVisible }
        main.onBackPressedDispatcher.onBackPressed()
        // After the second back press, the drawer container holds no fragment.
        waitFor("the list closed") { main.supportFragmentManager.findFragmentById(R.id.drawer_container) == null }
        support(main, R.id.support_choice_tickets, TicketListFragment::class.java)
        // Opening the list again must leave exactly one TicketListFragment in the manager, not a
        // second one stacked on the first.
        assertEquals(1, main.supportFragmentManager.fragments.count { it is TicketListFragment })
    }
}
