package unnamed;

/**
 * Level-related constant tables.
 */
public interface LevelConfig {

    /**
     * Parallel tables; prices has one entry per index, while unlockLevels has one more entry.
     */
    int[] indices = {0, 1, 2, 3, 4, 5, 6};
    int[] prices = new int[]{15, 25, 20, 20, 20, 30, 35};
    int[] unlockLevels = new int[]{1, 5, 7, 10, 12, 14, 17, 20};
}
