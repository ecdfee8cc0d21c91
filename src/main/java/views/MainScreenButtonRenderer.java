package views;

import daos.CrawlersDao;

import interfaces.OnPressButtonTableMainScreenListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Buttons of the main screen's crawler table: Export (column 2), See Infos (3), Start/Pause (4)
 * and Delete (5).
 */
public class MainScreenButtonRenderer extends ButtonColumnRenderer {

	private static final long serialVersionUID = 1L;
	private OnPressButtonTableMainScreenListener listener;

	public MainScreenButtonRenderer(JTable table, int column, OnPressButtonTableMainScreenListener listener) {
		super(table, column);
		this.listener = listener;
	}

	@Override
	protected void pressed(int crawlerId, int row) {
		if (column == 2) {
			listener.exportCrawlerTweets(crawlerId);
		} else if (column == 3) {
			listener.seeCrawlerTweets(crawlerId);
		} else if (column == 4) {
			// The label is the action offered, so it toggles after each press.
			if ("Start".equals(table.getValueAt(row, 4))) {
				listener.startCrawler(crawlerId);
				table.setValueAt("Pause", row, 4);
			} else if ("Pause".equals(table.getValueAt(row, 4))) {
				listener.stopCrawler(crawlerId);
				table.setValueAt("Start", row, 4);
			}
		} else if (column == 5) {
			// The crawler is stopped before the question; a No starts it again if it was running.
			listener.stopCrawler(crawlerId);
			if (CrawlersDao.deleteCrawler(crawlerId)) {
				((DefaultTableModel) table.getModel()).removeRow(row);
			} else if ("Pause".equals(table.getValueAt(row, 4))) {
				listener.startCrawler(crawlerId);
			}
		}
	}
}
