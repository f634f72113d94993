/*
 * Immutable integer pixel coordinate pair with value equality, hashing and a readable text form.
 */
package app.map.team;

public final class ScreenPoint {
        public final int x;
        public final int y;

        public ScreenPoint(int i, int i2) {
            this.x = i;
            this.y = i2;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ScreenPoint)) {
                return false;
            }
            ScreenPoint screenPoint = (ScreenPoint) other;
            if (this.x != screenPoint.x) {
                return false;
            }
            return this.y == screenPoint.y;
        }

        public final int hashCode() {
            // Hash is x times 31 plus y; for example (1,2) hashes to 33.
            return Integer.hashCode(this.y) + (Integer.hashCode(this.x) * 31);
        }

        public final String toString() {
            return "ScreenPoint(x=" + this.x + ", y=" + this.y + ")";
        }
    }
