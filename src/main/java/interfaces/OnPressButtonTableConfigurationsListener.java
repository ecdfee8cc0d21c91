package interfaces;

/**
 * Configurations table button press, passing the application id and the row.
 */
public interface OnPressButtonTableConfigurationsListener {
	void editApplication(int id, int row);
}
