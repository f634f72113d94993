package app.map.team

import androidx.lifecycle.lifecycleScope
import app.util.AppLogger
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.osmdroid.views.overlay.Marker

/**
 * Drag listener for POI markers to update their location when dragged
 */
class PoiMarkerDragListener(
    private val fragment: MapFragment,
    private val poi: Poi
) : Marker.OnMarkerDragListener {
    
    override fun onMarkerDrag(marker: Marker) {
        // No action needed during drag
    }
    
    /**
     * The position is read only once the drag has ended, so nothing is looked up or stored while
     * the marker moves.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        // Update POI location when drag ends
        val newGeoPoint = marker.position
        val poiSecId = poi.secId
        val newLatitude = newGeoPoint.latitude
        val newLongitude = newGeoPoint.longitude
        updatePoiLocationInList(poiSecId, newLatitude, newLongitude)
        AppLogger.logger.info("Updated POI ${poi.name} to new location: location=AVAILABLE")
    }
    
    override fun onMarkerDragStart(marker: Marker) {
        // Provide haptic feedback to indicate drag started
        fragment.binding!!.mapView.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
        AppLogger.logger.info("Started dragging POI: ${poi.name}")
    }
    
    /**
     * Updates the POI location in the poiGroups list when a drag ends
     */
    private fun updatePoiLocationInList(poiSecId: String, newLatitude: Double, newLongitude: Double) {
        // This try covers only the lookup and the launch. Failures inside the launched coroutine
        // are not caught here.
        try {
            // Iterate through all POI groups and their POIs to find the one with matching ID
            val poiToUpdate: Poi? = fragment.poiGroups
                .asSequence()
                .flatMap { it.points.asSequence() }
                .find { poi -> poi.secId == poiSecId }
            
            // The in-memory groups are never edited in place. They are replaced by a reload from
            // the repository, and only after the write succeeds.
            if (poiToUpdate != null) {
                // Update the POI's location by creating a new instance with updated coordinates
                val updatedPoi: Poi = poiToUpdate.copy(
                    latitude = newLatitude,
                    longitude = newLongitude
                )
                
                // Update the POI in storage immediately
                fragment.lifecycleScope.launch {
                    // Update POI in storage
                    val success = kotlinx.coroutines.withContext(Dispatchers.IO) {
                        // The storage write and the reload run on IO. updatePoiDisplay runs back
                        // on the lifecycleScope dispatcher, and all of it is cancelled if the
                        // fragment is destroyed.
                        fragment._poiLocalRepo.updatePoi(updatedPoi)
                    }
                    
                    if (success) {
                        // Update local POI groups list
                        fragment.poiGroups = kotlinx.coroutines.withContext(Dispatchers.IO) {
                            fragment.loadPoiGroups()
                        }
                        
                        // Update marker display
                        fragment.updatePoiDisplay()
                        
                        AppLogger.logger.info("Successfully updated POI ${updatedPoi.name} location to $newLatitude, $newLongitude")
                    } else {
                        AppLogger.logger.error("Failed to update POI ${updatedPoi.name} location in storage")
                    }
                }
                
            } else {
                // An unknown id writes nothing, and the marker keeps its dragged position on
                // screen.
                AppLogger.logger.error("POI with ID $poiSecId not found for location update")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error updating POI location", e)
        }
    }
}
