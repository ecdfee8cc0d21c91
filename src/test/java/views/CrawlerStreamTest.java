/*
 * Drives the real windows end to end against a local Twitter stub server and the test database,
 * then checks what reaches the tables and the screen. Each test starts from reset(), so no
 * crawler, window or row survives from an earlier test. Most tests first wait until the stub
 * reports an open stream, because a tweet posted before the stream opens is never delivered. The
 * tests then poll with waitFor, because stored rows and window updates arrive later on other
 * threads.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static views.TestSupport.*;

import commons.CrawlerStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import models.Application;
import models.Crawler;

import org.junit.Before;
import org.junit.Test;

/** J5, J9, J10, J11 and J15, against the Twitter stand-in of stubs/. */
public class CrawlerStreamTest {

	/**
	 * The coordinates are given longitude first, so the later asserts expect -46.6 as longitude
	 * and -23.5 as latitude. The text carries one hashtag, one mention and one URL so that each
	 * lands in its own column.
	 */
	static final String FULL_TWEET = "{\"user\": \"bob\", \"text\": \"I love #Java, ask @crawler_owner https://example.com/x\", \"lang\": \"en\", "
			+ "\"coordinates\": [-46.6, -23.5], \"place\": {\"full_name\": \"Sao Paulo, Brazil\", \"country_code\": \"BR\"}, \"retweet_count\": 3, \"favorite_count\": 5}";

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Values are pasted into the JSON without escaping, so a text containing a quote would break
	 * the tweet.
	 */
	private static String tweet(String user, String text, String lang) {
		return "{\"user\": \"" + user + "\", \"text\": \"" + text + "\", \"lang\": \"" + lang + "\"}";
	}

	/**
	 * A query error counts as not stored, so waitFor can keep polling instead of failing on the
	 * first error.
	 */
	private static boolean stored(long id) {
		try {
			return queryValue("SELECT id FROM tweets_schema.tweets WHERE id = ?", id) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** A main window whose only crawler, on track "java", runs. */
	private DialogMainScreen runningCrawler(Application application) throws Exception {
		// Pressing column 4 while it shows Start starts the crawler. Waiting for one open stream
		// makes sure the tweets posted afterwards are delivered to it.
		storedCrawler("java crawler", "java", application);
		DialogMainScreen screen = mainScreen();
		pressCell(screen.tableCrawlers, 0, 4);
		waitForStreams(1);
		return screen;
	}

	private void setText(JTextField field, String text) throws Exception {
		// Swing components are changed on the event thread, as Swing requires.
		onEdt(() -> field.setText(text));
	}

	@Test
	public void addApplicationChecksFieldsAndKeysBeforeStoring() throws Exception {
		DialogConfigurations settings = onEdtGet(() -> new DialogConfigurations(mainScreen()));
		click(settings, "Add Application");
		DialogAddApplication add = window(DialogAddApplication.class);
		setText(field(add, "txtName"), "My App");

		// With only the name filled in, the first missing field reported is the Consumer Key.
		click(add, "Save");
		waitForMessage("Please insert the Consumer Key");
		setText(field(add, "txtConsumerKey"), "demo-consumer-key");
		setText(field(add, "txtConsumerSecret"), "demo-consumer-secret");
		setText(field(add, "txtAccessToken"), "demo-access-token");
		// The stub refuses this secret, so the credential check shows Twitter's own refusal text.
		setText(field(add, "txtAccessTokenSecret"), "wrong-secret");
		click(add, "Save");
		waitForMessage("Could not authenticate you.");
		// A refused key set stores no row and leaves the dialog open for correction.
		assertEquals(0, count("applications"));
		assertTrue(add.isShowing());

		setText(field(add, "txtAccessTokenSecret"), "demo-access-token-secret");
		click(add, "Save");
		// Selecting by the corrected secret proves the row was written with the keys that were
		// accepted.
		assertEquals("My App", queryValue("SELECT name FROM tweets_schema.applications WHERE access_token_secret = 'demo-access-token-secret'"));
		JTable table = field(settings, "tableApplications");
		assertEquals(1, table.getRowCount());
		assertEquals("My App", table.getValueAt(0, 1));
		assertFalse(add.isShowing());

		// Pressing Edit in row 0 reopens the same dialog, filled with the stored name.
		pressCell(table, 0, 3);
		assertEquals("My App", ((JTextField) field(window(DialogAddApplication.class), "txtName")).getText());
	}

	@Test
	public void addCrawlerStoresAndStartsItWithFollowAndLocations() throws Exception {
		demoApplication();
		DialogMainScreen screen = mainScreen();
		click(screen.frmTwittology, "Start New Crawler");
		DialogAddCrawler add = window(DialogAddCrawler.class);
		// The text areas are used in the order the dialog holds them: track, follow, then
		// locations.
		List<JTextArea> areas = findAll(add, JTextArea.class);
		onEdt(() -> {
			find(add, JTextField.class, null).setText("My crawler");
			areas.get(0).setText("java,open source");
			areas.get(1).setText("second_owner");
			// The box is south-west then north-east longitude/latitude, so a point at -45,-25 lies
			// inside it.
			areas.get(2).setText("-50,-30,-40,-20");
			find(add, JComboBox.class, null).setSelectedItem("Demo App");
		});

		// With no language box checked, Add is refused before anything is stored.
		click(add, "Add");
		waitForMessage("Select at least one language");
		assertEquals(0, count("crawlers"));

		onEdt(find(add, JCheckBox.class, "English")::doClick);
		click(add, "Add");
		try (Connection conn = db()) {
			ResultSet crawler = conn.createStatement().executeQuery("SELECT * FROM tweets_schema.crawlers");
			assertTrue(crawler.next());
			assertEquals("My crawler", crawler.getString("name"));
			assertEquals("java,open source", crawler.getString("track"));
			assertEquals("second_owner", crawler.getString("follow"));
			assertEquals("-50,-30,-40,-20", crawler.getString("locations"));
			assertEquals("en", crawler.getString("languages"));
		}
		// Adding a crawler also starts it, so its button already offers Pause.
		assertEquals(CrawlerStatus.RUNNING, screen.crawlers.get(0).getStatus());
		assertEquals("Pause", screen.tableCrawlers.getValueAt(0, 4));
		waitForStreams(1);

		// This tweet contains the tracked word but is in another language, so the language filter
		// must drop it.
		long portuguese = postTweet(tweet("erin", "java em portugues", "pt"));
		// This author is followed, so the tweet must be stored even though no tracked word
		// appears.
		long followed = postTweet(tweet("second_owner", "nothing tracked", "en"));
		long located = postTweet("{\"user\": \"carol\", \"text\": \"in the box\", \"lang\": \"en\", \"coordinates\": [-45, -25]}");
		// The words of the phrase appear apart and in another order, and the tweet is still
		// expected to match.
		long phrase = postTweet(tweet("fred", "source of open things", "en"));
		// All three matching tweets are awaited first, so any wrong delivery of the non-matching
		// tweet has had time to land.
		waitFor(() -> stored(followed) && stored(located) && stored(phrase), "the matching tweets");
		assertFalse(stored(portuguese));
	}

	@Test
	public void streamStoresEveryColumnAndFollowsDeleteAndScrubGeoNotices() throws Exception {
		DialogMainScreen screen = runningCrawler(demoApplication());
		DialogSeeCrawlerInfos tweets = seeInfos(screen);
		JTable table = field(tweets, "table");

		// This tweet lacks the tracked word java, so it must never be stored.
		long unmatched = postTweet(tweet("dave", "python only", "en"));
		long id = postTweet(FULL_TWEET);
		waitFor(() -> stored(id), "the tweet");
		assertFalse(stored(unmatched));
		try (Connection conn = db()) {
			PreparedStatement select = conn.prepareStatement("SELECT * FROM tweets_schema.tweets WHERE id = ?");
			select.setLong(1, id);
			ResultSet row = select.executeQuery();
			row.next();
			assertEquals("bob", row.getString("username"));
			assertEquals("I love #Java, ask @crawler_owner https://example.com/x", row.getString("tweet_text"));
			// The stored date is only required to lie within one minute of now.
			assertTrue(Math.abs(row.getTimestamp("date").getTime() - System.currentTimeMillis()) < 60000);
			assertEquals("Sao Paulo, Brazil", row.getString("place"));
			assertEquals("BR", row.getString("country_code"));
			assertEquals(-23.5, row.getDouble("latitude"), 0);
			assertEquals(-46.6, row.getDouble("longitude"), 0);
			assertEquals("en", row.getString("language"));
			assertEquals(3, row.getInt("retweet_count"));
			assertEquals(5, row.getInt("favorite_count"));
			// The hashtag is stored without its '#' sign, and the mention below without its '@'
			// sign.
			assertEquals("Java", row.getString("hashtags"));
			assertEquals("https://example.com/x", row.getString("urls"));
			assertEquals("crawler_owner", row.getString("user_mentions"));
			assertEquals(screen.crawlers.get(0).getCrawlerId(), row.getInt("crawler_id"));
		}
		waitFor(() -> table.getRowCount() == 1, "the tweet in the window");

		// A delete notice must remove the row from the database and from the open window, so the
		// counter label returns to zero.
		postNotice("{\"delete\": {\"status\": {\"id\": " + id + ", \"id_str\": \"" + id + "\", \"user_id\": 1, \"user_id_str\": \"1\"}}}");
		waitFor(() -> !stored(id), "the tweet deleted");
		waitFor(() -> table.getRowCount() == 0, "the tweet gone from the window");
		find(tweets, JLabel.class, "0 tweets fetched");

		// Two tweets by one author and a third by another author, all posted after the delete.
		long earlier = postTweet(FULL_TWEET);
		long later = postTweet(FULL_TWEET);
		long other = postTweet(FULL_TWEET.replace("\"bob\"", "\"carol\""));
		waitFor(() -> stored(earlier) && stored(later) && stored(other), "three tweets");
		// The scrub reaches up to the later id, so both of the first author's tweets should lose
		// every location column.
		postNotice("{\"scrub_geo\": {\"user_id\": 1, \"user_id_str\": \"1\", \"up_to_status_id\": " + later + ", \"up_to_status_id_str\": \"" + later + "\"}}");
		waitFor(() -> {
			try {
				// COUNT(*) comes back as a Long, so it is compared with 2L rather than 2.
				return queryValue("SELECT COUNT(*) FROM tweets_schema.tweets WHERE id IN (?, ?) AND place IS NULL AND country_code IS NULL AND latitude IS NULL AND longitude IS NULL", earlier, later).equals(2L);
			} catch (Exception e) {
				return false;
			}
		}, "both of bob's tweets scrubbed");
		// The other author's tweet keeps its location data.
		assertEquals("BR", queryValue("SELECT country_code FROM tweets_schema.tweets WHERE id = ?", other));
	}

	@Test
	public void streamNoticesAndErrorsAreShown() throws Exception {
		runningCrawler(demoApplication());
		// Stream notices are turned into dialog messages, which the answering thread records.
		postNotice("{\"limit\": {\"track\": 42}}");
		waitForMessage("has received a track limitation notice");
		postNotice("{\"warning\": {\"code\": \"FALLING_BEHIND\", \"message\": \"Your connection is falling behind\", \"percent_full\": 60}}");
		waitForMessage("Your connection is falling behind");

		// Reuses a stored application's id but replaces the secret with one the stub rejects. The
		// crawler is started directly rather than through the table.
		Application wrongKeys = new Application(application("Wrong", "demo").getId(), "Wrong", "demo-consumer-key", "demo-consumer-secret", "demo-access-token", "wrong");
		Crawler badKeys = new Crawler("bad keys", "java", "en", "", "", wrongKeys);
		badKeys.startCrawler();
		waitForMessage("Twitter sent a message for crawler bad keys");
		badKeys.stopCrawler();

		// Following a user the stub does not know makes the stream fail, and the crawler must end
		// up stopped.
		Crawler unknownFollow = new Crawler("unknown follow", "java", "en", "nobody_here", "", demoApplication());
		unknownFollow.startCrawler();
		waitForMessage("Cannot find specified user.");
		assertEquals(CrawlerStatus.STOPPED, unknownFollow.getStatus());
	}

	@Test
	public void startPauseButtonStartsAndStopsTheCrawler() throws Exception {
		storedCrawler("java crawler", "java", demoApplication());
		DialogMainScreen screen = mainScreen();
		JTable table = screen.tableCrawlers;
		Crawler crawler = screen.crawlers.get(0);

		pressCell(table, 0, 4);
		assertEquals(CrawlerStatus.RUNNING, crawler.getStatus());
		assertEquals("Pause", table.getValueAt(0, 4));
		waitForStreams(1);

		// A second press on column 4 pauses the crawler and closes its stream.
		pressCell(table, 0, 4);
		assertEquals(CrawlerStatus.STOPPED, crawler.getStatus());
		assertEquals("Start", table.getValueAt(0, 4));
		waitForStreams(0);
		// Posted while no stream is open, so this tweet must never arrive.
		long whilePaused = postTweet(tweet("bob", "java while paused", "en"));

		pressCell(table, 0, 4);
		waitForStreams(1);
		long whileRunning = postTweet(tweet("bob", "java while running", "en"));
		// Waiting for the later tweet first gives the paused one a fair chance to show up if it
		// wrongly did.
		waitFor(() -> stored(whileRunning), "the tweet");
		assertFalse(stored(whilePaused));
	}

	@Test
	public void openTweetsWindowShowsNewTweetsOnTopAndStartsAndPauses() throws Exception {
		DialogMainScreen screen = runningCrawler(demoApplication());
		DialogSeeCrawlerInfos tweets = seeInfos(screen);
		JTable table = field(tweets, "table");
		find(tweets, JLabel.class, "0 tweets fetched");

		long first = postTweet(tweet("bob", "java one", "en"));
		// The counter label uses the singular form for exactly one tweet.
		waitFor(() -> table.getRowCount() == 1, "the first tweet");
		find(tweets, JLabel.class, "1 tweet fetched");
		long second = postTweet(tweet("bob", "java two", "en"));
		waitFor(() -> table.getRowCount() == 2, "the second tweet");
		// Newer tweets are inserted at row 0, pushing older ones down.
		assertEquals(second, table.getValueAt(0, 0));
		assertEquals(first, table.getValueAt(1, 0));
		assertEquals("java two", table.getValueAt(0, 3));
		find(tweets, JLabel.class, "2 tweets fetched");

		// Pausing from the tweets window must also flip the label in the main table, as checked
		// below.
		click(tweets, "Pause");
		assertEquals(CrawlerStatus.STOPPED, screen.crawlers.get(0).getStatus());
		assertEquals("Start", screen.tableCrawlers.getValueAt(0, 4));
		click(tweets, "Start");
		assertEquals(CrawlerStatus.RUNNING, screen.crawlers.get(0).getStatus());
		assertEquals("Pause", screen.tableCrawlers.getValueAt(0, 4));
	}
}
