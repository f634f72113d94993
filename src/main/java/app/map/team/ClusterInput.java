/*
 * Value pair of a team device and its screen point, with equality, hashing and a text form built
 * from both fields.
 */
package app.map.team;

import com.calvivan.xopoz.model.TeamDeviceCore;

import kotlin.jvm.internal.Intrinsics;

public final class ClusterInput {
        public final TeamDeviceCore device;
        public final ScreenPoint screenPos;

        public ClusterInput(TeamDeviceCore teamDeviceCore, ScreenPoint screenPoint) {
            this.device = teamDeviceCore;
            this.screenPos = screenPoint;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ClusterInput)) {
                return false;
            }
            ClusterInput clusterInput = (ClusterInput) other;
            // Devices compare null-safely first; the point is compared only when the devices
            // match.
            if (!Intrinsics.areEqual(this.device, clusterInput.device)) {
                return false;
            }
            return Intrinsics.areEqual(this.screenPos, clusterInput.screenPos);
        }

        public final int hashCode() {
            // Hash is the device hash times 31 plus the point hash; both fields must be non-null
            // here, whereas equals tolerates nulls.
            return this.screenPos.hashCode() + (this.device.hashCode() * 31);
        }

        public final String toString() {
            return "ClusterInput(device=" + this.device + ", screenPos=" + this.screenPos + ")";
        }
    }
