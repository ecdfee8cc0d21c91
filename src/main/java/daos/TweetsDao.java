/*
 * Stores tweet rows for a crawler and reads them back. saveTweet writes one tweet through a
 * connection the caller supplies, so the caller can reuse one connection across many inserts,
 * while the readers each open their own through Database.connect. The count reader returns -1 on
 * failure. The two row readers return an open ResultSet, or null on failure, for the caller to
 * iterate. Errors show an error dialog and print the stack trace.
 */
package daos;

import commons.Constants;
import commons.Database;
import commons.OrderResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import utils.DialogUtils;

public abstract class TweetsDao {
    /**
     * date must be non-null. A null date throws before the insert and is not caught here. Returns
     * false when the insert failed.
     */
    public static boolean saveTweet(
            Connection conn, long id, String username, String tweetText, Date date, String place, String countryCode,
            double latitude, double longitude, String language, int retweetCount, int favoriteCount, String hashtags,
            String urls, String userMentions, int crawlerId
    ) {
        // The try-with-resources closes the statement after the insert, whether it succeeds or
        // fails, but leaves conn open for its caller.
        try (
            PreparedStatement pstmtTweet = conn.prepareStatement(Constants.SQL_INSERT_TWEET)) {

            pstmtTweet.setLong(1, id);
            pstmtTweet.setString(2, username);
            pstmtTweet.setString(3, tweetText);
            // A Timestamp keeps the time of day down to milliseconds, which java.sql.Date would
            // drop.
            pstmtTweet.setTimestamp(4, new Timestamp(date.getTime()));
            pstmtTweet.setString(5, place);
            pstmtTweet.setString(6, countryCode);
            pstmtTweet.setDouble(7, latitude);
            pstmtTweet.setDouble(8, longitude);
            pstmtTweet.setString(9, language);
            pstmtTweet.setInt(10, retweetCount);
            pstmtTweet.setInt(11, favoriteCount);
            pstmtTweet.setString(12, hashtags);
            pstmtTweet.setString(13, urls);
            pstmtTweet.setString(14, userMentions);
            pstmtTweet.setInt(15, crawlerId);

            pstmtTweet.executeUpdate();
            return true;
        } catch (SQLException e) {
            DialogUtils.showErrorDialog("Some Error occurred while trying to save the Tweet " + id + "  \n\n" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * -1 marks a null connection or an SQL error, so callers can tell failure apart from a real
     * count of 0.
     */
    public static int getTweetsByCrawlerCount(int crawlerId) {
        int count;
        Connection conn = Database.connect();

        if (conn != null) {
            try (
                PreparedStatement pstmtSelectTweetsFromCrawlerCount = conn.prepareStatement(Constants.SQL_COUNT_TWEETS_BY_CRAWLER_ID)) {

                pstmtSelectTweetsFromCrawlerCount.setInt(1, crawlerId);
                ResultSet result = pstmtSelectTweetsFromCrawlerCount.executeQuery();

                result.next();
                // The count must be read inside the try block, because closing the statement at
                // the end of the block also closes its ResultSet.
                count = result.getInt("count");
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get the count of Tweets from Crawler\n\n" + e.getMessage());
                e.printStackTrace();
                count = -1;
            }
        } else {
            count = -1;
        }
        return count;
    }

    public static ResultSet getAllTweetsFromCrawler(int crawlerId) {
        ResultSet totalTweetsFromCrawler = null;
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                // The statement is deliberately not closed here, since closing it would also close
                // the ResultSet that is returned.
                PreparedStatement pstmtSelectAllTweetsFromCrawler = conn.prepareStatement(Constants.SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID);

                pstmtSelectAllTweetsFromCrawler.setInt(1, crawlerId);
                totalTweetsFromCrawler = pstmtSelectAllTweetsFromCrawler.executeQuery();
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get all the Tweets from the Crawler\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return totalTweetsFromCrawler;
    }

    public static ResultSet getLimitedTweetsFromCrawler(int crawlerId, int limit, OrderResults order) {
        ResultSet tweetsFromCrawler = null;
        Connection conn = Database.connect();

        if (conn != null) {
            try {
                PreparedStatement pstmtSelectLimitedTweetsFromCrawler;
                // Any order other than ASCENDING, including null, selects the descending query.
                if (order == OrderResults.ASCENDING) {
                    pstmtSelectLimitedTweetsFromCrawler = conn.prepareStatement(Constants.SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID_LIMITED_ASC);
                } else {
                    pstmtSelectLimitedTweetsFromCrawler = conn.prepareStatement(Constants.SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID_LIMITED_DESC);
                }
                pstmtSelectLimitedTweetsFromCrawler.setInt(1, crawlerId);
                // For example, crawlerId 5 and limit 100 ask for at most 100 tweets of crawler 5
                // in the chosen order; the caller iterates the returned set, and a null return
                // means failure.
                pstmtSelectLimitedTweetsFromCrawler.setInt(2, limit);

                tweetsFromCrawler = pstmtSelectLimitedTweetsFromCrawler.executeQuery();
            } catch (SQLException e) {
                DialogUtils.showErrorDialog("Some Error occurred while trying to get the Tweets from the Crawler\n\n" + e.getMessage());
                e.printStackTrace();
            }
        }
        return tweetsFromCrawler;
    }
}
