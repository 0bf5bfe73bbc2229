/*
 * Constant two-row table pairing 0 with 128 and 1 with 256.
 */
package unnamed;

public class PairTable {
    public static final int[][] pairs = {
            {0, 128},
            {1, 256}
    };
}
