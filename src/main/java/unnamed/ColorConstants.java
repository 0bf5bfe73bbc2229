package unnamed;

/**
 * The screen sizes the art is made for, one width and one height.
 */
public interface ColorConstants {

    public static final int widths[] = {176};
    public static final int heights[] = {208};

}
