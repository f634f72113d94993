/*
 * Sets up the location service's notification channels and posts its notifications. The foreground
 * notification built here keeps tracking visible and offers a stop action that sends an action
 * intent back to LocationService. Message notifications come in through showXopozNotification or
 * the MsgType overload of showNotification. That path checks permission through the device store,
 * derives a channel, an ID and a priority from the message type, then hands off to the low-level
 * showNotification. The NotificationManager sits in a Kotlin Lazy shared by every call. Channel
 * creation and posting catch and log Exception instead of propagating it.
 */
package app.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import app.logging.AppLogger;
import androidx.core.app.NotificationCompat;
import kotlin.jvm.internal.Intrinsics;
import app.remote.LazyProvider;
import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.model.MsgType;
import com.calvivan.xopoz.model.NotificationPriority;
import com.calvivan.xopoz.service.LocationService;

public final class NotificationHelper {
    public final LocationService service;
    public final DeviceStore envData;
    public final kotlin.Lazy notificationManager$delegate;

    /**
     * Only envData is checked for null; the service is the Context for every builder and
     * PendingIntent below, so it must be non-null before any method runs.
     */
    public NotificationHelper(LocationService locationService, DeviceStore envData) {
        Intrinsics.checkNotNullParameter(envData, "envData");
        this.service = locationService;
        this.envData = envData;
        // Kotlin's lazy in its default mode synchronises the first getValue, so concurrent first
        // calls share one manager instance.
        this.notificationManager$delegate = kotlin.LazyKt.lazy(new LazyProvider(2, this));
    }

    /** The context the notification manager is looked up in (LazyProvider kind 2). */
    public final LocationService getContext() {
        return this.service;
    }

    public final NotificationManager getNotificationManager() {
        return (NotificationManager) this.notificationManager$delegate.getValue();
    }

    /**
     * Returns the notification without posting it. It uses the service channel, so
     * createServiceChannel has to run first, or Android versions with channels will not show it.
     */
    public final Notification buildForegroundNotification() {
        LocationService service = this.service;
        // Request code 0 here and 2 for the map intent keep the two MainActivity PendingIntents
        // apart. The system matches PendingIntents by intent and request code, not by extras.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(service, MainActivity.class), 201326592);
        // The Stop action is a service intent carrying only a custom action string; it has an
        // effect only where LocationService handles that action.
        Intent killIntent = new Intent(service, LocationService.class);
        killIntent.setAction("com.calvivan.xopoz.KILL_PROCESS");
        PendingIntent killPendingIntent = PendingIntent.getService(service, 1, killIntent, 201326592);
        // This channel ID must match the one createServiceChannel registers.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "location_service_channel");
        notificationBuilder.setContentTitle("Xopoz is Tracking");
        notificationBuilder.setContentText("Location tracking active");
        notificationBuilder.setSmallIcon(2131165363);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.addAction(new NotificationCompat.Action(0, "Stop Xopoz", killPendingIntent));
        // Ongoing notification
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSilent(true);
        notificationBuilder.setShowWhen(false);
        // Priority and visibility are set on the builder and matter only where the channel does
        // not govern them.
        notificationBuilder.setPriority(-1);
        notificationBuilder.setVisibility(-1);
        Notification notification = notificationBuilder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Importance 2 is the lowest of the five channels: team, POI and general use 3, and emergency
     * uses 4. Lights, vibration and sound are all switched off.
     */
    public final void createServiceChannel() {
        try {
            NotificationChannel channel = new NotificationChannel("location_service_channel", "Location Service", 2);
            channel.setDescription("Background location tracking");
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            // Registering a channel whose ID already exists does not change its lights, vibration
            // or sound. Edits to these settings reach only new installs or channels that were
            // deleted first.
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            AppLogger.logger.error("Create foreground service channel error", new Object[0], e);
        }
    }

    public final void createTeamChannel() {
        try {
            NotificationChannel channel = new NotificationChannel("xopoz_team", "Team Updates", 3);
            channel.setDescription("Team member notifications and group updates");
            channel.enableLights(true);
            channel.setLightColor(-16711936);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{200, 100, 200});
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            AppLogger.logger.error("Create team channel error", new Object[0], e);
        }
    }

    /**
     * Importance 4 and setBypassDnd make this the most intrusive of the channels created here.
     */
    public final void createEmergencyChannel() {
        try {
            NotificationChannel channel = new NotificationChannel("xopoz_emergency", "Emergency Alerts", 4);
            channel.setDescription("Critical emergency notifications and panic alerts");
            channel.enableLights(true);
            channel.setLightColor(-65536);
            channel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: no initial wait, then
            // three 500 ms pulses separated by 200 ms pauses.
            channel.setVibrationPattern(new long[]{0, 500, 200, 500, 200, 500});
            channel.setBypassDnd(true);
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            AppLogger.logger.error("Create emergency channel error", new Object[0], e);
        }
    }

    public final void createPoiChannel() {
        try {
            NotificationChannel channel = new NotificationChannel("xopoz_poi", "Points of Interest", 3);
            channel.setDescription("POI sharing and geofence notifications");
            channel.enableLights(true);
            channel.setLightColor(-256);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{150, 150, 150});
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            AppLogger.logger.error("Create POI channel error", new Object[0], e);
        }
    }

    public final void createGeneralChannel() {
        try {
            NotificationChannel channel = new NotificationChannel("xopoz_general", "General Notifications", 3);
            channel.setDescription("General app notifications and system messages");
            channel.enableLights(true);
            channel.setLightColor(-16776961);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100});
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            AppLogger.logger.error("Create general channel error", new Object[0], e);
        }
    }

    /**
     * Posts one notification under notificationId on channelId. priority is a NotificationCompat
     * value; from showXopozNotification it is -1 to 2. It applies only on Android versions before
     * channels; on later ones the channel importance decides.
     */
    public final void showNotification(int notificationId, String channelId, String title, String message, PendingIntent pendingIntent, int priority) {
        try {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.service, channelId);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setPriority(priority);
            // The expanded view shows the whole message, while the collapsed text line may be cut
            // short.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            // A null intent leaves the notification without a tap action instead of failing.
            if (pendingIntent != null) {
                notificationBuilder.setContentIntent(pendingIntent);
            }
            Notification built = notificationBuilder.build();
            Intrinsics.checkNotNullExpressionValue(built, "build(...)");
            // Icon, auto-cancel, default sound, vibration and lights, and the lights flag.
            Notification notification = built;
            notification.icon = 2131165377;
            int flags = notification.flags;
            notification.flags = flags | 16;
            notification.defaults = -1;
            // These changes are made on the built Notification, after build, so they override the
            // builder. This line starts again from the saved flags, so the final value is the
            // original flags OR 17, which still includes the 16 set just above.
            notification.flags = flags | 17;
            // Calling notify again with an ID already on screen updates that notification in place
            // instead of adding a second one.
            getNotificationManager().notify(notificationId, built);
        } catch (Exception e) {
            AppLogger.logger.error("Show notification error", new Object[0], e);
        }
    }

    /**
     * Entry point for message-type notifications. All three arguments must be non-null, and
     * nothing is posted when the permission check fails.
     */
    public final void showXopozNotification(MsgType notificationType, String title, String message) {
        Intrinsics.checkNotNullParameter(notificationType, "notificationType");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            // The cast requires envData to be a SecureKeyStore. Any other DeviceStore throws
            // ClassCastException, which the outer catch logs, and nothing is shown.
            if (!((SecureKeyStore) this.envData).hasNotificationPermission()) {
                AppLogger.logger.log("\u274c Notification permission DENIED - notifications will not be shown");
                return;
            }
            // Any type not listed in the switch, or a failure inside it, leaves the general
            // channel.
            String channelId = "xopoz_general";
            try {
                switch (notificationType) {
                    case EMERGENCY_ALERT:
                        channelId = "xopoz_emergency";
                        break;
                    case TEAM_MEMBER_JOINED:
                    case TEAM_MEMBER_LEFT:
                    case TEAM_MEMBER_KICKED:
                    case TEAM_CREATED:
                    case TEAM_DELETED:
                    case TEAM_ROLE_CHANGED:
                    case TEAM_SETTINGS_CHANGED:
                    case TEAM_MEMBER_OFFLINE:
                    case TEAM_MEMBER_BACK_ONLINE:
                        channelId = "xopoz_team";
                        break;
                    case TEAM_MEMBER_POSITION_UPDATE:
                    case TEAM_MEMBER_MOVING:
                    case TEAM_MEMBER_STOPPED:
                    case GPS_SIGNAL_LOST:
                    case GPS_SIGNAL_RESTORED:
                    case LOCATION_SHARING_STOPPED:
                    case LOCATION_SHARING_RESUMED:
                        channelId = "xopoz_location";
                        break;
                    case POI_SHARED:
                    case POI_MODIFIED:
                    case POI_DELETED:
                    case POI_COLLECTION_SHARED:
                    case GEOFENCE_REQUEST_CREATE:
                    case GEOFENCE_REQUEST_DELETE:
                    case GEOFENCE_REQUEST_UPDATE:
                    case GEOFENCE_NOTIFY_ENTER:
                    case GEOFENCE_NOTIFY_LEAVE:
                    case GEOFENCE_NOTIFY_ERROR:
                    case GEOFENCE_NOTIFY_DENY:
                        channelId = "xopoz_poi";
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLogger.logger.error("Get channel for type error", new Object[0], e);
            }
            int notificationId = 0;
            try {
                // This fallback is kept if computing the ID below throws.
                notificationId = 1000;
                // Each category gets its own ID range, offset by the current millisecond
                int idBase;
                switch (notificationType) {
                    case EMERGENCY_ALERT:
                        idBase = 2000;
                        break;
                    case TEAM_MEMBER_JOINED:
                    case TEAM_MEMBER_LEFT:
                    case TEAM_MEMBER_KICKED:
                    case TEAM_CREATED:
                    case TEAM_DELETED:
                    case TEAM_ROLE_CHANGED:
                    case TEAM_SETTINGS_CHANGED:
                    case TEAM_MEMBER_OFFLINE:
                    case TEAM_MEMBER_BACK_ONLINE:
                        idBase = 3000;
                        break;
                    case TEAM_MEMBER_POSITION_UPDATE:
                    case TEAM_MEMBER_MOVING:
                    case TEAM_MEMBER_STOPPED:
                    case GPS_SIGNAL_LOST:
                    case GPS_SIGNAL_RESTORED:
                    case LOCATION_SHARING_STOPPED:
                    case LOCATION_SHARING_RESUMED:
                        idBase = 4000;
                        break;
                    case POI_SHARED:
                    case POI_MODIFIED:
                    case POI_DELETED:
                    case POI_COLLECTION_SHARED:
                    case GEOFENCE_REQUEST_CREATE:
                    case GEOFENCE_REQUEST_DELETE:
                    case GEOFENCE_REQUEST_UPDATE:
                    case GEOFENCE_NOTIFY_ENTER:
                    case GEOFENCE_NOTIFY_LEAVE:
                    case GEOFENCE_NOTIFY_ERROR:
                    case GEOFENCE_NOTIFY_DENY:
                        idBase = 5000;
                        break;
                    default:
                        idBase = 1000;
                        break;
                }
                // Adds the millisecond remainder, 0 to 999, to the category base, so each category
                // stays within its own block of a thousand IDs. For example, an emergency alert
                // posted when the time ends in 437 ms gets 2437. Two posts of one category whose
                // times share their last three digits get the same ID, and the later post replaces
                // the earlier.
                notificationId = (int) (System.currentTimeMillis() % 1000) + idBase;
            } catch (Exception e) {
                AppLogger.logger.error("Generate notification ID error", new Object[0], e);
            }
            // The starting value of 1 is the result for HIGH, because the HIGH case below leaves
            // it unchanged.
            int androidPriority = 1;
            NotificationPriority priority;
            try {
                // Only EMERGENCY_ALERT is URGENT, and every type not listed here is LOW.
                switch (notificationType) {
                    case EMERGENCY_ALERT:
                        priority = NotificationPriority.URGENT;
                        break;
                    case TEAM_MEMBER_JOINED:
                    case TEAM_MEMBER_LEFT:
                    case POI_SHARED:
                        priority = NotificationPriority.NORMAL;
                        break;
                    case TEAM_MEMBER_OFFLINE:
                    case GPS_SIGNAL_LOST:
                    case GEOFENCE_NOTIFY_ENTER:
                    case GEOFENCE_NOTIFY_LEAVE:
                        priority = NotificationPriority.HIGH;
                        break;
                    default:
                        priority = NotificationPriority.LOW;
                        break;
                }
            } catch (Exception e) {
                AppLogger.logger.error("Get default priority error", new Object[0], e);
                priority = NotificationPriority.NORMAL;
            }
            try {
                // The mapping is CRITICAL and URGENT to 2, HIGH to 1, NORMAL to 0 and LOW to -1.
                // For example, GPS_SIGNAL_LOST is HIGH and posts with 1, while TEAM_MEMBER_KICKED
                // falls to LOW and posts with -1.
                switch (priority) {
                    case CRITICAL:
                    case URGENT:
                        androidPriority = 2;
                        break;
                    case HIGH:
                        break;
                    case NORMAL:
                        androidPriority = 0;
                        break;
                    case LOW:
                        androidPriority = -1;
                        break;
                    default:
                        // Reached only for a NotificationPriority value beyond these five. The
                        // exception lands in the catch below, and the priority becomes 0.
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            } catch (Exception e) {
                AppLogger.logger.error("Get android priority error", new Object[0], e);
                androidPriority = 0;
            }
            LocationService service = this.service;
            PendingIntent mapIntent;
            try {
                Intent intent = new Intent(service, MainActivity.class);
                // Adds the extra navigate_to with value map. Request code 2 keeps this
                // PendingIntent separate from the foreground notification's content intent.
                intent.setFlags(335544320);
                intent.putExtra("navigate_to", "map");
                mapIntent = PendingIntent.getActivity(service, 2, intent, 201326592);
            } catch (Exception e) {
                AppLogger.logger.error("Create map navigation intent error", new Object[0], e);
                mapIntent = null;
            }
            // If building the intent failed, the notification is still posted with a null intent,
            // only without a tap action.
            showNotification(notificationId, channelId, title, message, mapIntent, androidPriority);
        } catch (Exception e) {
            AppLogger.logger.error("Show XOPOZ notification error", new Object[0], e);
        }
    }

    // The service's names for the channels and the posting of a message notification. The message,
    // team and general channels take the types that have no channel of their own (CHAT, RING, ...).
    public final void createAlertChannel() {
        createEmergencyChannel();
    }

    /**
     * The general channel can be registered here and again by createRingChannel; that is harmless
     * because the settings are identical each time.
     */
    public final void createMessageChannel() {
        createTeamChannel();
        createGeneralChannel();
    }

    public final void createGeoFenceChannel() {
        createPoiChannel();
    }

    public final void createRingChannel() {
        createGeneralChannel();
    }

    /**
     * Forwards unchanged, so this overload follows the same permission check and the same channel,
     * ID and priority rules.
     */
    public final void showNotification(MsgType notificationType, String title, String message) {
        showXopozNotification(notificationType, title, message);
    }
}
