package com.calvivan.xopoz.model

/** The device summary a support ticket carries (SupportFragment.collectDeviceInfo). */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val sdkInt: Int,
    val appVersion: String,
    val versionCode: Int,
    val androidId: String,
    val hasLocationPermission: Boolean,
    val isBatteryOptimizationIgnored: Boolean,
    val hasNotificationPermission: Boolean,
    val hasOverlayPermission: Boolean,
    val isGpsProviderEnabled: Boolean,
    val isNetworkProviderEnabled: Boolean,
    val timeZoneId: String,
    val timeZoneOffsetHours: Int
)
