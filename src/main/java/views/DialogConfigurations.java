/*
 * Shows a settings window with three tabs: a table of applications with Edit and Delete buttons, a
 * form to test and save database credentials, and a choice of how to open large tweet fetches. The
 * constructor loads the applications into the `applications` list and copies them into the table
 * model. The window passes itself as the callback to each button renderer and to every
 * `DialogAddApplication` it opens. The callbacks `newApplicationCreated`, `applicationUpdated` and
 * `editApplication` then keep that list, the table rows and the outer `myListener` in step,
 * matching list entries to rows by id and a row index.
 */
package views;

import commons.Database;
import commons.VisualizationOptions;

import daos.ApplicationsDao;
import daos.VisualizationOptionsDAO;

import interfaces.OnEditApplicationListener;
import interfaces.OnNewOrEditApplicationListener;
import interfaces.OnPressButtonTableConfigurationsListener;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import models.Application;

import utils.DatabaseCredentialsUtils;
import utils.DialogUtils;

/**
 * Implements both listener interfaces so the table's button renderers and the add/edit dialogs can
 * call back into this window.
 */
public class DialogConfigurations extends JFrame implements OnNewOrEditApplicationListener, OnPressButtonTableConfigurationsListener {
	private JTextField txtPath;
	private JTextField txtUser;
	private JTextField txtPassword;
	private JTable tableApplications;
	/**
	 * Filled once in the constructor, appended to by `newApplicationCreated`, and searched by id
	 * when a row is edited or updated; it is never reordered here.
	 */
	private List<Application> applications;
	private DefaultTableModel tableApplicationsModel;
	/**
	 * Outer listener that is asked to stop crawlers before an edit and is told about each finished
	 * update.
	 */
	private OnEditApplicationListener myListener;
	private JTextField txtX;
	private JRadioButton radioOpenLastX;
	private JRadioButton radioOpenFirstX;
	private JRadioButton radioOpenAll;
	private JRadioButton radioAlwaysAsk;
	private JLabel lblSaved;
	
	/**
	 * Create the frame.
	 */
	public DialogConfigurations(final OnEditApplicationListener myListener) {
		this.myListener = myListener;
		// Must be loaded before `addInitialApplications` runs, since that method only iterates
		// this list.
		applications = ApplicationsDao.getApplications();
		// With a null layout no manager positions anything, so every component below gets explicit
		// bounds.
		getContentPane().setLayout(null);
		setResizable(false);
		setTitle("Settings");
		// Closing hides the frame instead of disposing it.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setBounds(430, 35, 465, 244);
		
		JButton btnAddApplication = new JButton("Add Application");
		btnAddApplication.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// The no-argument connection test gates adding; when it fails, the missing-data
				// message is shown and no dialog opens.
				if(Database.testConnection()){
					new DialogAddApplication(DialogConfigurations.this);
				}else{
					Database.showDBDataMissingMessage();
				}
			}
		});
		btnAddApplication.setBounds(10, 11, 117, 23);
		final JPanel panelApplications = new JPanel();
		panelApplications.setLayout(null);
		panelApplications.add(btnAddApplication);
		
		final JPanel panelDatabase = new JPanel();
		panelDatabase.setLayout(null);
		
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 0, 459, 215);
		tabbedPane.addTab("Applications", panelApplications);
		
		tableApplications = new JTable();
		tableApplications.setBounds(10, 45, 434, 131);
		tableApplications.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"ID", "Name", "Crawlers", "", ""
			}
		) {
			// Columns 3 and 4 hold the texts "Edit" and "Delete" but are typed as buttons, and
			// renderers installed below draw them that way.
			Class[] columnTypes = new Class[] {
				int.class, String.class, int.class, JButton.class, JButton.class
			};
			// Only the two button columns are editable, so clicks there can reach the button
			// handling; ID, Name and Crawlers stay read-only.
			boolean[] columnEditables = new boolean[] {
				false, false, false, true, true
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		// The fixed widths add up to the scroll pane's width: 30 + 209 + 65 + 65 + 65 = 434.
		tableApplications.getColumnModel().getColumn(0).setResizable(false);
		tableApplications.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableApplications.getColumnModel().getColumn(0).setMinWidth(30);
		tableApplications.getColumnModel().getColumn(0).setMaxWidth(30);
		tableApplications.getColumnModel().getColumn(1).setResizable(false);
		tableApplications.getColumnModel().getColumn(1).setPreferredWidth(209);
		tableApplications.getColumnModel().getColumn(1).setMinWidth(209);
		tableApplications.getColumnModel().getColumn(1).setMaxWidth(209);
		tableApplications.getColumnModel().getColumn(2).setResizable(false);
		tableApplications.getColumnModel().getColumn(2).setPreferredWidth(65);
		tableApplications.getColumnModel().getColumn(2).setMinWidth(65);
		tableApplications.getColumnModel().getColumn(2).setMaxWidth(65);
		tableApplications.getColumnModel().getColumn(3).setPreferredWidth(65);
		tableApplications.getColumnModel().getColumn(3).setMinWidth(65);
		tableApplications.getColumnModel().getColumn(3).setMaxWidth(65);
		// Each renderer gets the table, the column it serves and this window as the target for its
		// button callbacks.
		tableApplications.getColumnModel().getColumn(3).setCellRenderer(new ConfigurationsButtonRenderer(tableApplications, 3, this));
		tableApplications.getColumnModel().getColumn(4).setPreferredWidth(65);
		tableApplications.getColumnModel().getColumn(4).setMinWidth(65);
		tableApplications.getColumnModel().getColumn(4).setMaxWidth(65);
		tableApplications.getColumnModel().getColumn(4).setCellRenderer(new ConfigurationsButtonRenderer(tableApplications, 4, this));
		tableApplicationsModel = (DefaultTableModel) tableApplications.getModel();
		
		// The panel holds the scroll pane rather than the table, so the scroll pane's bounds
		// decide where the table appears.
		JScrollPane scrollPanelApplications = new JScrollPane(tableApplications);
		scrollPanelApplications.setBounds(10, 45, 434, 131);
		panelApplications.add(scrollPanelApplications);
		
		tabbedPane.addTab("Database", panelDatabase);
		addInitialApplications();
		
		JLabel lblPath = new JLabel("Path with DB name");
		lblPath.setBounds(10, 11, 109, 14);
		panelDatabase.add(lblPath);
		
		JLabel lblUser = new JLabel("User");
		lblUser.setBounds(10, 48, 46, 14);
		panelDatabase.add(lblUser);
		
		JLabel lblPassword = new JLabel("Password");
		lblPassword.setBounds(10, 89, 61, 14);
		panelDatabase.add(lblPassword);
		
		txtPath = new JTextField();
		txtPath.setToolTipText("Path with Database name. Ex.: 'localhost/Twitter_Crawler'");
		txtPath.setBounds(129, 3, 315, 30);
		txtPath.setColumns(10);
		panelDatabase.add(txtPath);
		
		txtUser = new JTextField();
		txtUser.setColumns(10);
		txtUser.setBounds(129, 40, 315, 30);
		panelDatabase.add(txtUser);
		
		txtPassword = new JTextField();
		txtPassword.setColumns(10);
		txtPassword.setBounds(129, 81, 315, 30);
		panelDatabase.add(txtPassword);
		
		// Runs after the three text fields exist, because it writes into them.
		setFields();
		
		final JLabel lblConnectionStatus = new JLabel();
		lblConnectionStatus.setFont(new Font("Tahoma", Font.PLAIN, 9));
		lblConnectionStatus.setHorizontalAlignment(SwingConstants.LEFT);
		lblConnectionStatus.setBounds(10, 155, 188, 19);
		panelDatabase.add(lblConnectionStatus);
		
		JButton btnTestConnection = new JButton("Test Connection");
		btnTestConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Tests the values as typed without storing them.
				if(Database.testConnection(txtPath.getText(), txtUser.getText(), txtPassword.getText())){
					lblConnectionStatus.setText("Connection OK!");
				}else{
					lblConnectionStatus.setText("Connection NOT OK!");
				}
			}
		});
		btnTestConnection.setBounds(208, 153, 119, 23);
		panelDatabase.add(btnTestConnection);
		
		JButton btnSaveDatabaseInfos = new JButton("Save");
		btnSaveDatabaseInfos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// Credentials are stored only when `testConnectionAndCreateDatabase` returns true;
				// on failure the status label changes and nothing is saved.
				if(Database.testConnectionAndCreateDatabase(txtPath.getText(), txtUser.getText(), txtPassword.getText())) {
						DatabaseCredentialsUtils.setCredentials(txtPath.getText(), txtUser.getText(), txtPassword.getText());
						lblConnectionStatus.setText("Connection OK! - Saved");
				} else {
					lblConnectionStatus.setText("Connection NOT OK! - Not Saved");
				}
			}
		});
		btnSaveDatabaseInfos.setBounds(355, 153, 89, 23);
		panelDatabase.add(btnSaveDatabaseInfos);
				
		final JPanel panelVisualization = new JPanel();
		panelVisualization.setLayout(null);
		tabbedPane.addTab("Visualization", panelVisualization);
		
		JLabel lblText = new JLabel("If there are more than one thousand tweets fetched. How do you want to open it?");
		lblText.setHorizontalAlignment(SwingConstants.CENTER);
		lblText.setBounds(10, 11, 434, 20);
		panelVisualization.add(lblText);
		
		// Read once when the window opens. Each radio button is compared with this value, so at
		// most one starts selected, and none does if the value matches no option.
		final VisualizationOptions vis = VisualizationOptionsDAO.getVisualizationOption();
		
		radioAlwaysAsk = new JRadioButton("Always Ask");
		radioAlwaysAsk.setBounds(20, 38, 109, 23);
		if(vis == VisualizationOptions.ALWAYS_ASK){
			radioAlwaysAsk.setSelected(true);
		}
		panelVisualization.add(radioAlwaysAsk);
		
		radioOpenAll = new JRadioButton("Open All (may take a while)");
		radioOpenAll.setBounds(20, 67, 177, 23);
		if(vis == VisualizationOptions.OPEN_ALL){
			radioOpenAll.setSelected(true);
		}
		panelVisualization.add(radioOpenAll);
		
		radioOpenFirstX = new JRadioButton("Open first X");
		radioOpenFirstX.setBounds(205, 67, 109, 23);
		if(vis == VisualizationOptions.OPEN_FIRST_X){
			radioOpenFirstX.setSelected(true);
		}
		panelVisualization.add(radioOpenFirstX);
		
		radioOpenLastX = new JRadioButton("Open last X");
		radioOpenLastX.setBounds(328, 67, 109, 23);
		if(vis == VisualizationOptions.OPEN_LAST_X){
			radioOpenLastX.setSelected(true);
		}
		panelVisualization.add(radioOpenLastX);
		
		// The group keeps the four choices mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(radioAlwaysAsk);
		group.add(radioOpenAll);
		group.add(radioOpenFirstX);
		group.add(radioOpenLastX);
		
		JLabel lblX = new JLabel("X   = ");
		lblX.setBounds(284, 104, 46, 14);
		panelVisualization.add(lblX);
		
		txtX = new JTextField();
		txtX.setColumns(10);
		txtX.setBounds(321, 97, 59, 29);
		// X is filled with the stored quantity only when the stored option uses it (first X or
		// last X); otherwise the field starts empty.
		if(vis != VisualizationOptions.OPEN_FIRST_X && vis != VisualizationOptions.OPEN_LAST_X){
			txtX.setText("");
		}else{
			txtX.setText(String.valueOf(VisualizationOptionsDAO.getVisualizationQtd()));
		}
		panelVisualization.add(txtX);
		
		JButton btnSaveVisualization = new JButton("Save");
		btnSaveVisualization.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveVisualizationOptions();
			}
		});
		btnSaveVisualization.setBounds(355, 153, 89, 23);
		panelVisualization.add(btnSaveVisualization);
		
		lblSaved = new JLabel("");
		lblSaved.setBounds(284, 157, 46, 14);
		panelVisualization.add(lblSaved);
		// The tabbed pane is added last, once every panel is filled.
		getContentPane().add(tabbedPane);
		
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	/**
	 * Fills the form only when a stored path exists; user and password are copied without their
	 * own null check.
	 */
	private void setFields() {
		if(DatabaseCredentialsUtils.getPath() != null){
			txtPath.setText(DatabaseCredentialsUtils.getPath());
			txtUser.setText(DatabaseCredentialsUtils.getUsername());
			txtPassword.setText(DatabaseCredentialsUtils.getPassword());
		}
	}

	/**
	 * Validation runs first, so the `Integer.valueOf` calls below cannot throw. ALWAYS_ASK and
	 * OPEN_ALL store a quantity of 0. For example, first X selected with X = "250" stores
	 * (OPEN_FIRST_X, 250).
	 */
	protected void saveVisualizationOptions() {
		if(validateVisualizationOptions()){
			if(radioAlwaysAsk.isSelected()){
				VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.ALWAYS_ASK, 0);
			}else if(radioOpenAll.isSelected()){
				VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_ALL, 0);
			}else if(radioOpenFirstX.isSelected()){
				VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_FIRST_X, Integer.valueOf(txtX.getText()));
			}else if(radioOpenLastX.isSelected()){
				VisualizationOptionsDAO.setVisualizationOptions(VisualizationOptions.OPEN_LAST_X, Integer.valueOf(txtX.getText()));
			}
		
			lblSaved.setText("Saved!");
		}
	}
	
	/**
	 * X is required only when first-X or last-X is selected, and must then be a number.
	 */
	private boolean validateVisualizationOptions() {
		// With "abc", `Integer.valueOf` throws and the number error is shown. "-5" parses and
		// passes, and " 5" fails because spaces are not trimmed.
		if(radioOpenFirstX.isSelected() || radioOpenLastX.isSelected()){
			if(txtX.getText().equals("") || txtX.getText().isEmpty()){
				DialogUtils.showErrorDialog("You have to give a value for X!");
				return false;
			}
			try{
				Integer.valueOf(txtX.getText());
			}catch(NumberFormatException ex){
				DialogUtils.showErrorDialog("Please, type a number!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds rows in list order, so at start row i shows `applications.get(i)`, with the fixed texts
	 * in the two button columns.
	 */
	private void addInitialApplications() {
		for(Application application : applications){
			tableApplicationsModel.addRow(new Object[]{application.getId(), application.getName(), application.getCrawlersCount(), "Edit", "Delete"});
		}
	}
	
	@Override
	public void newApplicationCreated(final Application application) {
		// The new row is appended at the end of the table, and the application to the list that
		// Edit looks it up in.
		applications.add(application);
		tableApplicationsModel.addRow(new Object[]{application.getId(), application.getName(), application.getCrawlersCount(), "Edit", "Delete"});
	}
	@Override
	public void applicationUpdated(final Application myapplication, final int row) {
		// The loop matches the id, but the values it writes come from the list's entry, not from
		// `myapplication`. If no id matches, the row is left as it was, but the listener and the
		// dialog below still run.
		for(Application application : applications){
			if(application.getId() == myapplication.getId()){
				tableApplicationsModel.setValueAt(application.getId(), row, 0);
				tableApplicationsModel.setValueAt(application.getName(), row, 1);
				tableApplicationsModel.setValueAt(application.getCrawlersCount(), row, 2);
				tableApplicationsModel.setValueAt("Edit", row, 3);
				tableApplicationsModel.setValueAt("Delete", row, 4);
			}
		}
		// The outer listener is told even when no list entry matched.
		myListener.updateCrawlerApplications(myapplication);
		DialogUtils.showInformationDialog("The Crawlers using this application will not be updated until you close and open the crawler!");
	}
	@Override
	public void editApplication(final int applicationId, final int row) {
		// Crawlers using the application are stopped first, and their count is returned for the
		// warning, before the edit dialog opens.
		final int crawlersUsingApplication = myListener.stopCrawlersFromApplication(applicationId);
		if(crawlersUsingApplication > 0){
			DialogUtils.showInformationDialog("There are " + crawlersUsingApplication + " crawlers using this application, if some are running, it will be stopped!");
		}
		// The edit dialog receives the row so it can report back through `applicationUpdated`; if
		// no list entry has this id, no dialog opens.
		for(Application application : applications){
			if(application.getId() == applicationId){
				new DialogAddApplication(this, application, row);
			}
		}
	}
}
