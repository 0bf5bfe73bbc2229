package unnamed;

public interface ActionCallback {

	/**
	 * Gets the widget's callback arguments in the order B, A, C, and whether it is now selected.
	 */
	void handle(Widget view, int callbackB, int callbackA, int callbackC, boolean selected);

}
