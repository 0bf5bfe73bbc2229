package unnamed;

/**
 * Sine and cosine tables by whole degree, 0 to 359, scaled by 1024.
 */
public final class Trig {

    public static final int[] sin = new int[360];
    public static final int[] cos = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            // Adding 0.5 before floor rounds to nearest, so sin[30] is 512 and sin[90] is 1024.
            sin[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
            cos[i] = (int) Math.floor(Math.cos(Math.toRadians(i)) * 1024 + 0.5);
        }
    }
}
