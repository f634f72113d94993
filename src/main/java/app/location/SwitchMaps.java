/*
 * Builds two lookup tables, one per enum, from a constant's ordinal to a small case number.
 * MsgType constants get 1 to 28 in the order they are listed, which matches the order of the cases
 * in NotificationHelper's MsgType switches. NotificationPriority constants get 1 to 5. Both tables
 * are filled once, in the static initializer, before any code can read the fields.
 */
package app.location;

import com.calvivan.xopoz.model.MsgType;
import com.calvivan.xopoz.model.NotificationPriority;

public abstract class SwitchMaps {
    /**
     * Indexed by MsgType ordinal, holding 1 to 28 for the listed constants and 0 for any other.
     */
    public static final int[] $SwitchMap$com$tbr$xopoz$model$MsgType;
    /**
     * Indexed by NotificationPriority ordinal, holding 1 for CRITICAL through 5 for LOW.
     */
    public static final int[] $SwitchMap$com$tbr$xopoz$model$NotificationPriority;

    static {
        // The length comes from the MsgType loaded at run time, so a constant missing from the
        // list below keeps 0, a value no case number uses.
        int[] msgTypeMap = new int[MsgType.values().length];
        // Each entry is guarded on its own. If a listed constant is absent from the MsgType loaded
        // at run time, the reference throws NoSuchFieldError, that entry is skipped, and the rest
        // of the table still fills.
        try {
            msgTypeMap[MsgType.EMERGENCY_ALERT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_JOINED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_KICKED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_CREATED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_DELETED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_ROLE_CHANGED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_SETTINGS_CHANGED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_OFFLINE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_BACK_ONLINE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_POSITION_UPDATE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_MOVING.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.TEAM_MEMBER_STOPPED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GPS_SIGNAL_LOST.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GPS_SIGNAL_RESTORED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.LOCATION_SHARING_STOPPED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.LOCATION_SHARING_RESUMED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.POI_SHARED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.POI_MODIFIED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.POI_DELETED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.POI_COLLECTION_SHARED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_REQUEST_CREATE.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_REQUEST_DELETE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_REQUEST_UPDATE.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_NOTIFY_ENTER.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_NOTIFY_LEAVE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_NOTIFY_ERROR.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            msgTypeMap[MsgType.GEOFENCE_NOTIFY_DENY.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$tbr$xopoz$model$MsgType = msgTypeMap;
        // Built the same way as the MsgType table: each entry is guarded separately, and any
        // unlisted ordinal stays 0.
        int[] priorityMap = new int[NotificationPriority.values().length];
        try {
            priorityMap[NotificationPriority.CRITICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            priorityMap[NotificationPriority.URGENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            priorityMap[NotificationPriority.HIGH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            priorityMap[NotificationPriority.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            priorityMap[NotificationPriority.LOW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$tbr$xopoz$model$NotificationPriority = priorityMap;
    }
}
