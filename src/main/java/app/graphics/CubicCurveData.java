/*
 * One cubic curve segment: two control points and the end vertex, each as a PointF.
 */
package app.graphics;

import android.graphics.PointF;

public final class CubicCurveData {
    public final PointF controlPoint1;
    public final PointF controlPoint2;
    public final PointF vertex;

    /**
     * Starts all three points at (0,0), each in its own PointF object.
     */
    public CubicCurveData() {
        controlPoint1 = new PointF();
        controlPoint2 = new PointF();
        vertex = new PointF();
    }

    public CubicCurveData(final PointF controlPoint1, final PointF controlPoint2, final PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }

    @Override
    public final String toString() {
        // Formats with the default locale, so the decimal separator can be a comma; the output
        // lists the vertex first, then the control points.
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", vertex.x,  vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
    }
}
