package views;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Draws each cell of one table column as a button labelled with the cell's value. It is the
 * column's cell editor too, so a click on an editable cell presses the button and pressed gets
 * the id in column 0 and the row.
 */
public abstract class ButtonColumnRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

	private static final long serialVersionUID = 1L;
	protected JTable table;
	protected int column;
	private JButton renderButton = new JButton();
	private JButton editButton = new JButton();
	private Object editorValue;

	public ButtonColumnRenderer(JTable table, int column) {
		this.table = table;
		this.column = column;
		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getEditingRow();
				// Editing stops first, so the cell keeps its label and the row may be removed.
				fireEditingStopped();
				pressed((int) table.getValueAt(row, 0), row);
			}
		});
		table.getColumnModel().getColumn(column).setCellEditor(this);
	}

	protected abstract void pressed(int id, int row);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		renderButton.setText(value == null ? "" : value.toString());
		return renderButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editorValue = value;
		editButton.setText(value == null ? "" : value.toString());
		return editButton;
	}

	@Override
	public Object getCellEditorValue() {
		return editorValue;
	}
}
