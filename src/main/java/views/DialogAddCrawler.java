/*
 * Builds a fixed-layout form for creating, copying or editing a crawler's filters: name, track
 * terms, users to follow, locations, a set of language checkboxes and an application chosen from
 * ApplicationsDao. The three-argument constructor fills the form from an existing Crawler. Its
 * editing flag decides what Save does: either update that crawler in place and in the database
 * through CrawlersDao.updateCrawlerOnDB, or build and start a new Crawler. Either path reports the
 * result to OnNewCrawlerListener.newCrawlerCreated with the editing flag and then disposes the
 * window. The checkboxes field links the sorted language boxes built in showCustomDialog to the
 * handler that joins their codes.
 */
package views;

import commons.Constants;

import daos.ApplicationsDao;
import daos.CrawlersDao;

import interfaces.OnNewCrawlerListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringJoiner;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import models.Application;
import models.Crawler;

import utils.DialogUtils;

public class DialogAddCrawler extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Filled once, in sorted label order, by showCustomDialog. The Add/Save handler walks it in
	 * that order, so the joined language codes follow alphabetical label order.
	 */
	private List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();
	private OnNewCrawlerListener listener;
	/**
	 * The source crawler for the form. With editing false it only serves as a template for a copy,
	 * and a new crawler is created. With editing true the handler writes the new values into this
	 * object.
	 */
	private Crawler crawlerCopy = null;
	private boolean editing = false;

	public DialogAddCrawler(OnNewCrawlerListener listener) {
		this.listener = listener;
		showCustomDialog();
	}

	/**
	 * The fields must be set before showCustomDialog, which reads them for the title, the button
	 * text and every prefilled value.
	 */
	public DialogAddCrawler(OnNewCrawlerListener listener, Crawler crawler, boolean editing) {
		this.listener = listener;
		crawlerCopy = crawler;
		this.editing = editing;
		showCustomDialog();
	}

	private void showCustomDialog() {
		setResizable(false);

		if (editing)
			setTitle("Editing Crawler");
		else {
			setTitle("Add New Crawler");
		}
		// Closing the window disposes it, as the Add/Save and Cancel buttons do.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(430, 35, 450, 694);

		// A null layout means every component below is positioned only by its setBounds pixels.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.WHITE);

		JLabel crawlerNameLabel = new JLabel();
		crawlerNameLabel.setToolTipText("Name of the Crawler, used to help you identify it.");
		crawlerNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		crawlerNameLabel.setText("Crawler Name *");
		crawlerNameLabel.setBounds(5, 14, 90, 18);
		getContentPane().add(crawlerNameLabel);

		JTextField crawlerNameTextField = new JTextField();
		crawlerNameTextField.setToolTipText("Name of the Crawler, used to help you identify it.");
		crawlerNameTextField.setBounds(105, 10, 329, 27);
		getContentPane().add(crawlerNameTextField);
		crawlerNameTextField.setColumns(10);

		JLabel trackLabel = new JLabel();
		trackLabel.setToolTipText("Add the terms that Twitter should filter. Add separeted by comma.");
		trackLabel.setHorizontalAlignment(SwingConstants.LEFT);
		trackLabel.setText("Track *");
		trackLabel.setBounds(5, 85, 69, 18);
		getContentPane().add(trackLabel);

		JTextArea trackTextArea = new JTextArea(20, 20);
		trackTextArea.setLineWrap(true);
		trackTextArea.setToolTipText("Add the terms that Twitter should filter. Add separeted by comma.");

		JScrollPane trackScroll = new JScrollPane(trackTextArea);
		trackScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		trackScroll.setBounds(105, 55, 329, 77);
		getContentPane().add(trackScroll);

		JLabel followLabel = new JLabel("Follow");
		followLabel.setToolTipText("Add the users that Twitter should filter. Add separeted by comma.");
		followLabel.setBounds(5, 179, 61, 18);
		getContentPane().add(followLabel);

		JTextArea followTextArea = new JTextArea(20, 20);
		followTextArea.setLineWrap(true);
		followTextArea.setToolTipText("Add the users that Twitter should filter. Add separeted by comma.");

		JScrollPane followScroll = new JScrollPane(followTextArea);
		followScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		followScroll.setBounds(105, 151, 329, 77);
		getContentPane().add(followScroll);

		JLabel locationsLabel = new JLabel("Locations");
		locationsLabel.setToolTipText(
				"A comma-separated list of longitude,latitude pairs specifying a set of bounding boxes to filter Tweets by.");
		locationsLabel.setBounds(5, 282, 97, 18);
		getContentPane().add(locationsLabel);

		JTextArea locationsTextArea = new JTextArea(20, 20);
		locationsTextArea.setLineWrap(true);
		locationsTextArea.setToolTipText(
				"A comma-separated list of longitude,latitude pairs specifying a set of bounding boxes to filter Tweets by.");

		JScrollPane locationsScroll = new JScrollPane(locationsTextArea);
		locationsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		locationsScroll.setBounds(105, 254, 329, 77);
		getContentPane().add(locationsScroll);

		JLabel languagensLabel = new JLabel("Languages *");
		languagensLabel
				.setToolTipText("Add the languages that Twitter should filter. Select the languages that you tweets to be.");
		languagensLabel.setBounds(5, 445, 80, 18);
		getContentPane().add(languagensLabel);

		JPanel panelLanguages = new JPanel();
		panelLanguages
				.setToolTipText("Add the languages that Twitter should filter. Select the languages that you tweets to be.");
		panelLanguages.setLayout(new BoxLayout(panelLanguages, BoxLayout.Y_AXIS));

		// Stays null in add mode, so no checkbox starts selected.
		Set<String> languagesCopy = null;

		if (crawlerCopy != null)
			languagesCopy = new HashSet<>(Arrays.asList(crawlerCopy.getLanguages().split(",")));

		// A TreeSet sorts the labels, so the checkbox order is alphabetical whatever the iteration
		// order of Constants.LANGUAGES.
		SortedSet<String> keys = new TreeSet<String>(Constants.LANGUAGES.keySet());

		for (String language : keys) {
			JCheckBox checkbox = new JCheckBox(language);

			// The check compares the map's value for this label against the stored set, not the
			// label itself, because the crawler keeps values while the checkboxes show labels.
			if (languagesCopy != null && languagesCopy.contains(Constants.LANGUAGES.get(language)))
				checkbox.setSelected(true);

			checkboxes.add(checkbox);
			panelLanguages.add(checkbox);
		}

		JScrollPane scroll_languages = new JScrollPane(panelLanguages);
		scroll_languages.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll_languages.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll_languages.setBounds(105, 361, 329, 177);
		getContentPane().add(scroll_languages);

		JComboBox<String> comboBoxAplication = new JComboBox<String>();
		comboBoxAplication.setBounds(105, 562, 329, 20);
		// This placeholder sits first and is what the Save handler tests for to detect that no
		// application was chosen.
		comboBoxAplication.addItem("Select");
		comboBoxAplication.setToolTipText("Select the application wich keys will be used.");

		// The map's keys are the names shown in the combo, and its values are what the handler
		// later passes to ApplicationsDao.getApplication.
		Map<String, Integer> applications = ApplicationsDao.getApplicationsWithFields();

		for (String name : applications.keySet()) {
			comboBoxAplication.addItem(name);
		}

		// In a non-editable JComboBox, a name that is not in the list leaves "Select" chosen, so
		// saving then asks for an application again. An edited or copied crawler comes with its
		// application chosen.
		if (crawlerCopy != null)
			comboBoxAplication.setSelectedItem(crawlerCopy.getApplication().getName());

		getContentPane().add(comboBoxAplication);

		JLabel applicationLabel = new JLabel("Application *");
		applicationLabel.setToolTipText("Select the application wich keys will be used.");
		applicationLabel.setBounds(5, 565, 80, 18);
		getContentPane().add(applicationLabel);

		JButton btnAdd;

		if (editing)
			btnAdd = new JButton("Save");
		else
			btnAdd = new JButton("Add");

		btnAdd.setBounds(345, 631, 89, 23);
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = crawlerNameTextField.getText();
				// Only "\n" characters are removed; spaces and other whitespace stay, so a name of
				// spaces passes the empty check.
				name = name.replaceAll("\n", "");

				if (name.equals("") || name.isEmpty()) {
					DialogUtils.showErrorDialog("Please insert a name to the Crawler");
					crawlerNameTextField.requestFocus();
					return;
				}

				String track = trackTextArea.getText();
				// Newlines are removed from track before the check and before storing. Follow and
				// locations are read later exactly as typed, newlines included.
				track = track.replaceAll("\n", "");

				if (track.equals("") || track.isEmpty()) {
					DialogUtils.showErrorDialog("Please insert at least one track filter");
					trackTextArea.requestFocus();
					return;
				}

				// The checks run in order (name, track, application, languages), and the first
				// failure shows its error and leaves the window open.
				String applicationText = (String) comboBoxAplication.getSelectedItem();

				if (applicationText.equals("Select")) {
					DialogUtils.showErrorDialog("Select an Application");
					return;
				}

				// The chosen name is mapped back through the applications map built when the
				// dialog opened, then loaded from the DAO.
				Application application = ApplicationsDao.getApplication(applications.get(applicationText));
				String follow = followTextArea.getText();
				String locations = locationsTextArea.getText();
				StringJoiner joiner = new StringJoiner(",");
				// Counts the ticked boxes. The joiner alone cannot reveal an empty result, so zero
				// triggers the language error below.
				int cont = 0;

				for (JCheckBox checkBox : checkboxes) {
					if (checkBox.isSelected()) {
						cont++;
						// The joined string holds map values, not labels. Ticking two boxes whose
						// values are a and b gives "a,b", the same format that is split when the
						// form is filled.
						joiner.add(Constants.LANGUAGES.get(checkBox.getText()));
					}
				}

				if (cont == 0) {
					DialogUtils.showErrorDialog("Select at least one language");
					return;
				}

				// The in-memory crawler is updated first. The database write then reuses its new
				// languages string, and the listener receives that same object.
				if (editing) {
					crawlerCopy.setName(name);
					crawlerCopy.setTrack(track);
					crawlerCopy.setLanguages(joiner.toString());
					crawlerCopy.setFollow(follow);
					crawlerCopy.setLocations(locations);
					crawlerCopy.setApplication(application);

					CrawlersDao.updateCrawlerOnDB(name, track, follow, locations, crawlerCopy.getLanguages(), application,
							crawlerCopy.getCrawlerId());
					listener.newCrawlerCreated(crawlerCopy, editing);
				}

				else {
					// The new crawler is started before the listener hears of it, so the listener
					// gets one that is already running.
					Crawler crawler = new Crawler(name, track, joiner.toString(), follow, locations, application);
					crawler.startCrawler();
					listener.newCrawlerCreated(crawler, editing);
				}

				// The form closes only after a successful update or create; every failed check
				// returns before this point.
				dispose();
			}
		});

		getContentPane().add(btnAdd);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setBounds(233, 631, 89, 23);
		// Cancel only disposes the form. In edit mode the crawler stays unchanged, since values
		// are copied onto it only on Save.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getContentPane().add(btnCancel);

		JLabel lblParametersHelp = new JLabel("Doubts with parameters? Check detailed definitions at goo.gl/QjB5pS");
		lblParametersHelp.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblParametersHelp.setBounds(105, 593, 329, 18);
		getContentPane().add(lblParametersHelp);

		JLabel lblObligatoryFieldsHave = new JLabel("Obligatory fields have * in the label.");
		lblObligatoryFieldsHave.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblObligatoryFieldsHave.setBounds(105, 609, 169, 18);
		getContentPane().add(lblObligatoryFieldsHave);

		// Text fields are filled last, after all components exist. A copy gets " - Copy" appended
		// so its name differs from the source, while editing keeps the name as is.
		if (crawlerCopy != null) {
			if (editing)
				crawlerNameTextField.setText(crawlerCopy.getName());
			else
				crawlerNameTextField.setText(crawlerCopy.getName() + " - Copy");

			trackTextArea.setText(crawlerCopy.getTrack());
			followTextArea.setText(crawlerCopy.getFollow());
			locationsTextArea.setText(crawlerCopy.getLocations());
		}

		// Centring replaces the 430,35 position from setBounds, and showing the window here makes
		// construction alone enough to open the dialog.
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
