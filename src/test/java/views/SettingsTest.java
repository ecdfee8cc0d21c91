/*
 * Exercises the Settings window: the database connection test and save, the applications table
 * with its Edit and Delete buttons, and the saving of the visualization option. Most tests open
 * the window over a fresh main screen, keep that screen in a field, and read the window's private
 * components by name through reflection. Dialog answers come from the TestSupport thread, which
 * replies Yes unless a No is queued.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static views.TestSupport.*;

import commons.CrawlerStatus;
import commons.Database;
import commons.VisualizationOptions;

import daos.VisualizationOptionsDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import models.Application;

import org.junit.Before;
import org.junit.Test;

import utils.DatabaseCredentialsUtils;

/** J2, J3, J4, J6, J7 and J8: the Settings window. */
public class SettingsTest {

	/**
	 * Set by openSettings, so tests can also press buttons in the main crawler table.
	 */
	DialogMainScreen screen;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private DialogConfigurations openSettings() throws Exception {
		screen = mainScreen();
		return onEdtGet(() -> new DialogConfigurations(screen));
	}

	/**
	 * Fills the three connection fields on the event thread. A reflection failure is rethrown
	 * unchecked because the Runnable cannot throw it.
	 */
	private void typeDatabase(DialogConfigurations settings, String path) throws Exception {
		onEdt(() -> {
			try {
				((JTextField) field(settings, "txtPath")).setText(path);
				((JTextField) field(settings, "txtUser")).setText("postgres");
				((JTextField) field(settings, "txtPassword")).setText("");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Buttons are counted in component order, so index 0 is the database Save and index 1 the
	 * visualization Save.
	 */
	private JButton saveButton(DialogConfigurations settings, int index) {
		List<JButton> saves = findAll(settings, JButton.class);
		saves.removeIf(button -> !"Save".equals(button.getText()));
		return saves.get(index);
	}

	@Test
	public void testConnectionReportsAndStoresNothing() throws Exception {
		DialogConfigurations settings = openSettings();
		// The stored settings are cleared after the window opens, so the null path at the end
		// proves Test Connection saved nothing.
		Preferences.userNodeForPackage(DialogMainScreen.class).clear();

		typeDatabase(settings, "localhost/" + DB);
		click(settings, "Test Connection");
		find(settings, JLabel.class, "Connection OK!");

		typeDatabase(settings, "localhost/no_such_database");
		click(settings, "Test Connection");
		find(settings, JLabel.class, "Connection NOT OK!");
		waitForMessage("Some Error occurred while trying to connect with DB");
		assertNull(DatabaseCredentialsUtils.getPath());
	}

	@Test
	public void saveCreatesTheSchemaAndStoresSettingsButNotForABadPath() throws Exception {
		// A fresh empty database, so that Save has to create the schema itself.
		adminUpdate("DROP DATABASE IF EXISTS tweets_test_empty WITH (FORCE)");
		adminUpdate("CREATE DATABASE tweets_test_empty");
		DialogConfigurations settings = openSettings();

		typeDatabase(settings, "localhost/tweets_test_empty");
		JButton save = saveButton(settings, 0);
		onEdt(save::doClick);
		waitForMessage("Schema created sucessfully!");
		find(settings, JLabel.class, "Connection OK! - Saved");
		assertEquals("localhost/tweets_test_empty", DatabaseCredentialsUtils.getPath());
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost/tweets_test_empty", "postgres", "")) {
			ResultSet tables = conn.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'tweets_schema'");
			tables.next();
			// The created schema is expected to hold exactly three tables.
			assertEquals(3, tables.getInt(1));
		}

		// A path that cannot connect must leave the previously saved path unchanged.
		typeDatabase(settings, "localhost/no_such_database");
		onEdt(save::doClick);
		find(settings, JLabel.class, "Connection NOT OK! - Not Saved");
		assertEquals("localhost/tweets_test_empty", DatabaseCredentialsUtils.getPath());
		// The program's open connection is closed before the database it points at is dropped.
		Database.disconnect();
		adminUpdate("DROP DATABASE tweets_test_empty WITH (FORCE)");
	}

	@Test
	public void applicationsTabCountsTheCrawlersOfEachApplication() throws Exception {
		Application used = demoApplication();
		application("Unused App", "second");
		storedCrawler("one", "java", used);
		storedCrawler("two", "python", used);

		JTable table = field(openSettings(), "tableApplications");

		assertEquals(2, table.getRowCount());
		assertEquals("Demo App", table.getValueAt(0, 1));
		// Demo App has two crawlers and the other application has none, so both the used and the
		// unused case are checked.
		assertEquals(2, table.getValueAt(0, 2));
		assertEquals("Unused App", table.getValueAt(1, 1));
		assertEquals(0, table.getValueAt(1, 2));
		assertEquals("Edit", table.getValueAt(1, 3));
		assertEquals("Delete", table.getValueAt(1, 4));
	}

	@Test
	public void editStopsItsCrawlersAndSaveUpdatesDatabaseRowAndCrawlers() throws Exception {
		storedCrawler("crawler", "java", demoApplication());
		DialogConfigurations settings = openSettings();
		pressCell(screen.tableCrawlers, 0, 4);
		waitForStreams(1);
		JTable table = field(settings, "tableApplications");

		// Editing an application first stops every crawler using it and reports how many it
		// stopped.
		pressCell(table, 0, 3);
		waitForMessage("There are 1 crawlers using this application");
		assertEquals(CrawlerStatus.STOPPED, screen.crawlers.get(0).getStatus());
		assertEquals("Start", screen.tableCrawlers.getValueAt(0, 4));
		waitForStreams(0);
		DialogAddApplication edit = window(DialogAddApplication.class);
		assertEquals("Edit Application", edit.getTitle());
		onEdt(() -> {
			try {
				assertEquals("Demo App", ((JTextField) field(edit, "txtName")).getText());
				assertEquals("demo-consumer-key", ((JTextField) field(edit, "txtConsumerKey")).getText());
				((JTextField) field(edit, "txtName")).setText("Second App");
				((JTextField) field(edit, "txtConsumerKey")).setText("second-consumer-key");
				((JTextField) field(edit, "txtConsumerSecret")).setText("second-consumer-secret");
				((JTextField) field(edit, "txtAccessToken")).setText("second-access-token");
				((JTextField) field(edit, "txtAccessTokenSecret")).setText("second-access-token-secret");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Saving the edited application updates its database row, the settings table and the
		// application held by each crawler.
		click(edit, "Save");

		assertEquals("Second App", queryValue("SELECT name FROM tweets_schema.applications"));
		assertEquals("second-consumer-key", queryValue("SELECT consumer_key FROM tweets_schema.applications"));
		assertEquals("Second App", table.getValueAt(0, 1));
		assertEquals("second-access-token", screen.crawlers.get(0).getApplication().getAccessToken());
		// The restarted crawler must open a stream with the new keys, which the stub accepts for
		// its second account.
		pressCell(screen.tableCrawlers, 0, 4);
		waitForStreams(1);
	}

	@Test
	public void deleteIsRefusedWhileCrawlersUseTheApplicationAndAsksOtherwise() throws Exception {
		storedCrawler("crawler", "java", demoApplication());
		application("Unused App", "second");
		JTable table = field(openSettings(), "tableApplications");

		// Deleting an application that a crawler still uses is refused with a message, and nothing
		// is asked.
		pressCell(table, 0, 4);
		waitForMessage("There is one or more crawlers using this application");
		// The queued No answers the confirmation for the unused application, so both rows stay.
		answer(JOptionPane.NO_OPTION);
		pressCell(table, 1, 4);
		assertEquals(2, table.getRowCount());
		assertEquals(2, count("applications"));

		// With no answer queued, the answering thread replies Yes and the unused application is
		// deleted.
		pressCell(table, 1, 4);
		assertTrue(hasMessage("Are you sure you want to delete this Application?"));
		assertEquals(1, table.getRowCount());
		assertEquals("Demo App", table.getValueAt(0, 1));
		assertEquals(1, count("applications"));
	}

	@Test
	public void visualizationSaveStoresTheOptionAndRefusesAnEmptyX() throws Exception {
		DialogConfigurations settings = openSettings();
		JRadioButton openFirstX = field(settings, "radioOpenFirstX");
		JTextField x = field(settings, "txtX");
		onEdt(openFirstX::doClick);

		// An empty X is refused, and the stored option keeps its default ALWAYS_ASK.
		onEdt(saveButton(settings, 1)::doClick);
		waitForMessage("You have to give a value for X!");
		assertEquals(VisualizationOptions.ALWAYS_ASK, VisualizationOptionsDAO.getVisualizationOption());

		onEdt(() -> x.setText("50"));
		onEdt(saveButton(settings, 1)::doClick);
		assertEquals(VisualizationOptions.OPEN_FIRST_X, VisualizationOptionsDAO.getVisualizationOption());
		assertEquals(50, VisualizationOptionsDAO.getVisualizationQtd());
		find(settings, JLabel.class, "Saved!");
	}
}
