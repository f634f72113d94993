/*
 * Measures how many times one fixed position can be encrypted with the first cached team's key in
 * about three seconds. It then hands the count and the elapsed time to the fragment for display. A
 * missing team list and any exception are reported in a Toast instead of being thrown.
 */
package test

import android.widget.Toast
import app.location.SecureKeyStore
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.ui.test.TestFragment
import logging.AppLogger

internal suspend fun runEncryptionPerformanceTest(fragment: TestFragment) {
    try {
        val secureKeyStore = SecureKeyStore(fragment.requireContext())
        val teams = fragment.storageHub.prefStore.loadTeams()
        if (teams != null) {
            // An empty list makes first() throw, and the catch below reports that as a failed
            // test.
            val firstTeamId = teams.first().secId
            val cryptoKey = secureKeyStore.getTeamKey(firstTeamId)

            val testPosition = PozCore.create(
                latitude = 48.8566,
                longitude = 2.3522,
                accuracy = 10.0f,
                timestamp = DateTime.now(),
                batteryLevel = 85.toByte()
            )

            val startTime = System.currentTimeMillis()
            var iterations = 0
            AppLogger.debug("Starting position encryption performance test...")
            // The clock is read on every pass, so the loop ends at the first check at or past 3000
            // ms.
            while (System.currentTimeMillis() - startTime < 3000L) {
                val encrypted = Krypto.encrypt(testPosition, cryptoKey)
                iterations++
            }
            val endTime = System.currentTimeMillis()
            // Measured after the loop, so it can slightly exceed 3000, for example 4500 iterations
            // over 3002 ms.
            val elapsedTime = endTime - startTime

            AppLogger.debug("Encryption performance test completed: $iterations iterations in ${elapsedTime}ms")
            fragment.showPerformanceResults(iterations, elapsedTime)

        } else {
            Toast.makeText(fragment.requireContext(), "No teams available for encryption test", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        AppLogger.errorWithCause("Error during encryption performance test", emptyArray(), e)
        Toast.makeText(fragment.requireContext(), "Encryption test failed: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
