/*
 * Chooses the action for a pressed button by the column this renderer was built for. Column 3
 * passes the id and row to the listener for editing, and column 4 deletes through the DAO, which
 * is also given the table and row.
 */
package views;

import daos.ApplicationsDao;

import interfaces.OnPressButtonTableConfigurationsListener;

import javax.swing.JTable;

/**
 * Buttons of the Settings window's applications table: Edit (column 3) and Delete (4).
 */
public class ConfigurationsButtonRenderer extends ButtonColumnRenderer {

	private static final long serialVersionUID = 1L;
	private OnPressButtonTableConfigurationsListener listener;

	public ConfigurationsButtonRenderer(JTable table, int column, OnPressButtonTableConfigurationsListener listener) {
		super(table, column);
		this.listener = listener;
	}

	/**
	 * A renderer built for any other column does nothing when pressed.
	 */
	@Override
	protected void pressed(int applicationId, int row) {
		if (column == 3) {
			listener.editApplication(applicationId, row);
		} else if (column == 4) {
			ApplicationsDao.deleteApplication(applicationId, table, row);
		}
	}
}
