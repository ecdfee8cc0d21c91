/*
 * Keeps one static JDBC connection shared by every caller, opened lazily from the stored
 * credentials and closed on request. The test methods open a separate connection and close it
 * straight away. testConnectionAndCreateDatabase instead reuses the shared field: it checks for
 * tweets_schema, creates it when missing, then closes the connection, so the next connect opens a
 * fresh one. SQL errors are shown in a dialog and reported through the return value rather than
 * thrown.
 */
package commons;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import utils.DatabaseCredentialsUtils;
import utils.DialogUtils;
import utils.StringUtils;

public abstract class Database {
	/**
	 * Shared by connect, disconnect and the schema helpers; the schema helpers read it without
	 * opening it themselves.
	 */
	static Connection conn = null;

	public static Connection connect() {

		try {
			// A closed connection is replaced as well as a missing one, so calling connect after
			// disconnect works.
			if (conn == null || conn.isClosed()) {
				conn = DriverManager.getConnection(StringUtils.treatPath(DatabaseCredentialsUtils.getPath()), DatabaseCredentialsUtils.getUsername(), DatabaseCredentialsUtils.getPassword());
			}

		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to connect with DB\n\n" + e.getMessage());
			e.printStackTrace();
		}

		// If opening fails, this returns the previous value: null if no connection was ever
		// opened.
		return conn;

	}

	public static void disconnect() {

		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}

		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to disconnect with DB\n\n" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Uses the given credentials rather than the stored ones and leaves the shared connection
	 * untouched.
	 */
	public static boolean testConnection(String path, String username, String password) {
		try {

			Connection testConn = DriverManager.getConnection(StringUtils.treatPath(path), username, password);
			testConn.close();
			return true;
		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to connect with DB\n\n" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public static boolean testConnectionAndCreateDatabase(String path, String username, String password) {
		try {

			// Overwrites the shared connection, which checkIfSchemaExists and createSchema then
			// use; it is closed before returning.
			conn = DriverManager.getConnection(StringUtils.treatPath(path), username, password);

			if (checkIfSchemaExists()) {
				DialogUtils.showInformationDialog("Connection with Database: OK!\n\nCheck if Schema exists: True!");
			} else {
				DialogUtils.showInformationDialog("Connection with Postgresql: OK!\n\nCheck if Schema exists: False, will try to create the Schema!");
				createSchema(username);
			}

			conn.close();
			return true;
		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to connect with DB\n\n" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	private static boolean checkIfSchemaExists() {
		if (conn != null) {
			try {
				PreparedStatement pstmtCheckSchemaExists = conn.prepareStatement(Constants.SQL_COUNT_SCHEMAS);
				ResultSet rs = pstmtCheckSchemaExists.executeQuery();
				// COUNT always yields exactly one row, and PostgreSQL names its column count.
				rs.next();
				if (rs.getInt("count") > 0) {
					return true;
				}
			} catch (SQLException e) {
				DialogUtils.showErrorDialog("Some Error occurred while trying to connect with DB to check schema\n\n" + e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private static boolean createSchema(String username) {
		try {
			PreparedStatement pstmtCreateDatabase = conn.prepareStatement(Constants.SQL_CREATE_SCHEMA);
			// The whole multi-statement script runs in one call; the re-check afterwards decides
			// which message is shown.
			pstmtCreateDatabase.executeUpdate();

			if (checkIfSchemaExists()) {
				DialogUtils.showInformationDialog("Schema created sucessfully!");
			} else {
				DialogUtils.showInformationDialog("Schema could not be created!\n");
			}
			return false;

		} catch (SQLException e) {
			DialogUtils.showInformationDialog("Schema could not be created!\nError Message:\n\n" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	public static boolean testConnection() {
		try {

			Connection testConn = DriverManager.getConnection(StringUtils.treatPath(DatabaseCredentialsUtils.getPath()), DatabaseCredentialsUtils.getUsername(), DatabaseCredentialsUtils.getPassword());
			testConn.close();
			return true;
		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to connect with DB\n\n" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public static void showDBDataMissingMessage() {

		String text = "It looks like you have not configured the connection data with the DB yet.\r\n"
				+ "On the screen that will appear, click 'Settings', go to the second tab and enter the information.";
		DialogUtils.showInformationDialog(text);
	}

}
