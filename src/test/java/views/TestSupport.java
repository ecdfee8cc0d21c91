/*
 * Sets up what every test shares, once per JVM in the static block: a freshly created PostgreSQL
 * database, a Python Twitter stub on a free local port that twitter4j is pointed at, and a daemon
 * thread that answers Swing dialogs. reset() brings all of this back to a known state before each
 * test: crawlers stopped, windows closed, streams closed, schema rebuilt and settings restored.
 * The remaining helpers store rows, run code on the event thread, find components and private
 * fields, poll conditions, and post tweets and notices to the stub.
 */
package views;

import static org.junit.Assert.assertTrue;

import commons.Constants;
import commons.Database;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import models.Application;
import models.Crawler;

import daos.CrawlersDao;
import utils.DatabaseCredentialsUtils;

/**
 * Shared by the tests: an own PostgreSQL database, the Twitter stand-in of stubs/, and a thread
 * that answers the program's JOptionPane and JFileChooser dialogs the way a user would.
 */
public abstract class TestSupport {

	public static final String DB = "tweets_test";
	/**
	 * Every JOptionPane message the answering thread has seen, in order. It is read by hasMessage
	 * and waitForMessage.
	 */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** Answers for the next Yes/No questions, in order; Yes when empty. */
	public static final LinkedList<Integer> answers = new LinkedList<>();
	/** The folder a JFileChooser gets, or null to cancel it. */
	public static volatile File chosenFolder;
	static String stubUrl;
	/**
	 * Kept so the stub can be destroyed at JVM shutdown.
	 */
	private static Process stub;
	/**
	 * Main windows opened by mainScreen, so reset can stop their crawlers.
	 */
	private static final List<DialogMainScreen> screens = new ArrayList<>();

	static {
		// The database is dropped and created from the maintenance database, because PostgreSQL
		// cannot drop the database a session is connected to.
		try {
			adminUpdate("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			adminUpdate("CREATE DATABASE " + DB);
			startStub();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A daemon thread, so its endless loop never keeps the JVM alive after the tests end.
		Thread answerer = new Thread(TestSupport::answerDialogs, "dialog answerer");
		answerer.setDaemon(true);
		answerer.start();
	}

	/** Empties the test database and the stored settings, and closes every window. */
	public static void reset() throws Exception {
		// Crawlers are stopped before windows close, and zero open streams are awaited, so no
		// stream from the last test delivers into the new schema.
		for (DialogMainScreen screen : screens)
			screen.stopCrawlers();
		screens.clear();
		for (Window window : Window.getWindows())
			onEdt(window::dispose);
		waitForStreams(0);
		// The connection is dropped so the next one is made with the settings restored below.
		Database.disconnect();
		Preferences.userNodeForPackage(DialogMainScreen.class).clear();
		DatabaseCredentialsUtils.setCredentials("localhost/" + DB, "postgres", "");
		// The schema is rebuilt with the program's own creation SQL, so tables and ids start
		// empty.
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost/" + DB, "postgres", "")) {
			conn.createStatement().execute("DROP SCHEMA IF EXISTS tweets_schema CASCADE");
			conn.createStatement().execute(Constants.SQL_CREATE_SCHEMA);
		}
		messages.clear();
		// answers is a plain LinkedList, so every access locks it, as the answering thread does
		// too.
		synchronized (answers) {
			answers.clear();
		}
		chosenFolder = null;
	}

	public static void adminUpdate(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost/postgres", "postgres", "")) {
			conn.createStatement().execute(sql);
		}
	}

	/**
	 * Opens a new connection on each call, and the caller must close it.
	 */
	public static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://localhost/" + DB, "postgres", "");
	}

	/** The first column of the first row, or null. */
	public static Object queryValue(String sql, Object... params) throws SQLException {
		// Parameters bind in order through setObject, so their Java types choose the SQL types.
		try (Connection conn = db()) {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	public static long count(String table) throws SQLException {
		// COUNT(*) returns a bigint, which arrives as a Long.
		return (Long) queryValue("SELECT COUNT(*) FROM tweets_schema." + table);
	}

	public static Application demoApplication() throws SQLException {
		return application("Demo App", "demo");
	}

	/** Stores an application with the keys of the stand-in's account whose keys start with prefix. */
	public static Application application(String name, String prefix) throws SQLException {
		try (Connection conn = db()) {
			// Generated keys are requested so the returned object carries the new row's id.
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO tweets_schema.applications(name,consumer_key,consumer_secret,access_token,access_token_secret) VALUES(?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, name);
			stmt.setString(2, prefix + "-consumer-key");
			stmt.setString(3, prefix + "-consumer-secret");
			stmt.setString(4, prefix + "-access-token");
			stmt.setString(5, prefix + "-access-token-secret");
			stmt.executeUpdate();
			ResultSet keys = stmt.getGeneratedKeys();
			keys.next();
			return new Application(keys.getInt(1), name, prefix + "-consumer-key", prefix + "-consumer-secret", prefix + "-access-token", prefix + "-access-token-secret");
		}
	}

	public static Crawler storedCrawler(String name, String track, Application application) {
		// The crawler is stored with empty follow and locations and only English.
		int id = CrawlersDao.saveCrawlerOnDB(track, "", "", name, "en", application, -1);
		return new Crawler(id, name, track, "en", "", "", application);
	}

	/** Stores count tweets of crawlerId, one minute apart, the oldest first, with ids from firstId. */
	public static void storeTweets(int crawlerId, long firstId, int count) throws SQLException {
		try (Connection conn = db()) {
			// generate_series gives n from 0 to count-1. For example, firstId 1 and count 3 give
			// ids 1, 2 and 3, with times 0, 1 and 2 minutes after the base time.
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO tweets_schema.tweets(id,username,tweet_text,date,crawler_id) SELECT ? + n, 'user' || n, 'tweet ' || n, TIMESTAMP '2026-01-01' + n * INTERVAL '1 minute', ? FROM generate_series(0, ? - 1) n");
			stmt.setLong(1, firstId);
			stmt.setInt(2, crawlerId);
			stmt.setInt(3, count);
			stmt.executeUpdate();
		}
	}

	// ---- Swing ----

	/** Opens the main window as main() does, once the settings are stored. */
	public static DialogMainScreen mainScreen() throws Exception {
		// Built and shown on the event thread as Swing requires, then recorded for reset.
		DialogMainScreen screen = onEdtGet(() -> {
			DialogMainScreen window = new DialogMainScreen();
			window.frmTwittology.setVisible(true);
			return window;
		});
		screens.add(screen);
		return screen;
	}

	public static void onEdt(Runnable runnable) throws Exception {
		// invokeAndWait throws when called from the event thread itself, so the runnable runs
		// inline there.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeAndWait(runnable);
	}

	public static <T> T onEdtGet(Callable<T> callable) throws Exception {
		// Lists carry the result and the error out of the lambda, which cannot assign local
		// variables. The first error is rethrown on the calling thread.
		List<T> result = new ArrayList<>();
		List<Exception> error = new ArrayList<>();
		onEdt(() -> {
			try {
				result.add(callable.call());
			} catch (Exception e) {
				error.add(e);
			}
		});
		if (!error.isEmpty())
			throw error.get(0);
		return result.get(0);
	}

	/** Presses See Infos in the main table's first row and returns the tweets window it opens. */
	public static DialogSeeCrawlerInfos seeInfos(DialogMainScreen screen) throws Exception {
		pressCell(screen.tableCrawlers, 0, 3);
		return window(DialogSeeCrawlerInfos.class);
	}

	public static void click(Container container, String text) throws Exception {
		JButton button = find(container, JButton.class, text);
		onEdt(button::doClick);
	}

	/** Presses the button that a ButtonColumnRenderer draws in this cell, as a click on it does. */
	public static void pressCell(JTable table, int row, int column) throws Exception {
		onEdt(() -> {
			// editCellAt installs the column's ButtonColumnRenderer editor. Its button's listener
			// stops editing and then calls pressed, as a mouse click would.
			table.editCellAt(row, column);
			((JButton) table.getEditorComponent()).doClick();
		});
	}

	/** The first component of this type, with this text when text is not null. */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		List<T> all = findAll(container, type);
		// Returns the first match in depth-first order. No match throws an AssertionError, which
		// fails the test.
		for (T component : all) {
			if (text == null || text.equals(textOf(component)))
				return component;
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	/**
	 * Recurses into every container, listing each parent before the components inside it.
	 */
	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(findAll((Container) component, type));
		}
		return found;
	}

	private static String textOf(Component component) {
		try {
			// Any component with a public getText counts. Without one, the text is null and never
			// matches a given text.
			return (String) component.getClass().getMethod("getText").invoke(component);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The showing window of this class, waiting for it to appear. */
	public static <T extends Window> T window(Class<T> type) {
		waitFor(() -> showing(type) != null, "a " + type.getSimpleName());
		return showing(type);
	}

	public static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows()) {
			// Returns the first showing match. Disposed windows stay in Window.getWindows, so
			// isShowing filters them out.
			if (type.isInstance(window) && window.isShowing())
				return type.cast(window);
		}
		return null;
	}

	public static Frame mainFrame() {
		waitFor(() -> showingMainFrame() != null, "the main window");
		return showingMainFrame();
	}

	private static Frame showingMainFrame() {
		// The main frame is recognized by its title.
		for (Frame frame : Frame.getFrames())
			if ("Twittology".equals(frame.getTitle()) && frame.isShowing())
				return frame;
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not inherited.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	public static void waitFor(BooleanSupplier condition, String what) {
		// Polls every 50 ms for up to 15 seconds, then fails with what it was waiting for.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean())
				return;
			sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static void waitForMessage(String part) {
		waitFor(() -> hasMessage(part), "a message with \"" + part + "\" among " + messages);
	}

	public static boolean hasMessage(String part) {
		// Iterating a synchronizedList requires holding its lock, or a concurrent add could break
		// the loop.
		synchronized (messages) {
			for (String message : messages)
				if (message.contains(part))
					return true;
		}
		return false;
	}

	public static void answer(int... next) {
		synchronized (answers) {
			for (int answer : next)
				answers.add(answer);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Scans the showing dialogs every 50 ms off the event thread, then answers them in a task
	 * queued on the event thread.
	 */
	private static void answerDialogs() {
		while (true) {
			sleep(50);
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing())
					continue;
				List<JOptionPane> panes = findAll((JDialog) window, JOptionPane.class);
				List<JFileChooser> choosers = findAll((JDialog) window, JFileChooser.class);
				SwingUtilities.invokeLater(() -> {
					// The dialog may have closed between the scan and this task.
					if (!window.isShowing())
						return;
					for (JOptionPane pane : panes) {
						// A pane that already has a value was answered in an earlier pass, so it
						// is not recorded twice.
						if (pane.getValue() != JOptionPane.UNINITIALIZED_VALUE)
							continue;
						messages.add(String.valueOf(pane.getMessage()));
						Integer answer = null;
						// Only Yes/No questions use a queued answer, and plain messages are closed
						// with YES_OPTION.
						if (pane.getOptionType() == JOptionPane.YES_NO_OPTION) {
							synchronized (answers) {
								answer = answers.poll();
							}
						}
						pane.setValue(answer == null ? JOptionPane.YES_OPTION : answer);
					}
					for (JFileChooser chooser : choosers) {
						// With no folder set, every chooser is cancelled.
						if (chosenFolder == null) {
							chooser.cancelSelection();
						} else {
							chooser.setSelectedFile(chosenFolder);
							chooser.approveSelection();
						}
					}
				});
			}
		}
	}

	// ---- Twitter stand-in ----

	private static void startStub() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port. The socket is closed so the stub can bind
		// that port next.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		stub = new ProcessBuilder("python3", "stubs/twitter_api.py", "--port", String.valueOf(port), "--accounts", "stubs/accounts.json").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		stubUrl = "http://localhost:" + port;
		// Both twitter4j base URLs are set before any test builds a Twitter configuration, so REST
		// and streaming calls go to the stub.
		System.setProperty("twitter4j.restBaseURL", stubUrl + "/1.1/");
		System.setProperty("twitter4j.streamBaseURL", stubUrl + "/1.1/");
		// A fresh stand-in answers with no open streams once it listens.
		waitForStreams(0);
	}

	private static String stubCall(String method, String path, String json) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(stubUrl + path).openConnection();
		http.setRequestMethod(method);
		if (json != null) {
			http.setDoOutput(true);
			http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes one token of the whole body, and an empty body gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	public static int streams() throws Exception {
		// Reads the open stream count from the stub's JSON reply with a regex, failing the test if
		// it is missing.
		Matcher m = Pattern.compile("\"streams\": (\\d+)").matcher(stubCall("GET", "/stub/streams", null));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	public static void waitForStreams(int expected) {
		// Connection errors count as not yet, which covers the time before the stub listens.
		waitFor(() -> {
			try {
				return streams() == expected;
			} catch (Exception e) {
				return false;
			}
		}, expected + " open streams");
	}

	/** Posts a tweet to the stand-in and returns its id. */
	public static long postTweet(String json) throws Exception {
		// The stub's reply carries the id it gave the tweet.
		Matcher m = Pattern.compile("\"id\": (\\d+)").matcher(stubCall("POST", "/stub/tweet", json));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	public static void postNotice(String json) throws Exception {
		stubCall("POST", "/stub/notice", json);
	}
}
