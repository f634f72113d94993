package app.settings

import android.widget.Toast
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.ui.settings.SettingsFragment
import api.ApiFailure
import api.ApiSuccess
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs the device-delete flow:
 *
 * 1. Call the remote API on Dispatchers.IO ([RemoteDeviceDelete]).
 * 2. On success, remove local data for the device on Dispatchers.IO ([DeviceLocalCleanup]).
 * 3. Toast + launch [LoadMyDevicesJob] in the view lifecycle scope.
 *
 * Errors are logged and shown to the user as a toast.
 */
internal class DeviceDeleteFlow(
    private val details: DeviceDetails,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    /** The form the delete confirmation launches from Java (a leading, unused continuation). */
    constructor(completion: Continuation<*>?, details: DeviceDetails, fragment: SettingsFragment) : this(details, fragment)

    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * Toasts and requireContext need the main thread, so call this from Main; only the remote and
     * local work moves to IO.
     */
    suspend fun run() {
        with(fragment) {
            try {
                val result = withContext(Dispatchers.IO) {
                    RemoteDeviceDelete(details, fragment).delete()
                }
                when (result) {
                    is ApiSuccess -> {
                        Timber.i("Device deleted: ${details.displayName}")
                        // Without a secId, local cleanup is skipped, but the toast and reload
                        // still run.
                        details.secId?.let { secId ->
                            withContext(Dispatchers.IO) { DeviceLocalCleanup(fragment, secId).cleanup() }
                        }
                        Toast.makeText(requireContext(), "Device deleted", Toast.LENGTH_SHORT).show()
                        // A separate coroutine, so run returns without waiting; the reload is
                        // cancelled if the view is destroyed.
                        viewLifecycleOwner.lifecycleScope.launch { LoadMyDevicesJob(fragment).run() }
                    }
                    is ApiFailure -> {
                        Timber.e("Failed to delete device: ${result.message}")
                        Toast.makeText(requireContext(), "Failed to delete device", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error deleting device: ${details.displayName}")
                Toast.makeText(requireContext(), "Error deleting device", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
