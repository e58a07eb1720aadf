package dev.elrivo.client.ui;

/**
 * Pan-and-zoom mapping between the quest canvas and the screen. The authored quest {@code x}/{@code y}
 * coordinates are transformed by this rather than by baking scale into literal pixel sizes, so the
 * canvas reflows to any window size. Zoom is anchored at the cursor.
 */
public final class CanvasTransform {
    /** Horizontal screen offset of grid {@code x = 0}. */
    public double panX;
    /** Vertical screen offset of grid {@code y = 0}. */
    public double panY;
    /** Current zoom factor applied to authored grid units. */
    public double zoom = 1.0D;

    /**
     * Maps an authored grid {@code x} coordinate into the current pan-and-zoom screen space.
     *
     * @param x the authored grid x coordinate
     * @return the horizontal screen coordinate
     */
    public double screenX(double x) {
        return panX + x * zoom;
    }

    /**
     * Maps an authored grid {@code y} coordinate into the current pan-and-zoom screen space.
     *
     * @param y the authored grid y coordinate
     * @return the vertical screen coordinate
     */
    public double screenY(double y) {
        return panY + y * zoom;
    }

    /**
     * Adjusts zoom around an anchored screen position while preserving the grid coordinate under that position.
     *
     * @param anchorX the mouse-anchored screen x coordinate
     * @param anchorY the mouse-anchored screen y coordinate
     * @param factor  the requested multiplicative zoom change
     */
    public void zoomAt(double anchorX, double anchorY, double factor) {
        // The grid point under the anchor is read with the old zoom. Reading it after the zoom
        // changes would let the canvas slide under the cursor.
        double gx = (anchorX - panX) / zoom;
        double gy = (anchorY - panY) / zoom;
        // Zoom is clamped to 0.25..2.5. Pan is still recomputed at a limit, so the anchor stays
        // fixed. Example: zoom 1, panX 0, anchor 100, factor 2 gives gx 100, zoom 2 and panX -100,
        // and screenX(100) is still 100.
        zoom = Math.max(0.25D, Math.min(2.5D, zoom * factor));
        panX = anchorX - gx * zoom;
        panY = anchorY - gy * zoom;
    }
}
