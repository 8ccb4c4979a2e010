package colors;

public final class ColorUtil {
    /**
     * Keeps the color's RGB and replaces its alpha with the given 0–255 value.
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
