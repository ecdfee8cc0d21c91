/*
 * Opens the main window through main() or the test helper and checks what the crawler table shows,
 * delete with its confirmation, and closing while crawlers run. The answering thread in
 * TestSupport replies Yes to every question unless answer() has queued No first. hasMessage checks
 * that a question was actually asked.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static views.TestSupport.*;

import commons.CrawlerStatus;
import commons.Database;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import models.Application;
import models.Crawler;

import org.junit.Before;
import org.junit.Test;

/** J1, J20 from the main table and J21. */
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void startShowsStoredCrawlersNewestFirst() throws Exception {
		Application application = demoApplication();
		storedCrawler("older", "java", application);
		storedCrawler("newer", "python", application);

		// main() sets the Nimbus look and fills the table from the stored crawlers, newest row
		// first.
		DialogMainScreen.main(new String[0]);
		JTable table = find(mainFrame(), JTable.class, null);

		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertEquals(2, table.getRowCount());
		assertEquals("newer", table.getValueAt(0, 1));
		assertEquals("older", table.getValueAt(1, 1));
		// Columns 2 to 5 hold the button labels, and a crawler that is not running offers Start.
		Object[] labels = { "Export", "See Infos", "Start", "Delete" };
		for (int column = 2; column < 6; column++)
			assertEquals(labels[column - 2], table.getValueAt(0, column));
		assertFalse(hasMessage("not configured"));
	}

	@Test
	public void startWithoutDatabaseSettingsSaysSoAndStillOpens() throws Exception {
		// Clearing the stored settings and dropping the connection makes main() find no database
		// settings.
		Preferences.userNodeForPackage(DialogMainScreen.class).clear();
		Database.disconnect();

		DialogMainScreen.main(new String[0]);

		waitForMessage("you have not configured the connection data");
		assertEquals(0, find(mainFrame(), JTable.class, null).getRowCount());
	}

	@Test
	public void deleteButtonDeletesCrawlerAndTweetsOnlyOnYes() throws Exception {
		Crawler stored = storedCrawler("to delete", "java", demoApplication());
		storeTweets(stored.getCrawlerId(), 1, 3);
		DialogMainScreen screen = mainScreen();
		JTable table = screen.tableCrawlers;
		pressCell(table, 0, 4);
		waitForStreams(1);

		// The queued No answers the delete question. The crawler is stopped before the question
		// and started again because its label still reads Pause.
		answer(JOptionPane.NO_OPTION);
		pressCell(table, 0, 5);
		assertTrue(hasMessage("Are you sure you want to delete this crawler?"));
		assertEquals(1, table.getRowCount());
		assertEquals(1, count("crawlers"));
		assertEquals(3, count("tweets"));
		Crawler running = screen.crawlers.get(0);
		assertEquals(CrawlerStatus.RUNNING, running.getStatus());

		// With Yes, the crawler's row and its tweets are removed and the crawler stays stopped.
		answer(JOptionPane.YES_OPTION);
		pressCell(table, 0, 5);
		assertEquals(0, table.getRowCount());
		assertEquals(0, count("crawlers"));
		assertEquals(0, count("tweets"));
		assertEquals(CrawlerStatus.STOPPED, running.getStatus());
		waitForStreams(0);
	}

	@Test
	public void closingWithRunningCrawlersAsksAndTheStopStopsThemAll() throws Exception {
		storedCrawler("running", "java", demoApplication());
		DialogMainScreen screen = mainScreen();
		// checkRuningCrawler reports whether any crawler in the table runs, and it turns true only
		// after Start is pressed.
		assertFalse(screen.checkRuningCrawler());
		pressCell(screen.tableCrawlers, 0, 4);
		assertTrue(screen.checkRuningCrawler());

		Frame frame = screen.frmTwittology;
		answer(JOptionPane.NO_OPTION);
		// A window-closing event with a running crawler asks first, and No keeps the window open
		// with the crawler running.
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertTrue(hasMessage("There are crawlers running?"));
		assertTrue(frame.isShowing());
		assertTrue(screen.checkRuningCrawler());

		// Stopping every crawler is what closing after a Yes relies on.
		screen.stopCrawlers();
		assertFalse(screen.checkRuningCrawler());
		waitForStreams(0);
	}
}
