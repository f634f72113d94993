/*
 * Declares the message type constants plus five static aliases that point at existing constants
 * instead of adding new ones. getEntries and values() therefore hold only the 53 declared
 * constants. A value taken from an alias is its target instance, so == and switch treat it exactly
 * as that target.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum MsgType {
    TEAM_MEMBER_JOINED,
    TEAM_MEMBER_LEFT,
    TEAM_MEMBER_KICKED,
    TEAM_CREATED,
    TEAM_DELETED,
    TEAM_ROLE_CHANGED,
    TEAM_SETTINGS_CHANGED,
    TEAM_MEMBER_POSITION_UPDATE,
    TEAM_MEMBER_MOVING,
    TEAM_MEMBER_STOPPED,
    TEAM_MEMBER_OFFLINE,
    TEAM_MEMBER_BACK_ONLINE,
    GEOFENCE_REQUEST_CREATE,
    GEOFENCE_REQUEST_DELETE,
    GEOFENCE_REQUEST_UPDATE,
    GEOFENCE_NOTIFY_ENTER,
    GEOFENCE_NOTIFY_LEAVE,
    GEOFENCE_NOTIFY_ERROR,
    GEOFENCE_NOTIFY_DENY,
    EMERGENCY_ALERT,
    DEVICE_BATTERY_LOW,
    DEVICE_BATTERY_CRITICAL,
    GPS_SIGNAL_LOST,
    GPS_SIGNAL_RESTORED,
    POI_SHARED,
    POI_MODIFIED,
    POI_DELETED,
    POI_COLLECTION_SHARED,
    PRIVACY_MODE_ENABLED,
    PRIVACY_MODE_DISABLED,
    LOCATION_SHARING_STOPPED,
    LOCATION_SHARING_RESUMED,
    UNAUTHORIZED_ACCESS_ATTEMPT,
    DEVICE_ADDED,
    DEVICE_REMOVED,
    DEVICE_NAME_CHANGED,
    APP_UPDATE_AVAILABLE,
    LICENSE_EXPIRING,
    LICENSE_EXPIRED,
    SERVER_CONNECTION_LOST,
    SERVER_CONNECTION_RESTORED,
    SYNC_FAILED,
    SYNC_COMPLETED,
    LONG_INACTIVITY_DETECTED,
    UNUSUAL_MOVEMENT_PATTERN,
    SPEED_LIMIT_EXCEEDED,
    ROUTE_DEVIATION,
    SYSTEM_MAINTENANCE,
    SYSTEM_MESSAGE,
    FEATURE_ANNOUNCEMENT,
    SURVEY_REQUEST,
    CHAT,
    RING;

    /** The service's names of the geofence request, deny and alert types (LocationService.processMessages). */
    public static final MsgType GEOFENCE_CREATE = GEOFENCE_REQUEST_CREATE;
    /**
     * Aliases are not enum constants, so name() on GEOFENCE_REMOVE yields GEOFENCE_REQUEST_DELETE,
     * and valueOf("GEOFENCE_REMOVE") throws IllegalArgumentException.
     */
    public static final MsgType GEOFENCE_REMOVE = GEOFENCE_REQUEST_DELETE;
    public static final MsgType GEOFENCE_UPDATE = GEOFENCE_REQUEST_UPDATE;
    /**
     * GEOFENCE_DELETE is the same instance as GEOFENCE_NOTIFY_DENY, not GEOFENCE_REQUEST_DELETE,
     * so comparing against it matches GEOFENCE_NOTIFY_DENY values.
     */
    public static final MsgType GEOFENCE_DELETE = GEOFENCE_NOTIFY_DENY;
    public static final MsgType ALERT = EMERGENCY_ALERT;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
