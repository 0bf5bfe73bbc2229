package unnamed;

/**
 * One-element color tables.
 */
public interface ColorConstants {

    public static final int primary[] = {176};
    public static final int secondary[] = {208};

}
