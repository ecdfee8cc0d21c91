/*
 * Shows one crawler's stored tweets in a read-only table and offers tweet actions and crawler
 * actions. The constructor lays out every component at fixed coordinates and fills the table from
 * the given result set. It then registers the frame as the crawler's listener, so newTweetArrived
 * adds rows at the top and tweetDeleted removes them. The tweetsCont field and the count label are
 * kept in step by three updateTweetCounts variants. Start, pause, edit and delete are reported to
 * the owner through the OnCrawlerStatusChanged callback. Duplicating goes through
 * OnAskForDuplicate, and then the frame is disposed.
 */
package views;

import commons.Constants;
import commons.CrawlerStatus;

import daos.CrawlersDao;
import daos.TweetsDao;

import interfaces.OnAskForDuplicate;
import interfaces.OnCrawlerStatusChanged;
import interfaces.OnNewCrawlerListener;
import interfaces.OnTweetChange;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import models.Crawler;

import utils.DialogUtils;
import utils.ExportTweetsUtils;
import utils.TableTweetsUtils;

public class DialogSeeCrawlerInfos extends JFrame implements OnTweetChange, OnNewCrawlerListener {

	private static final long serialVersionUID = 1L;
	private JTable table;
	private JLabel lblTrackerTweetsCount;
	private Crawler myCrawler;
	private JLabel lblTrackerName;
	private DefaultTableModel model;
	private JButton btnStartPause;
	/**
	 * Receives the crawler id together with the text the owner should show ("Start", "Pause" or
	 * "Being Edited"), or a delete request.
	 */
	private OnCrawlerStatusChanged changedCrawlerStatusListener;
	private OnAskForDuplicate askForDuplicateListener;
	
	//counter
	int tweetsCont = 0;
	
	/***
	 * 
	 * Creates a dialog to see the information of some mining, with 
	 * exclude and delete buttons and also a scroll bar for the tweets.
	 * 
	 */
	@SuppressWarnings("serial")
	public DialogSeeCrawlerInfos(final Crawler crawler, OnCrawlerStatusChanged listener, OnAskForDuplicate duplicateListener, ResultSet resultSet) {
		// With a null layout, each component is placed only by its setBounds numbers, so moving
		// one means editing those coordinates.
		getContentPane().setLayout(null);
		changedCrawlerStatusListener = listener;
		askForDuplicateListener = duplicateListener;
		myCrawler = crawler;
		
		//Atributes frame
		setResizable(false);
		setTitle("See Tweets");
		setBounds(430, 35, 800, 600);
		// Closing only hides the frame; it is not disposed and stays registered through
		// setListener, so arriving tweets still reach its table while it is hidden.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setResizable(false);
		
		//Creates a scroll and set it to the panel
		JScrollPane scrollPane = new JScrollPane(null,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		scrollPane.setBounds(10, 108, 775, 452);
		getContentPane().add(scrollPane);

		//create a Jtable
		table = new JTable();
		table.setToolTipText("Double click to see all tweet data");
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Four columns, and isCellEditable returns false for each of them. Id cells therefore keep
		// the long values that doubleClickOnRow and tweetDeleted cast back.
		table.setModel(new DefaultTableModel(
				new Object[][] {
				},
				new String[] {
						"Id", "Date", "Username", "Tweet"
				}
				) {
			boolean[] columnEditables = new boolean[] {
					false, false, false, false
			};	
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		
		
		// Each column gets equal minimum, preferred and maximum widths while auto-resize is off.
		// The total is 140+125+90+900 = 1255 pixels, wider than the 775-pixel viewport, so the
		// horizontal scrollbar appears.
		table.getColumnModel().getColumn(0).setPreferredWidth(140);
		table.getColumnModel().getColumn(0).setMinWidth(140);
		table.getColumnModel().getColumn(0).setMaxWidth(140);
		
		table.getColumnModel().getColumn(1).setPreferredWidth(125);
		table.getColumnModel().getColumn(1).setMinWidth(125);
		table.getColumnModel().getColumn(1).setMaxWidth(125);
		
		table.getColumnModel().getColumn(2).setPreferredWidth(90);
		table.getColumnModel().getColumn(2).setMinWidth(90);
		table.getColumnModel().getColumn(2).setMaxWidth(90);
		
		table.getColumnModel().getColumn(3).setPreferredWidth(900);
		table.getColumnModel().getColumn(3).setMinWidth(900);
		table.getColumnModel().getColumn(3).setMaxWidth(900);
		
		table.setRowSelectionAllowed(false);
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		// Multiple-interval selection lets "Exclude selected Tweet(s)" act on rows that are not
		// next to each other.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				JTable table =(JTable) mouseEvent.getSource();
				Point point = mouseEvent.getPoint();
				int row = table.rowAtPoint(point);
				// row is -1 when the click is below the last row
				if (mouseEvent.getClickCount() == 2 && row >= 0) {
					doubleClickOnRow(row);
				}
			}
		});
		
		scrollPane.setViewportView(table);
		getContentPane().add(scrollPane);

		//table end
		
		//crawler name
		lblTrackerName = new JLabel();
		lblTrackerName.setHorizontalAlignment(SwingConstants.CENTER);
		lblTrackerName.setFont(new Font("Times New Roman", Font.BOLD, 17));
		lblTrackerName.setBounds(10, 11, 775, 23);
		lblTrackerName.setText(crawler.getName());
		getContentPane().add(lblTrackerName);
		//tweets counter
		lblTrackerTweetsCount = new JLabel();
		lblTrackerTweetsCount.setHorizontalAlignment(SwingConstants.CENTER);
		lblTrackerTweetsCount.setBounds(301, 32, 183, 14);
		getContentPane().add(lblTrackerTweetsCount);
		
		// The first label depends on the status at construction time: RUNNING shows Pause, and any
		// other status shows Start.
		if(myCrawler.getStatus() == CrawlerStatus.RUNNING){
			btnStartPause = new JButton("Pause");			
		}else{
			btnStartPause = new JButton("Start");
		}
		btnStartPause.setBounds(489, 74, 71, 23);
		btnStartPause.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				startOrPauseCrawler();
			}

		});
		
		getContentPane().add(btnStartPause);
		
		JButton btnExport = new JButton("Export");
		btnExport.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				ExportTweetsUtils.exportTweets(myCrawler);
			}
			
		});
		btnExport.setBounds(559, 74, 71, 23);
		getContentPane().add(btnExport);
		
		JButton btnDelete = new JButton("Delete");
		btnDelete.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The crawler is stopped before the question. Only a Yes deletes its rows, notifies
				// the owner and closes the frame; a No starts it again if it was running.
				boolean running = myCrawler.getStatus() == CrawlerStatus.RUNNING;
				myCrawler.stopCrawler();
				if (CrawlersDao.deleteCrawler(myCrawler.getCrawlerId())) {
					changedCrawlerStatusListener.deleteCrawler(myCrawler.getCrawlerId());	
					dispose();
				} else if (running) {
					myCrawler.startCrawler();
				}
			}
		});
		btnDelete.setBounds(713, 74, 71, 23);
		getContentPane().add(btnDelete);
		
		JButton btnExcludeSelectedTweet = new JButton("Exclude selected Tweet(s)");
		btnExcludeSelectedTweet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteSectedTweets();
			}			
		});
		btnExcludeSelectedTweet.setBounds(10, 74, 190, 23);
		getContentPane().add(btnExcludeSelectedTweet);
		
		JButton btnExcludeAllTweets = new JButton("Exclude all Tweets");
		btnExcludeAllTweets.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteAllTweets();
			}
		});
		btnExcludeAllTweets.setBounds(201, 74, 142, 23);
		getContentPane().add(btnExcludeAllTweets);
		
		JLabel lblTweetsActions = new JLabel("Tweets actions");
		lblTweetsActions.setHorizontalAlignment(SwingConstants.CENTER);
		lblTweetsActions.setBounds(128, 49, 89, 14);
		getContentPane().add(lblTweetsActions);
		
		JLabel lblCrawlerActions = new JLabel("Crawler actions");
		lblCrawlerActions.setHorizontalAlignment(SwingConstants.CENTER);
		lblCrawlerActions.setBounds(552, 49, 99, 14);
		getContentPane().add(lblCrawlerActions);
		
		JButton btnDuplicate = new JButton("Duplicate");
		btnDuplicate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duplicateCrawler();
			}
		});
		btnDuplicate.setBounds(629, 74, 84, 23);
		getContentPane().add(btnDuplicate);
		
		JButton btnEdit = new JButton("Edit");
		btnEdit.setBounds(419, 74, 71, 23);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editCrawler();
			}
		});
		getContentPane().add(btnEdit);
		
		// The model is cached after setModel, so the helpers edit the same DefaultTableModel that
		// the table renders.
		model = (DefaultTableModel) table.getModel();
		
		// Stored rows are loaded first and the listener is registered afterwards, so each tweet
		// that arrives from then on is inserted above them.
		setDataInTable(resultSet);
		myCrawler.setListener(DialogSeeCrawlerInfos.this);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * The value cast here is the Long placed in column 0 by addRow or insertRow. The detail frame
	 * looks the tweet up again by that id.
	 */
	protected void doubleClickOnRow(int row) {
		new DialogSeeTweetData((long) model.getValueAt(row, 0));
	}

	/**
	 * The owner gets only the crawler id. This frame is disposed afterwards and does not stop the
	 * crawler itself.
	 */
	protected void duplicateCrawler() {
		askForDuplicateListener.duplicateCrawler(myCrawler.getCrawlerId());
		dispose();
	}

	/**
	 * The button always shows the action its next click performs, and the owner receives that same
	 * text. Any status other than RUNNING takes the start branch.
	 */
	protected void startOrPauseCrawler() {
		if(myCrawler.getStatus() == CrawlerStatus.RUNNING){
			myCrawler.stopCrawler();
			btnStartPause.setText("Start");
			changedCrawlerStatusListener.updateStatus(myCrawler.getCrawlerId(), "Start");
		}else{
			myCrawler.startCrawler();
			btnStartPause.setText("Pause");
			changedCrawlerStatusListener.updateStatus(myCrawler.getCrawlerId(), "Pause");
		}
	}

	/**
	 * Only a running crawler is stopped and reported as "Being Edited". The edit frame receives
	 * this frame, which implements OnNewCrawlerListener, so an edit result can come back through
	 * newCrawlerCreated.
	 */
	protected void editCrawler() {
		if(myCrawler.getStatus() == CrawlerStatus.RUNNING){
			DialogUtils.showInformationDialog("The Crawler is running and will be stopped");
			myCrawler.stopCrawler();
			changedCrawlerStatusListener.updateStatus(myCrawler.getCrawlerId(), "Being Edited");
			myCrawler.setListener(DialogSeeCrawlerInfos.this);
		}
		
		new DialogAddCrawler(DialogSeeCrawlerInfos.this, myCrawler, true);
		
	}

	protected void deleteAllTweets() {
		
		if(table.getRowCount() > 0){
			if(DialogUtils.showConfirmationDialog("Are you sure you want to delete all tweets?")){
				// Every stored tweet of the crawler is deleted, not only the loaded rows, so the
				// count becomes 0.
				updateTweetCounts(0);
				TableTweetsUtils.deleteAllTweetsFromTable(table, myCrawler.getCrawlerId());
			}
		} else {
			DialogUtils.showInformationDialog("Nothing to delete!");
		}
		
	}

	/**
	 * The counter drops by the number of selected rows before they are removed; for example, 3
	 * selected out of 200 shows "197 tweets fetched". Both reads of the selection happen before
	 * the removal, so they give the same length.
	 */
	protected void deleteSectedTweets() {
		
		if(table.getSelectedRows().length > 0){
			if(DialogUtils.showConfirmationDialog("Are you sure you want to delete?")){
				updateTweetCountsMinus(table.getSelectedRows().length);
				TableTweetsUtils.deleteSelectedTweets(table.getSelectedRows(), table);
			}
		} else {
			DialogUtils.showInformationDialog("Nothing selected!");
		}
	}
	
	/**
	 * Each loaded row increments tweetsCont, but the stored count from TweetsDao then overwrites
	 * it. For example, 50 rows loaded and 200 stored shows "200 tweets fetched". A null results,
	 * from a failed read that TweetsDao already reported, leaves the table empty.
	 */
	private void setDataInTable(ResultSet results){
		
		if(results == null)
			return;
		try {
			while(results.next()){
				model.addRow(new Object[]{results.getLong("id"), 
						Constants.dateFormat.format(results.getTimestamp("date")), 
						results.getString("username"),
						results.getString("tweet_text")});
				tweetsCont++;
			}
			
			updateTweetCounts(TweetsDao.getTweetsByCrawlerCount(myCrawler.getCrawlerId()));
		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some Error occurred while trying to get count of Tweets of Crawler \n\n" 
					+ e.getMessage());
			e.printStackTrace();
		}
			
		
	}

	@Override
	public void newTweetArrived(long id, Timestamp date, String username, String tweet) {
		// Row 0 puts the newest tweet at the top. The date uses the same shared format as the
		// loaded rows.
		model.insertRow(0, new Object[]{id, Constants.dateFormat.format(date), username, tweet});
        updateTweetCounts();
	}

	@Override
	public void tweetDeleted(long id) {
		// A linear scan over the id column. The first match removes one row and lowers the count
		// by one; an id with no loaded row changes neither the table nor the label.
		for (int i = 0; i < model.getRowCount(); i++) {
		    if((long) model.getValueAt(i, 0) == id){
		    	model.removeRow(i);
		    	updateTweetCountsMinus(1);
		    	break;
		    }
		}
	}
	
	/**
	 * The three helpers share one label rule: exactly 1 gives "1 tweet fetched", and any other
	 * value gives the plural, such as "0 tweets fetched".
	 */
	private void updateTweetCounts(){
		tweetsCont++;
		
		if(tweetsCont == 1 ){
			lblTrackerTweetsCount.setText("1 tweet fetched");
		}else{
			lblTrackerTweetsCount.setText(tweetsCont + " tweets fetched");
		}
	}
	/**
	 * Replaces the counter outright, used with the stored count after loading and with 0 after
	 * "delete all".
	 */
	private void updateTweetCounts(int cont){
		this.tweetsCont = cont;
		
		if(tweetsCont == 1 ){
			lblTrackerTweetsCount.setText("1 tweet fetched");
		}else{
			lblTrackerTweetsCount.setText(tweetsCont + " tweets fetched");
		}
	}
	/**
	 * Subtracts the given count, then applies the same singular or plural label text.
	 */
	private void updateTweetCountsMinus(int count){
		this.tweetsCont -= count;
		
		if(tweetsCont == 1 ){
			lblTrackerTweetsCount.setText("1 tweet fetched");
		}else{
			lblTrackerTweetsCount.setText(tweetsCont + " tweets fetched");
		}
	}

	@Override
	public void newCrawlerCreated(Crawler crawler, boolean editing) {
		// Every edit result replaces the crawler reference, registers this frame again and starts
		// the crawler, whatever the editing flag says, so the button offers Pause.
		this.myCrawler = crawler;
		lblTrackerName.setText(myCrawler.getName());
		myCrawler.setListener(DialogSeeCrawlerInfos.this);
		myCrawler.startCrawler();
		btnStartPause.setText("Pause");
		changedCrawlerStatusListener.updateStatus(myCrawler.getCrawlerId(), "Pause");	
	}

}
