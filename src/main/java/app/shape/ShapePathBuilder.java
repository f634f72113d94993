/*
 * Builds an outline Path for a rectangle from four corner pieces and the four straight edges
 * between them, and can record the shadow operations for each piece. buildPath first lets every
 * corner treatment fill its ShapePath and places it with a translate-and-rotate matrix. It then
 * walks the corners clockwise from top-right, appending each corner and the edge that leads to the
 * next one. Edges that run into a neighbouring corner are collected in edgeResultPath and unioned
 * into the output at the end. All fields are scratch state reused on every call, so one builder
 * serves one build at a time.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

public final class ShapePathBuilder {

    /**
     * Indexed by corner: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left; the edge of
     * corner i ends at corner (i + 1) % 4.
     */
    public final ShapePath[] cornerPaths = new ShapePath[4];
    public final Matrix[] cornerMatrices = new Matrix[4];
    public final Matrix[] edgeMatrices = new Matrix[4];

    public final PointF tempPoint = new PointF();

    /**
     * Holds edges that meet a corner as separate contours; buildPath rewinds it on entry and
     * unions it into the output at the end.
     */
    public final Path edgeResultPath = new Path();
    public final Path rectPath = new Path();

    public final ShapePath edgePath = new ShapePath();

    public final float[] tmpPoints = new float[2];
    public final float[] tmpPoints2 = new float[2];

    public final Path tempPath = new Path();
    public final Path intersectPath = new Path();

    public final boolean clipEnabled = true;

    public ShapePathBuilder() {
        for (int i = 0; i < 4; ++i) {
            cornerPaths[i] = new ShapePath(); // the 4 corner paths of the shape
            cornerMatrices[i] = new Matrix(); // places each corner path
            edgeMatrices[i] = new Matrix(); // places each edge path
        }
    }

    public final void buildPath(ShapeAppearance pExpandedShapeAppearance, float pAlpha, RectF pBounds, androidx.room.r_2 pShadowHolder, Path pPath) {

        pPath.rewind();

        final Path edgeResultPath = this.edgeResultPath;
        edgeResultPath.rewind();

        final Path rectPath = this.rectPath;
        rectPath.rewind();
        rectPath.addRect(pBounds, Path.Direction.CW);

        final ShapeAppearance shapeAppearance = pExpandedShapeAppearance;

        // All four corners must be set up before anything is appended, because the edge after
        // corner 3 reads corner 0's path and matrix.
        for (int corner = 0; corner < 4; ++corner) {
            setEdgeCornerPathAndMatrix(shapeAppearance, pAlpha, pBounds, corner);

        }

        for (int index = 0; index < 4; ++index) {
            appendCornerPath(pPath, index, pShadowHolder);
            appendEdgePath(index, pPath, pShadowHolder, pBounds);
        }

        pPath.close();

        edgeResultPath.close();

        // edgeResultPath only gains contours in appendEdgePath's clipped branch, so the union runs
        // only when at least one edge met a corner.
        if (!edgeResultPath.isEmpty()) {
            pPath.op(edgeResultPath, Path.Op.UNION);
        }
    }

    // Returns true if the provided path overlaps the corner path at the given index.
    public final boolean hasVisibleIntersection(final Path pEdgePath, final int pIndex) {
        final Path intersectPath = this.intersectPath;

        // intersectPath is a shared scratch path, cleared and refilled with corner pIndex as
        // placed by its matrix.
        intersectPath.reset();

        cornerPaths[pIndex].applyToPath(cornerMatrices[pIndex], intersectPath);

        // Find the area where the edge and corner paths intersect.
        final RectF rectF = new RectF();
        pEdgePath.computeBounds(rectF, true);
        intersectPath.computeBounds(rectF, true);

        // INTERSECT replaces pEdgePath with the overlap, so the caller's path is changed by this
        // check; the result is true whenever the overlap's bounds have positive width and height.
        pEdgePath.op(intersectPath, Path.Op.INTERSECT);
        pEdgePath.computeBounds(rectF, true);

        return !rectF.isEmpty() || ((rectF.width() > 1.0f) && (rectF.height() > 1.0f));
    }

    private void setEdgeCornerPathAndMatrix(final ShapeAppearance pShapeAppearance, final float pAlpha, final RectF pBounds, final int pIndex) {
        // each corner can have a different corner treatment
        final io.ktor.utils.io.o_2 cornerTreatment;

        // Indices 1 to 3 pick their corner explicitly; 0 and any other value fall to the top-right
        // corner.
        switch (pIndex) {
            case 1:
                cornerTreatment = pShapeAppearance.bottomRightCorner;
                break;
            case 2:
                cornerTreatment = pShapeAppearance.bottomLeftCorner;
                break;
            case 3:
                cornerTreatment = pShapeAppearance.topLeftCorner;
                break;
            default:
                // case 0 :
                cornerTreatment = pShapeAppearance.topRightCorner;
        }

        // each corner can have a different size
        final n1.c_2 cornerSize;

        switch (pIndex) {
            case 1:
                cornerSize = pShapeAppearance.bottomRightCornerSize;
                break;
            case 2:
                cornerSize = pShapeAppearance.bottomLeftCornerSize;
                break;
            case 3:
                cornerSize = pShapeAppearance.topLeftCornerSize;
                break;
            default:
                // case 0 :
                cornerSize = pShapeAppearance.topRightCornerSize;
        }

        // Set the corner path for the index and the Matrix to transform it to the correct location.
        final ShapePath shapePath = cornerPaths[pIndex];
        cornerTreatment.g(

                // this is where the path is built
                shapePath, pAlpha, cornerSize.a(pBounds));

        // Find the location of the desired corner.
        final PointF tempPoint = this.tempPoint;
        {
            final float left, top;

            // The anchor is the bounds corner matching the index, e.g. index 1 with bounds (0, 0,
            // 100, 50) gives (100, 50).
            switch (pIndex) {
                case 1:
                    left = pBounds.right;
                    top = pBounds.bottom;
                    break;
                case 2:
                    left = pBounds.left;
                    top = pBounds.bottom;
                    break;
                case 3:
                    left = pBounds.left;
                    top = pBounds.top;
                    break;
                default:
                    left = pBounds.right;
                    top = pBounds.top;
            }
            tempPoint.set(left, top);

        }

        // Rotate the corner the correct amount, and translate to the correct location.
        final Matrix cornerMatrix = cornerMatrices[pIndex];
        final ShapePath cornerPath = shapePath;

        // Index 0 gets 90 degrees, 1 gets 180, 2 gets 270 and 3 gets 0. With y pointing down, 90
        // degrees turns local +x into +y, so corner 0's edge runs down the right side, corner 1's
        // leftward along the bottom, corner 2's up the left and corner 3's rightward along the
        // top.
        final float angle = ((1 + pIndex) % 4) * 90;
        cornerMatrix.reset();
        cornerMatrix.setTranslate(tempPoint.x, tempPoint.y);
        cornerMatrix.preRotate(angle);

        // The edge starts where the corner path ends.
        final Matrix edgeMatrix = edgeMatrices[pIndex];
        final float[] tmpPoints = this.tmpPoints;

        // The corner's end point, mapped to bounds coordinates, becomes the edge's origin, so each
        // edge starts exactly where its corner finishes.
        tmpPoints[0] = cornerPath.currentX;
        tmpPoints[1] = cornerPath.currentY;

        cornerMatrix.mapPoints(tmpPoints);
        edgeMatrix.reset();

        edgeMatrix.setTranslate(tmpPoints[0], tmpPoints[1]);
        edgeMatrix.preRotate(angle);
    }

    private void appendCornerPath(final Path pOutputpath, final int pCornerPathIndex, final androidx.room.r_2 pShadowHolder) {
        final Matrix cornerMatrix = cornerMatrices[pCornerPathIndex];

        final float[] tmpPoints = this.tmpPoints;
        {
            final ShapePath cornerPath = cornerPaths[pCornerPathIndex];

            tmpPoints[0] = 0F;
            tmpPoints[1] = cornerPath.startY;

            cornerMatrix.mapPoints(tmpPoints);

            // the cornerPath is placed inside pOutputpath
            if (pCornerPathIndex == 0) {
                pOutputpath.moveTo(tmpPoints[0], tmpPoints[1]);
            } else {
                pOutputpath.lineTo(tmpPoints[0], tmpPoints[1]);
            }
        }
        {
            final ShapePath cornerShapePath = cornerPaths[pCornerPathIndex];
            cornerShapePath.applyToPath(cornerMatrix, pOutputpath);
        }

        // bit pCornerPathIndex of shadowFlags is cleared, and setAngle adds a closing arc to
        // endAngle when the angles differ and the turn is at most 180 degrees.
        if (pShadowHolder != null) {
            final app.shape.ShapePath shapePath = cornerPaths[pCornerPathIndex];

            final BitSet bitset = ((app.shape.ShadowHolder) pShadowHolder.e).shadowFlags;
            bitset.set(pCornerPathIndex, false);
            shapePath.setAngle(shapePath.endAngle);

            // Matrix and operation list are copied because cornerMatrices and cornerPaths are
            // reset and refilled on the next build.
            Matrix transformation = new Matrix(cornerMatrix);
            ArrayList operations = new ArrayList(shapePath.operations);
            app.shape.ShapePathGroup shapePathGroup = new app.shape.ShapePathGroup(operations, transformation);

            final ShadowHolder shadowHolder = (app.shape.ShadowHolder) pShadowHolder.e;

            shadowHolder.cornerShadowOperations[pCornerPathIndex] = shapePathGroup;
        }
    }

    private void appendEdgePath(final int index, final Path pOutputPath, final androidx.room.r_2 pShadowHolderRef, final RectF pBounds) {

        final int nextIndex = (index + 1) % 4;

        final float[] tmpPoints = this.tmpPoints;
        {
            final ShapePath cornerPath = cornerPaths[index];

            tmpPoints[0] = cornerPath.currentX;
            tmpPoints[1] = cornerPath.currentY;

            cornerMatrices[index].mapPoints(tmpPoints);
        }

        final float[] tmpPoints2 = this.tmpPoints2;
        {
            final ShapePath cornerPath = cornerPaths[nextIndex];

            tmpPoints2[0] = 0F;
            tmpPoints2[1] = cornerPath.startY;

            cornerMatrices[nextIndex].mapPoints(tmpPoints2);
        }

        // Distance from this corner's end to the next corner's start, less 0.001 and never below
        // 0; e.g. ends at (100, 10) and (100, 40) give 29.999.
        final float edgeLength = Math.max((float) Math.hypot(tmpPoints[0] - tmpPoints2[0], tmpPoints[1] - tmpPoints2[1]) - 0.001F, 0.0F);

        {
            final ShapePath cornerPath = cornerPaths[index];

            tmpPoints[0] = cornerPath.currentX;
            tmpPoints[1] = cornerPath.currentY;

            cornerMatrices[index].mapPoints(tmpPoints);
        }

        if ((index != 1) && (index != 3)) {
            Math.abs(pBounds.centerY() - tmpPoints[1]);
        } else {
            Math.abs(pBounds.centerX() - tmpPoints[0]);
        }

        {
            final ShapePath edgeShapePath = edgePath;
            // reset(0, 270, 0) starts edgePath at local (0, 0) with start and end angle 270, and
            // lineTo adds one straight run along local x that edgeMatrices[index] turns and
            // places.
            edgeShapePath.reset(0.0F, 270.0F, 0.0F);
            edgeShapePath.lineTo(edgeLength, 0.0F);
        }

        final Path path = tempPath;
        path.reset();
        edgePath.applyToPath(edgeMatrices[index], path);

        // hasVisibleIntersection overwrites path with an overlap, so both branches rebuild the
        // edge from edgePath instead of reusing path. A clipped edge becomes its own contour in
        // edgeResultPath, opened with a moveTo at the edge's origin; otherwise the edge continues
        // the output contour from the corner's end.
        if (clipEnabled && (hasVisibleIntersection(path, index) || hasVisibleIntersection(path, nextIndex))) {
            // Keep only the part of the edge path that lies outside the rect.
            path.op(path, rectPath, Path.Op.DIFFERENCE);

            {
                final ShapePath cornerPath = edgePath;

                tmpPoints[0] = 0F;
                tmpPoints[1] = cornerPath.startY;

                edgeMatrices[index].mapPoints(tmpPoints);
            }

            final Path edgeResultPath = this.edgeResultPath;
            edgeResultPath.moveTo(tmpPoints[0], tmpPoints[1]);
            edgePath.applyToPath(edgeMatrices[index], edgeResultPath);

        } else {
            edgePath.applyToPath(edgeMatrices[index], pOutputPath);
        }

        if (pShadowHolderRef != null) {
            final app.shape.ShapePath shapePath = edgePath;

            final BitSet bitset = ((app.shape.ShadowHolder) pShadowHolderRef.e).shadowFlags;
            // Edge shadows use bits 4 to 7 of shadowFlags, after the corner bits 0 to 3.
            bitset.set(index + 4, false);
            shapePath.setAngle(shapePath.endAngle);

            // The copies matter here too: edgePath is reset for the very next edge, so without
            // them every group would share one list.
            Matrix transformation = new Matrix(edgeMatrices[index]);
            ArrayList operations = new ArrayList(shapePath.operations);
            app.shape.ShapePathGroup shapePathGroup = new app.shape.ShapePathGroup(operations, transformation);

            final ShadowHolder shadowHolder = (app.shape.ShadowHolder) pShadowHolderRef.e;

            shadowHolder.edgeShadowOperations[index] = shapePathGroup;
        }
    }

}
