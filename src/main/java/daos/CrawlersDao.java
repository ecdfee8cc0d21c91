/*
 * Static data-access helpers for crawler records, each opening a connection through
 * Database.connect and skipping database work when it returns null. getCrawlers builds each
 * Crawler together with its Application from one joined row. deleteCrawler removes the crawler's
 * tweets before the crawler itself, after the user confirms. saveCrawlerOnDB inserts and returns
 * the generated id, and updateCrawlerOnDB rewrites an existing row. SQL errors are shown in an
 * error dialog and printed rather than thrown.
 */
package daos;

import commons.Constants;
import commons.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import models.Application;
import models.Crawler;

import utils.DialogUtils;

public abstract class CrawlersDao {

    public static List<Crawler> getCrawlers() {
        List<Crawler> crawlers = new ArrayList<>();
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtSelectCrawlers = conn.prepareStatement(Constants.SQL_SELECT_ALL_CRAWLERS_WITH_APPLICATIONS_ID);

                ResultSet results = pstmtSelectCrawlers.executeQuery();

                while (results.next()) {
                    // Application fields are read by position while crawler fields are read by
                    // name, so the query must keep the application's id, name, consumer key,
                    // consumer secret, access token and access token secret in columns 8 to 13.
                    // The six-argument constructor is used, so no crawler count is set.
                    Application application = new Application(
                            results.getInt(8), results.getString(9),
                            results.getString(10), results.getString(11),
                            results.getString(12), results.getString(13)
                    );

                    crawlers.add(
                            new Crawler(
                                    results.getInt("id"), results.getString("name"), results.getString("track"),
                                    results.getString("languages"), results.getString("follow"), results.getString("locations"),
                                    application
                            )
                    );
                }
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get the Crawlers\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return crawlers;
    }

    /**
     * The user confirms before the connection is opened. Cancelling does no database work and
     * returns false.
     */
    public static boolean deleteCrawler(int crawlerId) {
        if (DialogUtils.showConfirmationDialog("Are you sure you want to delete this crawler?\nAll the tweets will be deleted too")) {
            Connection conn = Database.connect();

            if (conn != null) {
                try {
                    // Tweets are deleted first so that no tweet row still refers to the crawler
                    // when the crawler row is removed.
                    PreparedStatement pstmtDeleteTweets = conn.prepareStatement(Constants.SQL_DELETE_TWEETS_BY_CRAWLER_ID);

                    pstmtDeleteTweets.setInt(1, crawlerId);
                    pstmtDeleteTweets.execute();

                    PreparedStatement pstmtDeleteCrawler = conn.prepareStatement(Constants.SQL_DELETE_CRAWLER_BY_ID);

                    pstmtDeleteCrawler.setInt(1, crawlerId);
                    pstmtDeleteCrawler.execute();
                } catch (SQLException e) {
                    DialogUtils.showErrorDialog("Some Error occurred while trying to delete the Crawlers\n\n" + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Returns true whenever the user confirmed, including when the connection was null or
            // an SQLException was caught and shown.
            return true;
        }
        return false;
    }

    /**
     * This method always inserts. crawlerId is only returned as-is when the connection is null or
     * the insert fails, for example 0 in and 0 out with no connection. application must be
     * non-null because its id is read before execution.
     */
    public static int saveCrawlerOnDB(String track, String follow, String locations, String name, String languages, Application application, int crawlerId) {
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtInsertCrawler = conn.prepareStatement(Constants.SQL_INSERT_CRAWLER, Statement.RETURN_GENERATED_KEYS);

                // Placeholder order is track, follow, locations, name, languages, application id,
                // which differs from the order of the method's parameters.
                pstmtInsertCrawler.setString(1, track);
                pstmtInsertCrawler.setString(2, follow);
                pstmtInsertCrawler.setString(3, locations);
                pstmtInsertCrawler.setString(4, name);
                pstmtInsertCrawler.setString(5, languages);
                pstmtInsertCrawler.setInt(6, application.getId());

                pstmtInsertCrawler.executeUpdate();

                ResultSet tableKeys = pstmtInsertCrawler.getGeneratedKeys();
                tableKeys.next();

                return tableKeys.getInt(1);
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to save the Crawler\n\n" + e.getMessage());
                e.printStackTrace();
                return crawlerId;
            }
        } else {
            return crawlerId;
        }
    }

    /**
     * Nothing tells the caller whether the update succeeded; a failure only shows the error
     * dialog. Here name comes first among the arguments but binds to placeholder four, and
     * crawlerId binds to placeholder seven.
     */
    public static void updateCrawlerOnDB(String name, String track, String follow, String locations, String languages, Application application, int crawlerId) {
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtUpdateCrawler = conn.prepareStatement(Constants.SQL_UPDATE_CRAWLER);

                pstmtUpdateCrawler.setString(1, track);
                pstmtUpdateCrawler.setString(2, follow);
                pstmtUpdateCrawler.setString(3, locations);
                pstmtUpdateCrawler.setString(4, name);
                pstmtUpdateCrawler.setString(5, languages);
                pstmtUpdateCrawler.setInt(6, application.getId());
                pstmtUpdateCrawler.setInt(7, crawlerId);

                pstmtUpdateCrawler.executeUpdate();
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to save the update of the Crawler\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
