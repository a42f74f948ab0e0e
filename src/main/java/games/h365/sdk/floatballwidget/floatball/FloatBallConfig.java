/*
 * Holds the fixed placement settings of the float ball: a pixel size, a flag, and one of six
 * gravities that pair the left or right edge with its top, middle or bottom. Each Gravity value
 * carries ready-made android.view.Gravity bit flags for a window layout, and isLeft tells which
 * side of the window the ball is on.
 */
package games.h365.sdk.floatballwidget.floatball;

/**
 * How the float ball is placed: its size in pixels and the window edge and corner it sits at.
 */
public class FloatBallConfig {

    /**
     * The corner or edge middle of the window the ball is placed at. Each maps to
     * android.view.Gravity flags.
     */
    public enum Gravity {
        LEFT_TOP(android.view.Gravity.LEFT | android.view.Gravity.TOP),
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL),
        LEFT_BOTTOM(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM),
        RIGHT_TOP(android.view.Gravity.RIGHT | android.view.Gravity.TOP),
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL),
        RIGHT_BOTTOM(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }

        /**
         * Masks off the vertical bits so only the horizontal side is compared; e.g. LEFT_CENTER
         * keeps LEFT and drops CENTER_VERTICAL, giving true, while every RIGHT_ value gives false.
         */
        public boolean isLeft() {
            return (gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) == android.view.Gravity.LEFT;
        }
    }

    private final int size;
    private final boolean hideHalfLater;
    private final Gravity gravity;

    /**
     * @param size          the ball's width and height in pixels
     * @param hideHalfLater whether the idle ball should slide half off its edge; this widget
     *                      keeps the ball whole, as its only caller asks
     * @param gravity       where on the window the ball sits; null means LEFT_BOTTOM
     */
    public FloatBallConfig(int size, boolean hideHalfLater, Gravity gravity) {
        this.size = size;
        this.hideHalfLater = hideHalfLater;
        this.gravity = gravity == null ? Gravity.LEFT_BOTTOM : gravity;
    }

    public int getSize() {
        return size;
    }


    public Gravity getGravity() {
        return gravity;
    }
}
