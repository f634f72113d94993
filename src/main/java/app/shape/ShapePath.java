package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class ShapePath {
    public float startY; // start Y coordinate of the path

    public float currentX; // X coordinate of the current end point
    public float currentY; // Y coordinate of the current end point
    public float startAngle; // current shadow angle in degrees
    public float endAngle; // shadow angle at the end of the path in degrees

    public final ArrayList /* <PathOperation> */
    lines = new ArrayList(); // commands needed to draw this path

    public final ArrayList /* <ShapeOperation> */
    operations = new ArrayList(); // shadow operations needed to render this path, including arcs to the
    // preceding vertex

    public ShapePath() {
        reset(0.0f, 270.0f, 0.0f);
    }

    /**
     * Records a zero-size arc at the current point that turns the shadow from startAngle to
     * pAngle. The sweep is taken modulo 360; for example, 350 to 10 gives 20. A sweep over 180 is
     * dropped and startAngle stays as it was.
     */
    public final void setAngle(final float pAngle) {
        if ((startAngle != pAngle)) {
            final float sweep = ((pAngle - startAngle) + 360.0f) % 360.0f;

            if (sweep > 180.0f) {
                return;
            }

            final ArcParams arc = new ArcParams(currentX, currentY, currentX, currentY);

            arc.startAngle = startAngle;
            arc.sweepAngle = sweep;

            operations.add(new app.shape.ArcShadowOperation(arc));

            startAngle = pAngle;
        }
    }

    public final void applyToPath(final Matrix pMatrix, final Path pPath) {
        final ArrayList/*<PathOperation>*/ lines = this.lines;
        for (int index = 0, size = lines.size(); index < size; index++) {
            final n1.r_2 paths = (n1.r_2) lines.get(index);
            paths.a(pMatrix, pPath);
        }
    }

    /**
     * Adds a line command and its shadow. The turning arc to the new heading is recorded before
     * the line's own shadow operation.
     */
    public final void lineTo(float endX, float endY) {

        app.shape.LinePath linePath = new app.shape.LinePath();

        linePath.endX = endX;
        linePath.endY = endY;

        lines.add(linePath);

        ArcPath arcPath = new ArcPath(linePath, currentX, currentY);

        float startAngle = 270.0f + arcPath.getAngle();
        float endAngle = 270.0f + arcPath.getAngle();

        setAngle(startAngle);

        operations.add(arcPath);
        this.startAngle = endAngle;

        this.currentX = endX;
        this.currentY = endY;
    }

    /**
     * The first argument sets startY, the second the start angle, and the third is added to it for
     * endAngle, mod 360. For example, (0, 270, 180) gives endAngle 90. The current point becomes
     * (0, startY).
     */
    public final void reset(float pStartX, float pStartY, float pStartAngle) {
        startY = pStartX;
        currentX = 0.0f;
        currentY = startY;

        this.startAngle = pStartY;
        endAngle = (pStartY + pStartAngle) % 360.0f;

        lines.clear();
        operations.clear();
    }
}
