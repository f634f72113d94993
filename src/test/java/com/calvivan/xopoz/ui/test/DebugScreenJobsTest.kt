/*
 * Opens the debug screen as its drawer cell's listener would and presses its buttons. Each press
 * is checked by the toast it shows, then by the server, by the files the key store's directory
 * holds, and by the message store. press() clicks a button and waits until the latest toast equals
 * the expected text; on timeout it reports the last toast seen.
 */
package com.calvivan.xopoz.ui.test

import android.view.View
import app.auth.ClickDispatcher
import app.core.DrawerMenuLoader
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.storage.StorageHub
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Device
import com.calvivan.xopoz.model.TeamDeviceSec
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.BackgroundSteps
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DebugScreenJobsTest : BackgroundSteps() {

    /**
     * ignoreUnknownKeys lets the stored JSON carry fields the model classes do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun theButtonsMakeFakeTeamsClearTheMessagesOrSayNotYetAvailable() {
        val main = signIn(newAccount())
        openTeams(main).create("Gamma")
        // the debug screen, whose cell the drawer leaves out, as that cell's listener opens it
        ClickDispatcher(main, 0, DrawerMenuLoader.load(main).single { it.id == "test" }).onClick(null)
        val view = drawerScreen(main, TestFragment::class.java).requireView()
        fun press(id: Int, toast: String) {
            view.findViewById<View>(id).performClick()
            waitFor("the toast \"$toast\" (last: ${ShadowToast.getTextOfLatestToast()})") { ShadowToast.getTextOfLatestToast() == toast }
        }

        press(R.id.btnTest08Position, "Test08 - Position not yet available")

        press(R.id.btnTest03Users, "✓ Fake users created successfully!")
        val keys = app._envData as SecureKeyStore
        // Gamma is this test's own team, so filtering it out leaves only the fake teams.
        val teams = runBlocking { ApiClientProvider.create(keys).getTeams().ok() }.filter { it.teamName != "Gamma" }
        assertEquals(listOf("Alpha", "Beta"), teams.map { it.teamName }.sorted())
        val fakes = File(keys.getKeyDirectory(), "FakePersistData")
        // Ten fake devices are stored, and each fake team gets five member records that all point
        // to that team.
        assertEquals(10, json.decodeFromString(ListSerializer(Device.serializer()), File(fakes, "devices.json").readText()).size)
        teams.forEach { team ->
            assertEquals(16, keys.getTeamKey(team.secId).size)
            val members = json.decodeFromString(ListSerializer(TeamDeviceSec.serializer()), File(fakes, "${team.secId}_members.json").readText())
            assertEquals(List(5) { team.secId }, members.map { it.teamSecId })
        }

        sends { view.findViewById<View>(R.id.btnTest04ChatLoopback).performClick() }
        // The loopback press above leaves one MsgSec row, which this clear truncates, as the
        // toast's count of 1 shows.
        press(R.id.btnTest00ClearMsgSec, "Truncated 1 MsgSec row(s) incl. pending")
        // The count is a Long, so it is compared with 0L.
        assertEquals(0L, runBlocking { StorageHub.getInstance().geoFenceStore.getMessageCount() })
    }
}
