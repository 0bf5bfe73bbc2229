package unnamed;

public interface ActionCallback {

	/**
	 * fromPointer separates pointer input from key input.
	 */
	void handle(Widget view, int actionId, int x, int y, boolean fromPointer);

}
