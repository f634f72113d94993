package com.calvivan.xopoz.model

// ─── Map Server ───
@kotlinx.serialization.Serializable
data class MapServer(
    val id: String,
    val name: String,
    val minZoom: Int,
    val maxZoom: Int,
    val tileSize: Int,
    val baseUrls: List<String>,
    val availableStyles: List<String>,
    val attribution: String,
    val isReadOnly: Boolean = false,
    val auth: MapServerAuth? = null,
    val attributionLink: String? = null
)
