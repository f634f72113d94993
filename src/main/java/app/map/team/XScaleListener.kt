package app.map.team

/**
 * The host of the "reality" panel (RealityPanelFragment): the map tint slider updates the map of
 * this host (MapSliderListener).
 */
interface RealityListener

/**
 * The host of the map panels (MainActivity): the tile scale slider (XScalePanelFragment) and the
 * reality slider update its map.
 */
interface XScaleListener : RealityListener
