/*
 * GUI tests for the tweets window of a crawler, driven through the main screen with TestSupport
 * helpers on the event dispatch thread. Before each test, setUp resets state and stores one
 * crawler. Each test then stores tweets, opens the main screen, presses cells or buttons and waits
 * for message dialogs. It checks table rows, database counts and crawler status. The screen field
 * is set by seeInfos or by the test body, and reopen relies on it already being set.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static views.TestSupport.*;

import commons.CrawlerStatus;
import commons.Database;
import commons.VisualizationOptions;

import daos.CrawlersDao;
import daos.TweetsDao;
import daos.VisualizationOptionsDAO;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import models.Crawler;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import utils.DatabaseCredentialsUtils;

/** J12, J13, J14 and J16 to J20: the tweets window and what the main row opens from it. */
public class TweetsWindowTest {

	/**
	 * Main window of the running test; reopen and the assertions on tableCrawlers read it after a
	 * test assigns it.
	 */
	DialogMainScreen screen;
	/**
	 * Crawler created in setUp; its id links the tweets stored by each test to it.
	 */
	Crawler stored;

	@Before
	public void setUp() throws Exception {
		// Tests assume the crawler stored next is row 0 and, in the delete and duplicate tests,
		// the only crawler in the database.
		reset();
		stored = storedCrawler("java crawler", "java", demoApplication());
	}

	/** Opens the main window and, with See Infos, the tweets window of the crawler in row 0. */
	private DialogSeeCrawlerInfos seeInfos() throws Exception {
		screen = mainScreen();
		return TestSupport.seeInfos(screen);
	}

	/** Closes this tweets window and opens the crawler's again with See Infos. */
	private DialogSeeCrawlerInfos reopen(DialogSeeCrawlerInfos tweets) throws Exception {
		// Disposal goes through onEdt like the other Swing calls here, and happens before the
		// crawler's window is opened again.
		onEdt(tweets::dispose);
		return TestSupport.seeInfos(screen);
	}

	private static JTable table(DialogSeeCrawlerInfos tweets) throws Exception {
		// Reads the dialog's table by its field name through TestSupport.field.
		return field(tweets, "table");
	}

	@Test
	public void exportWritesTheWorkbookInTheChosenFolderOrSaysThereIsNothing() throws Exception {
		// Three tweets from id 100 give ids 100, 101 and 102, the numbers the later tests rely on.
		storeTweets(stored.getCrawlerId(), 100, 3);
		Crawler empty = storedCrawler("empty", "python", stored.getApplication());
		File folder = Files.createTempDirectory("export").toFile();
		chosenFolder = folder;
		screen = mainScreen();

		// Declines the "open it?" prompt that follows a successful export, so nothing else is
		// opened.
		answer(JOptionPane.NO_OPTION);
		// The crawler stored last sits in row 0, so row 1 is the java crawler. Its column 2
		// exports to a file named "Crawler <name> - Tweets.xlsx".
		pressCell(screen.tableCrawlers, 1, 2);
		waitForMessage("Do you want to open it?");
		File file = new File(folder, "Crawler java crawler - Tweets.xlsx");
		try (Workbook workbook = new XSSFWorkbook(file)) {
			Sheet infos = workbook.getSheet("Crawler Infos");
			assertEquals("java crawler", infos.getRow(0).getCell(1).getStringCellValue());
			assertEquals("java", infos.getRow(2).getCell(1).getStringCellValue());
			Sheet tweets = workbook.getSheet("Tweets");
			assertEquals("id", tweets.getRow(0).getCell(0).getStringCellValue());
			assertEquals("date", tweets.getRow(0).getCell(13).getStringCellValue());
			// getLastRowNum is zero-based, so 3 means a header row plus the three tweets.
			assertEquals(3, tweets.getLastRowNum());
			assertEquals("user0", tweets.getRow(1).getCell(1).getStringCellValue());
		}

		DialogSeeCrawlerInfos emptyTweets = TestSupport.seeInfos(screen);
		assertEquals(empty.getName(), ((JLabel) field(emptyTweets, "lblTrackerName")).getText());
		click(emptyTweets, "Export");
		waitForMessage("There is no tweets to export!");
		// The folder still holds only the first workbook, so the empty crawler's export wrote no
		// file.
		assertEquals(1, folder.list().length);
	}

	@Test
	public void seeInfosShowsTheTweetsNewestFirstWithTheirCount() throws Exception {
		storeTweets(stored.getCrawlerId(), 100, 3);
		DialogSeeCrawlerInfos tweets = seeInfos();
		JTable table = table(tweets);

		assertEquals(3, table.getRowCount());
		// Ids come back as Long, and newest first puts 102 on top and 100 last.
		assertEquals(102L, table.getValueAt(0, 0));
		assertEquals(100L, table.getValueAt(2, 0));
		assertEquals("tweet 2", table.getValueAt(0, 3));
		find(tweets, JLabel.class, "java crawler");
		find(tweets, JLabel.class, "3 tweets fetched");
	}

	@Test
	public void overAThousandTweetsTheStoredOptionDecidesWhatOpens() throws Exception {
		// 1001 tweets from id 100 span ids 100 to 1100, just over the thousand at which the stored
		// option applies.
		storeTweets(stored.getCrawlerId(), 100, 1001);

		VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_ALL, 0);
		DialogSeeCrawlerInfos tweets = seeInfos();
		assertEquals(1001, table(tweets).getRowCount());
		find(tweets, JLabel.class, "1001 tweets fetched");

		// First X shows the oldest five in ascending order, 100 to 104. Last X shows the newest
		// five descending, 1100 to 1096.
		VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_FIRST_X, 5);
		tweets = reopen(tweets);
		assertEquals(5, table(tweets).getRowCount());
		assertEquals(100L, table(tweets).getValueAt(0, 0));
		assertEquals(104L, table(tweets).getValueAt(4, 0));

		VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_LAST_X, 5);
		tweets = reopen(tweets);
		assertEquals(5, table(tweets).getRowCount());
		assertEquals(1100L, table(tweets).getValueAt(0, 0));
		assertEquals(1096L, table(tweets).getValueAt(4, 0));
	}

	@Test
	public void visualizationDialogOpensTheChoiceAndCanStoreIt() throws Exception {
		storeTweets(stored.getCrawlerId(), 100, 1001);
		screen = mainScreen();
		// Row 0, column 3 of the crawler table opens the visualization choice because this crawler
		// has more than a thousand tweets.
		pressCell(screen.tableCrawlers, 0, 3);
		DialogVisualizationOptions options = window(DialogVisualizationOptions.class);

		// Ok with no radio button chosen is rejected with a message.
		click(options, "Ok");
		waitForMessage("Choose one option!");
		onEdt(find(options, JRadioButton.class, "Open last X")::doClick);
		click(options, "Ok");
		// An empty X is rejected and the dialog stays open.
		waitForMessage("You have to give a value for X!");
		assertTrue(options.isShowing());
		onEdt(() -> {
			find(options, JRadioButton.class, "Open first X").doClick();
			// A non-numeric X is rejected the same way, and the dialog remains showing.
			find(options, JTextField.class, null).setText("ten");
		});
		click(options, "Ok");
		waitForMessage("Please, type a number!");
		assertTrue(options.isShowing());
		onEdt(find(options, JRadioButton.class, "Open last X")::doClick);

		onEdt(() -> {
			find(options, JTextField.class, null).setText("3");
			// The checkbox makes Ok store the choice, which the DAO assertions below confirm as
			// last X with 3.
			find(options, JCheckBox.class, null).doClick();
		});
		click(options, "Ok");
		// Ok opens the tweets window with only the three newest tweets, 1100 first.
		JTable table = table(window(DialogSeeCrawlerInfos.class));
		assertEquals(3, table.getRowCount());
		assertEquals(1100L, table.getValueAt(0, 0));
		assertEquals(VisualizationOptions.OPEN_LAST_X, VisualizationOptionsDAO.getVisualizationOption());
		assertEquals(3, VisualizationOptionsDAO.getVisualizationQtd());
	}

	@Test
	public void excludeDeletesSelectedOrAllTweetsAndSaysWhenThereIsNothing() throws Exception {
		storeTweets(stored.getCrawlerId(), 100, 3);
		DialogSeeCrawlerInfos tweets = seeInfos();
		JTable table = table(tweets);

		// Excluding with no row selected only shows a message.
		click(tweets, "Exclude selected Tweet(s)");
		waitForMessage("Nothing selected!");
		onEdt(() -> {
			// Selecting rows 0 and 2 (ids 102 and 100) leaves only 101. The count label then
			// switches to the singular "tweet".
			table.addRowSelectionInterval(0, 0);
			table.addRowSelectionInterval(2, 2);
		});
		click(tweets, "Exclude selected Tweet(s)");
		assertEquals(1, table.getRowCount());
		assertEquals(101L, table.getValueAt(0, 0));
		assertEquals(1, count("tweets"));
		find(tweets, JLabel.class, "1 tweet fetched");

		click(tweets, "Exclude all Tweets");
		assertEquals(0, table.getRowCount());
		assertEquals(0, count("tweets"));
		find(tweets, JLabel.class, "0 tweets fetched");
		// A second "Exclude all" on an empty table reports that there is nothing to delete.
		click(tweets, "Exclude all Tweets");
		waitForMessage("Nothing to delete!");
	}

	@Test
	public void doubleClickShowsEveryStoredFieldOfTheTweet() throws Exception {
		try (Connection conn = db()) {
			// Hashtags are stored as "Java,jvm" but shown as two separate values, as the list of
			// expected values below shows.
			TweetsDao.saveTweet(conn, 77, "bob", "I love #Java", new Date(), "Sao Paulo, Brazil", "BR", -23.5, -46.6, "en", 3, 5,
					"Java,jvm", "https://example.com/x", "crawler_owner", stored.getCrawlerId());
		}
		JTable table = table(seeInfos());
		onEdt(() -> {
			Rectangle cell = table.getCellRect(0, 0, true);
			// A synthetic press with a click count of 2, five pixels inside cell (0,0), stands in
			// for the double click that opens the tweet's data dialog.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
		});

		DialogSeeTweetData data = window(DialogSeeTweetData.class);
		List<String> shown = new ArrayList<>();
		// The values may appear in either text areas or labels, so both are collected before each
		// expected value is looked up.
		for (JTextArea area : findAll(data, JTextArea.class))
			shown.add(area.getText());
		for (JLabel label : findAll(data, JLabel.class))
			shown.add(label.getText());
		for (String value : new String[] { "77", "bob", "I love #Java", "Sao Paulo, Brazil", "BR", "-23.5", "-46.6", "en", "3", "5", "Java", "jvm",
				"https://example.com/x", "crawler_owner" })
			assertTrue(value + " in " + shown, shown.contains(value));
	}

	@Test
	public void editStopsTheCrawlerAndSaveStoresEveryFieldAndRestartsIt() throws Exception {
		DialogSeeCrawlerInfos tweets = seeInfos();
		click(tweets, "Start");
		// Starting the crawler opens one stream. Editing then stops it, and the count drops back
		// to 0.
		waitForStreams(1);

		click(tweets, "Edit");
		waitForMessage("The Crawler is running and will be stopped");
		assertEquals(CrawlerStatus.STOPPED, screen.crawlers.get(0).getStatus());
		// While the edit dialog is open, column 4 of the crawler's row reads "Being Edited"
		// instead of an action.
		assertEquals("Being Edited", screen.tableCrawlers.getValueAt(0, 4));
		waitForStreams(0);
		DialogAddCrawler edit = window(DialogAddCrawler.class);
		assertEquals("Editing Crawler", edit.getTitle());
		JTextField name = find(edit, JTextField.class, null);
		assertEquals("java crawler", name.getText());
		assertEquals("Demo App", find(edit, JComboBox.class, null).getSelectedItem());
		onEdt(() -> {
			name.setText("kotlin crawler");
			findAll(edit, JTextArea.class).get(0).setText("kotlin");
			// Checking French adds "fr" to the already selected English, giving "en,fr" once
			// saved.
			find(edit, JCheckBox.class, "French").setSelected(true);
		});
		click(edit, "Save");

		Crawler reread = CrawlersDao.getCrawlers().get(0);
		assertEquals("kotlin crawler", reread.getName());
		assertEquals("kotlin", reread.getTrack());
		assertEquals("en,fr", reread.getLanguages());
		assertEquals(CrawlerStatus.RUNNING, screen.crawlers.get(0).getStatus());
		assertEquals("Pause", screen.tableCrawlers.getValueAt(0, 4));
		find(tweets, JLabel.class, "kotlin crawler");
		waitForStreams(1);
		// postTweet returns the posted tweet's id. The window must show it as its only row, which
		// proves the restarted stream uses the new track.
		long id = postTweet("{\"user\": \"bob\", \"text\": \"kotlin news\", \"lang\": \"en\"}");
		JTable table = table(tweets);
		waitFor(() -> table.getRowCount() == 1 && table.getValueAt(0, 0).equals(id), "the tweet on the new track");

		// A paused crawler that is edited and saved still ends RUNNING, so Save restarts the
		// crawler either way.
		click(tweets, "Pause");
		click(tweets, "Edit");
		click(window(DialogAddCrawler.class), "Save");
		assertEquals(CrawlerStatus.RUNNING, screen.crawlers.get(0).getStatus());
		find(tweets, JButton.class, "Pause");
	}

	@Test
	public void seeInfosWithoutADatabaseConnectionShowsTheErrorAndAnEmptyWindow() throws Exception {
		storeTweets(stored.getCrawlerId(), 100, 3);
		screen = mainScreen();
		Database.disconnect();
		Field conn = Database.class.getDeclaredField("conn");
		conn.setAccessible(true);
		// Closing the connection and clearing the static conn field by reflection forces the next
		// query to connect anew. The new credentials, port 1 on localhost, make that connection
		// fail.
		conn.set(null, null);
		DatabaseCredentialsUtils.setCredentials("localhost:1/" + DB, "postgres", "");

		DialogSeeCrawlerInfos tweets = TestSupport.seeInfos(screen);
		waitForMessage("Some Error occurred while trying to connect with DB");
		// After the connection error the window still opens, with an empty table.
		assertEquals(0, table(tweets).getRowCount());
	}

	@Test
	public void duplicateOpensACopyThatAddsAndStartsANewCrawler() throws Exception {
		DialogSeeCrawlerInfos tweets = seeInfos();
		click(tweets, "Duplicate");
		DialogAddCrawler copy = window(DialogAddCrawler.class);
		// The copy keeps the track and languages and suffixes the name with " - Copy".
		assertEquals("java crawler - Copy", find(copy, JTextField.class, null).getText());
		assertEquals("java", findAll(copy, JTextArea.class).get(0).getText());
		assertTrue(find(copy, JCheckBox.class, "English").isSelected());

		click(copy, "Add");
		assertEquals(2, count("crawlers"));
		// The row whose id differs from the stored crawler's must be the copy. It appears as row 1
		// of the main table, already running.
		assertEquals("java crawler - Copy", queryValue("SELECT name FROM tweets_schema.crawlers WHERE id <> ?", stored.getCrawlerId()));
		assertEquals(2, screen.tableCrawlers.getRowCount());
		assertEquals("java crawler - Copy", screen.tableCrawlers.getValueAt(1, 1));
		assertEquals("Pause", screen.tableCrawlers.getValueAt(1, 4));
		assertEquals(CrawlerStatus.RUNNING, screen.crawlers.get(1).getStatus());
		waitForStreams(1);
	}

	@Test
	public void deleteFromTheTweetsWindowDeletesOnlyOnYes() throws Exception {
		storeTweets(stored.getCrawlerId(), 100, 2);
		DialogSeeCrawlerInfos tweets = seeInfos();
		click(tweets, "Start");

		// Answering NO to the delete prompt keeps the window, the crawler, its two tweets and its
		// running state.
		answer(JOptionPane.NO_OPTION);
		click(tweets, "Delete");
		assertTrue(tweets.isShowing());
		assertEquals(1, count("crawlers"));
		assertEquals(2, count("tweets"));
		assertEquals(1, screen.tableCrawlers.getRowCount());
		Crawler running = screen.crawlers.get(0);
		assertEquals(CrawlerStatus.RUNNING, running.getStatus());

		// The second Delete goes ahead and removes the crawler and its tweets.
		click(tweets, "Delete");
		assertFalse(tweets.isShowing());
		assertEquals(0, count("crawlers"));
		assertEquals(0, count("tweets"));
		assertEquals(0, screen.tableCrawlers.getRowCount());
		// The Crawler object held from before the deletion has been stopped.
		assertEquals(CrawlerStatus.STOPPED, running.getStatus());
	}
}
