package utils;

import commons.Constants;
import commons.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Utility class for dealing with Tweets displayed in the table on the Monitoring page
 *
 */
public abstract class TableTweetsUtils {

	/**
	 * Walks the indices from last to first. With ascending indices, removing a row then never
	 * shifts a row that has not been read yet.
	 */
	public static void deleteSelectedTweets(int[] data, JTable table) {

		StringBuilder sb = new StringBuilder("DELETE FROM tweets_schema.tweets WHERE");
		List<String> ids = new ArrayList<>();
		
		for (int i = data.length-1; i >= 0; i--) {
			if (i == data.length-1) {
				//first for
				sb.append(" id = ?");
			} else {
				sb.append(" OR id = ?");					
			}
			// Each id is added in the same pass as its "?", so the placeholder count always equals
			// the number of ids.
			ids.add(table.getValueAt(data[i], 0).toString());
			//Remove the row from screen
			((DefaultTableModel)table.getModel()).removeRow(data[i]);
		}

		// The rows are already gone from the screen here, whether or not the delete below
		// succeeds.
		Connection conn = Database.connect();
		if (conn != null) {
			try {
				PreparedStatement pstmtDeleteSelectedTweets = conn.prepareStatement(sb.toString());
				//Ids are bound untyped so the server infers the column type
				for (int j = 0; j < ids.size(); j++) {
					pstmtDeleteSelectedTweets.setObject(j + 1, ids.get(j), Types.OTHER);
				}
				pstmtDeleteSelectedTweets.execute();
			} catch (SQLException e) {
				DialogUtils.showErrorDialog("Some Error occurred while trying to delete the selected tweets \n\n" + e.getMessage());
				e.printStackTrace();	
			}
		}
	}

	/**
	 * Delete all the tweets from that crawler from the database, and clear the screen
	 * @param table
	 * @param crawlerId
	 */
	public static void deleteAllTweetsFromTable(JTable table, int crawlerId) {
		//DB Call #1
		Connection conn = Database.connect();
		if (conn != null) {
			try {
				PreparedStatement pstmtDeleteAllTweets = conn.prepareStatement(Constants.SQL_DELETE_ALL_TWEETS_BY_ID);
				pstmtDeleteAllTweets.setInt(1, crawlerId);
				pstmtDeleteAllTweets.execute();

			} catch (SQLException e) {
				DialogUtils.showErrorDialog("Some Error occurred while trying to delete all the Tweets from this Crawler \n\n" + e.getMessage());
				e.printStackTrace();	
			}
			// The table is cleared even when the delete threw. It is left as is only when no
			// connection was obtained.
			int rowCount = table.getRowCount();
			//Remove rows one by one from the end of table
			for (int i = rowCount - 1; i >= 0; i--) {
				((DefaultTableModel) table.getModel()).removeRow(i);
			}
		}
	}
	
}
