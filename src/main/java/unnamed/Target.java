/*
 * Plain holder for a game object, a byte type and x, y.
 */
package unnamed;

public final class Target {

    public GameObject target;
    public byte type;
    public int x;
    public int y;
}
