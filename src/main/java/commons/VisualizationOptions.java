/*
 * Viewing choices; each constant carries a string equal to its own name.
 */
package commons;

public enum VisualizationOptions {
	ALWAYS_ASK("ALWAYS_ASK"), OPEN_ALL("OPEN_ALL"), OPEN_FIRST_X("OPEN_FIRST_X"), OPEN_LAST_X("OPEN_LAST_X");

	
	/**
	 * Public and not final, so callers can reassign it.
	 */
	public String value;

	private VisualizationOptions(String value) {
		this.value = value;
	}

}
