/*
 * Main Swing window that lists stored crawlers and routes user actions on them. main sets the
 * Nimbus look and feel, tests the database connection and builds the frame on the event dispatch
 * thread. The constructor loads the crawlers from CrawlersDao before initialize builds the table,
 * so the list and the table model start out in step. From then on the in-memory crawlers list and
 * tableModel are shared state, matched by the crawler id held in column 0. The interface callbacks
 * invoked by the button renderers and the child dialogs must keep both in step.
 */
package views;

import commons.CrawlerStatus;
import commons.Database;
import commons.OrderResults;
import commons.VisualizationOptions;

import daos.CrawlersDao;
import daos.TweetsDao;
import daos.VisualizationOptionsDAO;

import interfaces.OnAskForDuplicate;
import interfaces.OnCrawlerStatusChanged;
import interfaces.OnEditApplicationListener;
import interfaces.OnNewCrawlerListener;
import interfaces.OnPressButtonTableMainScreenListener;
import interfaces.OnVisualizationOptionSelected;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;

import models.Application;
import models.Crawler;

import utils.DialogUtils;
import utils.ExportTweetsUtils;

public class DialogMainScreen implements OnNewCrawlerListener, OnPressButtonTableMainScreenListener, OnCrawlerStatusChanged, OnAskForDuplicate, OnEditApplicationListener, OnVisualizationOptionSelected {

	JFrame frmTwittology;
	JComboBox<String> comboBoxQuantidade;
	DefaultTableModel tableModel;
	JTable tableCrawlers;
	JButton btnAddCrawler;
	ButtonGroup btnGroupTipo;
	JScrollPane scrollPanelCrawlers;
	/**
	 * In-memory crawlers, one per table row; a row and its crawler are linked only by the id in
	 * column 0.
	 */
	List<Crawler> crawlers;
	JButton buttonExport = new JButton("Export");
	private JButton btnSettings;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Set before any component is created so every component built afterwards uses it.
		setLookAndFeel();
		// A failed connection test only shows a message; the window is still opened afterwards.
		if (!Database.testConnection())
			Database.showDBDataMissingMessage();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					DialogMainScreen window = new DialogMainScreen();
					// Passing null centres the frame on the screen.
					window.frmTwittology.setLocationRelativeTo(null);
					window.frmTwittology.setVisible(true);
				} catch (Exception e) {
					DialogUtils.showErrorDialog("Some Error occurred while trying to run the Application \n\n"+e.getMessage());
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * Sets the Nimbus look and feel.
	 */
    private static void setLookAndFeel() {        
        // Takes the first installed look and feel named Nimbus; if none is installed, the default
        // one stays.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
                try {
					UIManager.setLookAndFeel(info.getClassName());
				} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
						| UnsupportedLookAndFeelException e) {
                	Logger.getLogger(DialogMainScreen.class.getName()).log(Level.SEVERE, null, e);
                	DialogUtils.showErrorDialog("Some Error occurred while trying to set Look and Feel \n\n"+e.getMessage());
    				e.printStackTrace();
				}
                // Leaves the loop once Nimbus is found, even if applying it failed.
                break;
            }
        }
    }

	/**
	 * Create the application.
	 */
	public DialogMainScreen() {
		// Must run before initialize, because addInitialCrawlers reads this list to fill the
		// table.
		crawlers = CrawlersDao.getCrawlers();
		initialize();
	}
	
	/**
	 * Only crawlers whose status is RUNNING are told to stop; the others are left alone.
	 */
	protected void stopCrawlers() {
		for (Crawler crawler : crawlers) {
			if (crawler.getStatus() == CrawlerStatus.RUNNING)
				crawler.stopCrawler();
		}		
	}
	
	/**
	 * Returns true at the first running crawler found, and false for an empty list.
	 */
	protected boolean checkRuningCrawler() {
		for (Crawler crawler : crawlers) {
			if (crawler.getStatus() == CrawlerStatus.RUNNING)
				return true;
		}
		return false;
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmTwittology = new JFrame();
		frmTwittology.getContentPane().setBackground(new Color(255, 255, 255));
		frmTwittology.setBackground(Color.WHITE);
		frmTwittology.setTitle("Twittology");
		frmTwittology.setResizable(false);
		frmTwittology.setBounds(250, 25, 900, 700);
		// With a null layout, every component is placed by the absolute pixel bounds given to
		// setBounds.
		frmTwittology.getContentPane().setLayout(null);
		
		setCloseConfirmationListener();
				
		btnGroupTipo = new ButtonGroup();		

		tableCrawlers = new JTable();
		tableCrawlers.setRowSelectionAllowed(false);
		tableCrawlers.setBounds(26, 0, 520, 155);
		tableCrawlers.setFillsViewportHeight(true);
		// Column 0 holds the int id and column 1 the name, neither editable; columns 2 to 5 hold
		// button labels and are the only editable cells.
		tableCrawlers.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"ID", "Crawler Name", "", "", "", ""
			}
		) {
			Class[] columnTypes = new Class[] {
				int.class, String.class, javax.swing.JButton.class, javax.swing.JButton.class, javax.swing.JButton.class, javax.swing.JButton.class
			};
			boolean[] columnEditables = new boolean[] {
				false, false, true, true, true, true
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		// Fixed widths are 30 + 445 + 90 + 110 + 110 + 85 = 870 pixels, which fits inside the
		// 874-pixel-wide scroll pane.
		tableCrawlers.getColumnModel().getColumn(0).setResizable(false);
		tableCrawlers.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableCrawlers.getColumnModel().getColumn(0).setMinWidth(30);
		tableCrawlers.getColumnModel().getColumn(0).setMaxWidth(30);
		tableCrawlers.getColumnModel().getColumn(1).setResizable(false);
		tableCrawlers.getColumnModel().getColumn(1).setPreferredWidth(445);
		tableCrawlers.getColumnModel().getColumn(1).setMinWidth(445);
		tableCrawlers.getColumnModel().getColumn(1).setMaxWidth(445);
		tableCrawlers.getColumnModel().getColumn(2).setPreferredWidth(90);
		tableCrawlers.getColumnModel().getColumn(2).setMinWidth(90);
		tableCrawlers.getColumnModel().getColumn(2).setMaxWidth(90);
		// Each button column gets its own renderer, given its column index and this screen as the
		// listener for its clicks.
		tableCrawlers.getColumnModel().getColumn(2).setCellRenderer(new MainScreenButtonRenderer(tableCrawlers, 2, this));
		tableCrawlers.getColumnModel().getColumn(3).setPreferredWidth(110);
		tableCrawlers.getColumnModel().getColumn(3).setMinWidth(110);
		tableCrawlers.getColumnModel().getColumn(3).setMaxWidth(110);
		tableCrawlers.getColumnModel().getColumn(3).setCellRenderer(new MainScreenButtonRenderer(tableCrawlers, 3, this));
		tableCrawlers.getColumnModel().getColumn(4).setPreferredWidth(110);
		tableCrawlers.getColumnModel().getColumn(4).setMinWidth(110);
		tableCrawlers.getColumnModel().getColumn(4).setMaxWidth(110);
		tableCrawlers.getColumnModel().getColumn(4).setCellRenderer(new MainScreenButtonRenderer(tableCrawlers, 4, this));
		tableCrawlers.getColumnModel().getColumn(5).setPreferredWidth(85);
		tableCrawlers.getColumnModel().getColumn(5).setMinWidth(85);
		tableCrawlers.getColumnModel().getColumn(5).setMaxWidth(85);
		tableCrawlers.getColumnModel().getColumn(5).setCellRenderer(new MainScreenButtonRenderer(tableCrawlers,5, this));
		// The model set above is a DefaultTableModel subclass, so the cast holds; it must be
		// assigned before addInitialCrawlers adds rows.
		tableModel = (DefaultTableModel) tableCrawlers.getModel();
		
		scrollPanelCrawlers = new JScrollPane(tableCrawlers);
		scrollPanelCrawlers.setBounds(10, 53, 874, 607);
		frmTwittology.getContentPane().add(scrollPanelCrawlers);
		
		addInitialCrawlers();
		
		btnAddCrawler = new JButton("Start New Crawler");
		btnAddCrawler.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The connection is tested again on every click, so the add dialog opens only
				// while the database is reachable.
				if (Database.testConnection())
					new DialogAddCrawler(DialogMainScreen.this);
				else
					Database.showDBDataMissingMessage();
			}
		});
		btnAddCrawler.setBounds(10, 11, 168, 31);
		frmTwittology.getContentPane().add(btnAddCrawler);
		
		btnSettings = new JButton("Settings");
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike adding a crawler, opening the settings dialog does not test the database
				// connection.
				new DialogConfigurations(DialogMainScreen.this);
			}
		});
		btnSettings.setBounds(188, 11, 168, 31);
		frmTwittology.getContentPane().add(btnSettings);

	}

	/**
	 * Sets the close confirmation listener.
	 */
	private void setCloseConfirmationListener() {
		// Stops Swing from closing the frame itself, so the listener below alone decides whether
		// the application exits.
		frmTwittology.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frmTwittology.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// With a crawler running, answering anything but YES_OPTION does nothing and the
				// window stays open.
				if (checkRuningCrawler()) {
					if (JOptionPane.showConfirmDialog(null, "There are crawlers running? \nAre you sure you want to close and exit?",
							"WARNING", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Crawlers are stopped before the database is disconnected and the JVM
						// exits.
						stopCrawlers();
						e.getWindow().dispose();
						Database.disconnect();
						System.exit(0);
					}
				}
				else {
					e.getWindow().dispose();
					Database.disconnect();
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Loaded crawlers get "Start" as their column 4 label, whereas addCrawlerOnTable uses "Pause"
	 * for crawlers created while the screen is open.
	 */
	private void addInitialCrawlers() {		
		for (Crawler crawler : crawlers) {
			tableModel.addRow(new Object[]{
					crawler.getCrawlerId(),
					crawler.getName(),
					"Export",
					"See Infos",
					"Start",
					"Delete"});
		}
	}

	@Override
	public void newCrawlerCreated(Crawler crawler, boolean isEditing) {
		crawlers.add(crawler);
		addCrawlerOnTable(crawler);
	}
	
	private void addCrawlerOnTable(Crawler crawler) {
		tableModel.addRow(new Object[]{
				crawler.getCrawlerId(),
				crawler.getName(),
				"Export",
				"See Infos",
				"Pause",
				"Delete"});
	}
	
	//implementing table action listener methods	
	@Override
	public void stopCrawler(int crawlerId) {
		// Scans the whole list and acts on every crawler with this id; an unknown id does nothing.
		for (Crawler crawler : crawlers) {
			if (crawler.getCrawlerId() == crawlerId)
				crawler.stopCrawler();
		}
	}

	@Override
	public void startCrawler(int crawlerId) {
		for (Crawler crawler : crawlers) {
			if (crawler.getCrawlerId() == crawlerId)
				crawler.startCrawler();
		}
	}

	@Override
	public void exportCrawlerTweets(int crawlerId) {
		for (Crawler crawler : crawlers) {
			if (crawler.getCrawlerId() == crawlerId)
				ExportTweetsUtils.exportTweets(crawler);
		}
	}

	@Override
	public void seeCrawlerTweets(int crawlerId) {
		// The tweet count is fetched first, and only counts above 1000 consult the stored
		// visualization option; a count of exactly 1000 loads everything.
		int countTweets = TweetsDao.getTweetsByCrawlerCount(crawlerId);
		Crawler crawler = null;
		for (Crawler crawlerTemp : crawlers) {
			if (crawlerTemp.getCrawlerId() == crawlerId)
				crawler = crawlerTemp;
		}
		if (countTweets > 1000) {
			// A null or ALWAYS_ASK option opens the choice dialog instead, and its answer comes
			// back through selected.
			if ((VisualizationOptionsDAO.getVisualizationOption() == null) || (VisualizationOptionsDAO.getVisualizationOption() == VisualizationOptions.ALWAYS_ASK)) {				
				new DialogVisualizationOptions(this, crawlerId);
				return;
			}
			else if (VisualizationOptionsDAO.getVisualizationOption() == VisualizationOptions.OPEN_ALL) {
				new DialogSeeCrawlerInfos(crawler, this,this, TweetsDao.getAllTweetsFromCrawler(crawler.getCrawlerId()));
				return;
			}
			else if (VisualizationOptionsDAO.getVisualizationOption() == VisualizationOptions.OPEN_FIRST_X) {
				// For example, with 1500 tweets, OPEN_FIRST_X and a stored quantity of 200, only
				// 200 tweets are loaded in ascending order.
				new DialogSeeCrawlerInfos(crawler, this,this,TweetsDao.getLimitedTweetsFromCrawler(crawler.getCrawlerId(), VisualizationOptionsDAO.getVisualizationQtd(), OrderResults.ASCENDING));
				return;
			}
			else if (VisualizationOptionsDAO.getVisualizationOption() == VisualizationOptions.OPEN_LAST_X) {
				new DialogSeeCrawlerInfos(crawler, this,this,TweetsDao.getLimitedTweetsFromCrawler(crawler.getCrawlerId(), VisualizationOptionsDAO.getVisualizationQtd(), OrderResults.DESCENDING));
				return;
			}
		}
		// Reached when the count is 1000 or less, or when the stored option matches none of the
		// cases above; all tweets are loaded.
		new DialogSeeCrawlerInfos(crawler, this,this, TweetsDao.getAllTweetsFromCrawler(crawler.getCrawlerId()));
	}

	@Override
	public void updateStatus(int crawlerId, String newStatus) {
		// Writes newStatus as the column 4 button label on every row whose id matches.
		for (int i = 0; i < tableModel.getRowCount(); i++){
			if (((int) tableModel.getValueAt(i, 0)) == crawlerId){
				tableModel.setValueAt(newStatus, i, 4);
			}
		}
	}
	
	@Override
	public void deleteCrawler(int crawlerId) {
		// The row is removed from the table first, then the crawler from the list, keeping both
		// views in step.
		for (int i = 0; i < tableModel.getRowCount(); i++){
			if (((int) tableModel.getValueAt(i, 0)) == crawlerId){
				tableModel.removeRow(i); 
			}
		}
		for (int i = 0; i < crawlers.size(); i++){
			if (crawlers.get(i).getCrawlerId() == crawlerId){
				crawlers.remove(i);
			}
		}
	}

	@Override
	public void duplicateCrawler(int crawlerId) {
		// Passes the matching crawler and false to DialogAddCrawler.
		for (Crawler crawler : crawlers) {
			if (crawler.getCrawlerId() == crawlerId)
				new DialogAddCrawler(this, crawler, false);
		}
	}

	@Override
	public int stopCrawlersFromApplication(int applicationId) {
		int cont = 0;
		for (Crawler crawler : crawlers) {
			if (crawler.getApplication().getId() == applicationId) {
				crawler.stopCrawler();
				updateStatus(crawler.getCrawlerId(), "Start");
				cont++;
			}
		}		
		return cont;
	}

	@Override
	public void updateCrawlerApplications(Application editedApplication) {
		// Each crawler whose application has the edited application's id is given the edited
		// object in place of its old one.
		for (Crawler crawler : crawlers) {
			if (crawler.getApplication().getId() == editedApplication.getId()) {
				crawler.setApplication(editedApplication);	
			}
		}				
	}

	@Override
	public void selected(boolean openAll, int countToShow, int crawlerId, OrderResults order) {
		Crawler crawler = null;
		for (Crawler crawlerTemp : crawlers) {
			if (crawlerTemp.getCrawlerId() == crawlerId)
				crawler = crawlerTemp;
		}
		if (openAll)
			new DialogSeeCrawlerInfos(crawler, this,this, TweetsDao.getAllTweetsFromCrawler(crawler.getCrawlerId()));
		else
			new DialogSeeCrawlerInfos(crawler, this,this,TweetsDao.getLimitedTweetsFromCrawler(crawler.getCrawlerId(), countToShow, order));
	}
}
