/*
 * Groups team devices under a team identifier with one screen point as the centroid. Equality and
 * hashing cover the id, the device list contents and the centroid.
 */
package app.map.team;

import com.calvivan.xopoz.model.TeamDeviceCore;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TeamCluster {
        public final ArrayList<TeamDeviceCore> devices;
        public final ScreenPoint centroid;
        /**
         * Compared null-safely in equals, but hashCode calls its hashCode directly, so hashing
         * needs it non-null.
         */
        public final String teamSecId;

        public TeamCluster(String str, ArrayList arrayList, ScreenPoint screenPoint) {
            this.teamSecId = str;
            this.devices = arrayList;
            this.centroid = screenPoint;
        }

        public final boolean equals(Object other) {
            if (this != other) {
                if (other instanceof TeamCluster) {
                    TeamCluster teamCluster = (TeamCluster) other;
                    // ArrayList equality compares elements in order, so the same devices in
                    // another order make two clusters unequal.
                    if (Intrinsics.areEqual(this.teamSecId, teamCluster.teamSecId) && this.devices.equals(teamCluster.devices) && this.centroid.equals(teamCluster.centroid)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final int hashCode() {
            // Combines the fields as ((id*31)+list)*31+centroid, using the same fields as equals.
            return this.centroid.hashCode() + ((this.devices.hashCode() + (this.teamSecId.hashCode() * 31)) * 31);
        }

        public final String toString() {
            return "TeamCluster(teamSecId=" + this.teamSecId + ", devices=" + this.devices + ", centroid=" + this.centroid + ")";
        }
    }
