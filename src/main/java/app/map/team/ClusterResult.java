/*
 * Value pair of an optional team device and an optional team cluster, with equality, hashing and a
 * text form built from both fields; either field may be null.
 */
package app.map.team;

import com.calvivan.xopoz.model.TeamDeviceCore;

import kotlin.jvm.internal.Intrinsics;

public final class ClusterResult {
        public final TeamDeviceCore device;
        public final TeamCluster cluster;

        // Bits of i mark arguments that fall back to null
        public ClusterResult(TeamDeviceCore teamDeviceCore, TeamCluster teamCluster, int i) {
            // With i = 1 only the device is dropped, with i = 2 only the cluster, with 3 both, and
            // with 0 both arguments are kept as given.
            TeamDeviceCore device = (i & 1) != 0 ? null : teamDeviceCore;
            TeamCluster cluster = (i & 2) != 0 ? null : teamCluster;
            this.device = device;
            this.cluster = cluster;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ClusterResult)) {
                return false;
            }
            ClusterResult clusterResult = (ClusterResult) other;
            if (!Intrinsics.areEqual(this.device, clusterResult.device)) {
                return false;
            }
            return Intrinsics.areEqual(this.cluster, clusterResult.cluster);
        }

        public final int hashCode() {
            TeamDeviceCore teamDeviceCore = this.device;
            // A null field adds 0, so a result with both fields null hashes to 0, and one with
            // only a cluster hashes to the cluster's own hash.
            int hashCode = (teamDeviceCore == null ? 0 : teamDeviceCore.hashCode()) * 31;
            TeamCluster teamCluster = this.cluster;
            return hashCode + (teamCluster != null ? teamCluster.hashCode() : 0);
        }

        public final String toString() {
            return "ClusterResult(device=" + this.device + ", cluster=" + this.cluster + ")";
        }
    }
