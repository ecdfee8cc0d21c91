package interfaces;

/**
 * Configurations table button press, passing the row and an id.
 */
public interface OnPressButtonTableConfigurationsListener {
	void editApplication(int row, int id);
}
