package app.map.team

import com.calvivan.xopoz.model.PozCore
import org.osmdroid.views.MapView

// The names the map's Kotlin code calls TrailRenderer's static drawing by, on the fragment's
// TrailRenderer (MapFragment._historyLineDrawer).

fun TrailRenderer.drawHistory(mapView: MapView, memberTicker: String, positionHistory: List<PozCore>, color: Int) =
    TrailRenderer.drawHistory(mapView, memberTicker, positionHistory, color)

fun TrailRenderer.DrawTrail(mapView: MapView, memberTicker: String, trackingPoints: List<PozCore>, color: Int) =
    TrailRenderer.drawTrail(mapView, memberTicker, trackingPoints, color)

fun TrailRenderer.removeHistoryOverlays(mapView: MapView, memberTicker: String) =
    TrailRenderer.removeHistoryLineOverlay(mapView, memberTicker)
