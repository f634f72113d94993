/*
 * Shows one support ticket, identified by the "ticketSecId" argument, with its comment list and a
 * reply box. onViewCreated builds the API client, binds the views, wires an adapter, a text
 * watcher and four click listeners, then starts the load. Loading, replying and closing run in
 * separate classes (LoadTicketDetailsCoroutine, TicketDetailsClickListener, addCommentCoroutine)
 * that receive this fragment and reach its views and client through its public fields and
 * underscore getters. Those fields are assigned only in onViewCreated, so such jobs must not run
 * before it.
 */
package com.calvivan.xopoz.ui.support

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiService
import app.core.MemoryLogger
import kotlinx.coroutines.launch
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.support.ticket.CommentAdapter
import app.support.ticket.LoadTicketDetailsCoroutine
import app.support.ticket.TicketDetailsClickListener
import app.support.ticket.TicketDiffCallback
import com.google.android.material.card.MaterialCardView
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.TicketDetails
import com.calvivan.xopoz.model.AddCommentRequest
import app.support.ticket.addCommentCoroutine
import text.TextChangeWatcher

class TicketDetailsFragment : Fragment() {

    /**
     * Any read of these lateinit fields before onViewCreated assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ticketRepository: ApiService
    lateinit var ticketTitle: TextView
    lateinit var progressBar: ProgressBar
    lateinit var ticketContainer: View
    lateinit var commentsRecyclerView: RecyclerView
    lateinit var replyButton: Button
    lateinit var closeTicketButton: Button

    // Reply input components
    lateinit var replyInputContainer: MaterialCardView
    lateinit var replyInput: android.widget.EditText
    lateinit var sendReplyButton: Button
    lateinit var cancelReplyButton: Button
    lateinit var sendProgressBar: ProgressBar

    /**
     * Starts null and is not assigned anywhere in this class.
     */
    var ticketDetails: TicketDetails? = null
    lateinit var commentsAdapter: CommentAdapter

    // Argument holder
    var ticketId: String? = null

    // The names the ticket jobs (TicketDetailsClickListener, CloseTicketCoroutine, ReplySubmitTask) use.
    val _apiGate get() = ticketRepository
    /**
     * These are computed properties, so each read returns the current lateinit field and fails the
     * same way before onViewCreated.
     */
    val _closeTicketButton get() = closeTicketButton
    val _replyInputContainer get() = replyInputContainer
    val _replyInput get() = replyInput
    val _replyProgressBar get() = sendProgressBar
    val _sendReplyButton get() = sendReplyButton
    val _cancelReplyButton get() = cancelReplyButton

    /**
     * Passes this fragment to addCommentCoroutine; because it suspends, it can only be called from
     * a coroutine.
     */
    suspend fun addComment(request: AddCommentRequest) = addCommentCoroutine(this, request)

    /** Send and cancel are disabled while a reply is sent, and enabled again afterwards. */
    fun setSendEnabled(enabled: Boolean) {
        sendReplyButton.isEnabled = enabled
        cancelReplyButton.isEnabled = enabled
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and affects only the send
     * spinner, not the page-load progressBar.
     */
    fun setVisibilityProgress(visibility: Int) {
        sendProgressBar.visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so ticketId is set before onViewCreated uses it; a missing argument
        // leaves it null, which leads to a toast instead of a load.
        ticketId = arguments?.getString("ticketSecId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ticket_details, container, false)
    }

    override fun onPause() {
        super.onPause()
        MemoryLogger.logMemory("TicketDetailsFragment.onPause", "")
    }

    override fun onResume() {
        super.onResume()
        MemoryLogger.logMemory("TicketDetailsFragment.onResume", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize repository
        ticketRepository = ApiClientProvider.create(SecureKeyStore(requireContext()))

        // Initialize views
        progressBar = view.findViewById(R.id.progressBar)
        ticketContainer = view.findViewById(R.id.ticket_container)
        commentsRecyclerView = view.findViewById(R.id.comments_recycler)
        replyButton = view.findViewById(R.id.btn_reply)
        closeTicketButton = view.findViewById(R.id.btn_close_ticket)
        replyInputContainer = view.findViewById(R.id.reply_input_container)
        replyInput = view.findViewById(R.id.reply_input)
        ticketTitle = view.findViewById(R.id.ticket_title)
        sendReplyButton = view.findViewById(R.id.btn_send_reply)
        cancelReplyButton = view.findViewById(R.id.btn_cancel_reply)
        sendProgressBar = view.findViewById(R.id.send_reply_progress)
        // Comments adapter
        val commentDiffCallback = TicketDiffCallback(0)
        commentsAdapter = CommentAdapter(commentDiffCallback)

        // Setup RecyclerView
        requireContext()
        // Without a layout manager the RecyclerView lays out no rows, so this must be set before
        // comments can appear.
        commentsRecyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        commentsRecyclerView.setAdapter(commentsAdapter)

        // Setup reply input
        replyInput.addTextChangedListener(TextChangeWatcher(2, this))

        // Setup click listeners
        replyButton.setOnClickListener(TicketDetailsClickListener(this, 0))
        // Each button gets its own TicketDetailsClickListener with this fragment and a different
        // integer, so what a click does depends on that integer.
        sendReplyButton.setOnClickListener(TicketDetailsClickListener(this, 1))
        cancelReplyButton.setOnClickListener(TicketDetailsClickListener(this, 2))
        closeTicketButton.setOnClickListener(TicketDetailsClickListener(this, 3))

        // Now load ticket with the secure ID
        ticketId?.let { secureId ->
            loadTicket(secureId)
        } ?: run {
            // No load is started in this branch, so the screen keeps only the inflated layout.
            Toast.makeText(requireContext(), "Error: No ticket ID provided", Toast.LENGTH_LONG).show()
        }
    }

    fun hideReplyInput() {
        // Hiding the container, clearing the text and closing the keyboard together reset the
        // reply box, so the next open starts empty.
        replyInputContainer.visibility = View.GONE
        replyInput.text.clear()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(replyInput.windowToken, 0)
    }

    fun loadTicket(ticketSecId: String) {
        // The spinner is shown and the ticket container hidden before the job starts; nothing in
        // this method restores them.
        progressBar.visibility = View.VISIBLE
        ticketContainer.visibility = View.GONE

        // Launched in the view lifecycle's scope, so the load is cancelled when the view is
        // destroyed rather than outliving the views it uses.
        viewLifecycleOwner.lifecycleScope.launch(block = LoadTicketDetailsCoroutine(null, this, ticketSecId))

    }
}
