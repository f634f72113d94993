/*
 * Bundles shadow operations with the matrix that places them, so one piece of an outline can be
 * drawn as a single ShapeOperation.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

import app.paint.ShadowPainter;

public final class ShapePathGroup extends ShapeOperation {

    public final ArrayList shapes;

    public final Matrix matrix;

    public ShapePathGroup(final ArrayList pShapes, final Matrix pMatrix) {
        super();
        shapes = pShapes;
        matrix = pMatrix;
    }

    @Override
    public final void draw(final Matrix pMatrix, final ShadowPainter pShadowPainter, final int pShadowElevation, final Canvas pCanvas) {
        // Each element is drawn with the matrix stored in this group, so placement comes from the
        // snapshot taken when the group was built.
        for (final ShapeOperation shape : (Iterable<ShapeOperation>) shapes) {
            shape.draw(matrix, pShadowPainter, pShadowElevation, pCanvas);
        }
    }

}
