/*
 * Holds one slice of a trail polyline together with the opacity multiplier and the core stroke
 * width in dp it is drawn with. Equality and hashing cover all three fields in declaration order,
 * so two chunks with equal point lists and identical float values compare equal and hash alike.
 */
package app.map.team;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FadedChunk {
    @org.jetbrains.annotations.NotNull()
    public final List points;
    public final float alphaMul;
    public final float coreWidthDp;

    public FadedChunk(@org.jetbrains.annotations.NotNull()
    List points, float alphaMul, float coreWidthDp) {
        super();
        this.points = points;
        this.alphaMul = alphaMul;
        this.coreWidthDp = coreWidthDp;
    }

    @java.lang.Override()
    public final boolean equals(@org.jetbrains.annotations.Nullable()
    Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FadedChunk)) {
            return false;
        }
        FadedChunk chunk = (FadedChunk) other;
        if (!Intrinsics.areEqual(points, chunk.points)) {
            return false;
        }
        // Float.compare rather than == makes NaN equal to itself and keeps 0.0 and -0.0 apart,
        // which matches how Float.hashCode treats them below.
        if (Float.compare(alphaMul, chunk.alphaMul) != 0) {
            return false;
        }
        return Float.compare(coreWidthDp, chunk.coreWidthDp) == 0;
    }

    @java.lang.Override()
    public final int hashCode() {
        // Standard 31-multiplier mix: ((points * 31 + alphaHash) * 31) + widthHash, so the same
        // values in a different field would give a different hash.
        int result = points.hashCode() * 31;
        result = (Float.hashCode(alphaMul) + result) * 31;
        return Float.hashCode(coreWidthDp) + result;
    }

    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public final String toString() {
        return "FadedChunk(points=" + points + ", alphaMul=" + alphaMul + ", coreWidthDp=" + coreWidthDp + ")";
    }
}
