/*
 * Static data-access helpers for application records, each opening its own connection through
 * Database.connect and skipping all database work when that returns null. The read methods turn
 * result rows into Application objects or a name-to-id map. The write methods report back through
 * Swing: a deletion removes a row from the caller's table model, and a save hands the stored
 * Application to an OnNewOrEditApplicationListener. A deletion is refused while the crawler count
 * for the application is above zero, and otherwise goes ahead only after the user confirms. Every
 * SQLException is shown in an error dialog and printed rather than thrown, so the readers return
 * an empty collection or null instead.
 */
package daos;

import commons.Constants;
import commons.Database;

import interfaces.OnNewOrEditApplicationListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import models.Application;

import utils.DialogUtils;

/**
 * Declared abstract and holding only static methods, so every method is called on the class
 * itself.
 */
public abstract class ApplicationsDao {

    /**
     * The table and row are only touched after a successful delete, so a refused, cancelled or
     * failed deletion leaves the displayed row in place.
     */
    public static void deleteApplication(int applicationId, JTable table, int row) {
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtCountCrawlersByApplication = conn.prepareStatement(Constants.SQL_COUNT_CRAWLERS_BY_APPLICATION_ID);

                pstmtCountCrawlersByApplication.setInt(1, applicationId);
                ResultSet result = pstmtCountCrawlersByApplication.executeQuery();

                // The result of next() is not checked, so the count query must return exactly one
                // row with a column labelled count; with no row, getInt throws and the error
                // dialog is shown.
                result.next();

                int contCrawlers = result.getInt("count");

                // For example, a count of 2 only shows the information dialog and deletes nothing,
                // while a count of 0 asks for confirmation and then deletes.
                if (contCrawlers > 0) {
                    DialogUtils.showInformationDialog("There is one or more crawlers using this application\nYou should change them first");
                } else {
                    if (DialogUtils.showConfirmationDialog("Are you sure you want to delete this Application?")) {
                        PreparedStatement pstmtDeleteApplication = conn.prepareStatement(Constants.SQL_DELETE_APPLICATION_BY_ID);

                        pstmtDeleteApplication.setInt(1, applicationId);
                        // The table's model must be a DefaultTableModel and row must be a model
                        // index; a ClassCastException from the cast is not an SQLException and is
                        // not caught here.
                        pstmtDeleteApplication.execute();

                        ((DefaultTableModel)table.getModel()).removeRow(row);
                    }
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to delete the application\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A null myApplication means insert and anything else means update of that application's id.
     * myListener must be non-null in both branches, and myRow is only passed on in the update
     * branch.
     */
    public static void saveApplication(
            String name, String consumerKey, String consumerSecret, String accessToken,
            String accessTokenSecret, Application myApplication, OnNewOrEditApplicationListener myListener, int myRow
    ) {
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtInsertOrUpdateApplication;

                if (myApplication == null) {
                    // Generated keys are requested only here because only the insert branch reads
                    // them afterwards.
                    pstmtInsertOrUpdateApplication = conn.prepareStatement(Constants.SQL_INSERT_APPLICATION, Statement.RETURN_GENERATED_KEYS);
                } else {
                    pstmtInsertOrUpdateApplication = conn.prepareStatement(Constants.SQL_UPDATE_APPLICATION);
                    // The update statement's sixth placeholder holds the id, while placeholders
                    // one to five are shared with the insert in the order name, consumer key,
                    // consumer secret, access token, access token secret. Setting index 6 first is
                    // allowed because JDBC parameters may be bound in any order before execution.
                    pstmtInsertOrUpdateApplication.setInt(6, myApplication.getId());
                }

                pstmtInsertOrUpdateApplication.setString(1, name);
                pstmtInsertOrUpdateApplication.setString(2, consumerKey);
                pstmtInsertOrUpdateApplication.setString(3, consumerSecret);
                pstmtInsertOrUpdateApplication.setString(4, accessToken);
                pstmtInsertOrUpdateApplication.setString(5, accessTokenSecret);

                pstmtInsertOrUpdateApplication.executeUpdate();

                if (myApplication == null) {
                    ResultSet tableKeys = pstmtInsertOrUpdateApplication.getGeneratedKeys();
                    // The first generated key column becomes the new id, and the listener receives
                    // a fresh Application built from the arguments, not a row read back from the
                    // database.
                    tableKeys.next();

                    myListener.newApplicationCreated(
                            new Application(tableKeys.getInt(1), name, consumerKey, consumerSecret, accessToken, accessTokenSecret)
                    );
                } else {
                    // The dialog has already copied the new values into myApplication, so the
                    // listener receives it as stored, together with the table row to refresh.
                    myListener.applicationUpdated(myApplication, myRow);
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to save the Application\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no row matches, when the connection is null, or after an SQL error. If
     * several rows matched, the loop would keep only the last one.
     */
    public static Application getApplication(int id) {
        Connection conn = Database.connect();
        Application application = null;

        if (conn != null) {
            try {
                PreparedStatement pstmtSelectApplication = conn.prepareStatement(Constants.SQL_SELECT_APPLICATION_BY_ID);
                pstmtSelectApplication.setInt(1, id);
                ResultSet results = pstmtSelectApplication.executeQuery();

                while (results.next()) {
                    application = new Application(
                            results.getInt("id"), results.getString("name"),
                            results.getString("consumer_key"), results.getString("consumer_secret"),
                            results.getString("access_token"), results.getString("access_token_secret")
                    );
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get the Application\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return application;
    }

    public static List<Application> getApplications() {
        List<Application> applications = new ArrayList<>();
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                // Each row's seventh constructor argument comes from the column labelled coalesce,
                // so the query must keep that label; an empty table gives an empty list, never
                // null.
                PreparedStatement pstmtSelectAllApplications = conn.prepareStatement(Constants.SQL_SELECT_ALL_APPLICATIONS_WITH_CRAWLERS_COUNT);

                ResultSet results = pstmtSelectAllApplications.executeQuery();

                while (results.next()) {
                    applications.add(
                        new Application(
                                results.getInt("id"), results.getString("name"),
                                results.getString("consumer_key"), results.getString("consumer_secret"),
                                results.getString("access_token"), results.getString("access_token_secret"),
                                results.getInt("coalesce")
                        )
                    );
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get all Applications\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return applications;
    }

    public static Map<String, Integer> getApplicationsWithFields() {
        Connection conn = Database.connect();
        Map<String, Integer> applications = new HashMap<>();

        if (conn != null) {
            try {
                // Only the name and id columns are read from each row.
                PreparedStatement pstmtSelectApplications = conn.prepareStatement(Constants.SQL_SELECT_ALL_APPLICATIONS_FIELDS1);
                ResultSet results = pstmtSelectApplications.executeQuery();

                while (results.next()) {
                    // Names are map keys, so if two rows share a name the later row's id
                    // overwrites the earlier one; HashMap keeps no row order either.
                    applications.put(results.getString("name"), results.getInt("id"));
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get the Applications\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return applications;
    }
}
