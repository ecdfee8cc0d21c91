/*
 * Exports a crawler's stored tweets to an .xlsx workbook in a folder the user chooses.
 * exportTweets counts the tweets and goes on to createUI only when there are some. createUI asks
 * for a directory and passes it to generateAndSaveExcel, which shows a progress window and starts
 * a background thread. That thread queries the tweets, writes an info sheet and a tweets sheet,
 * saves the file and offers to open it. Each method that touches the database gets its own
 * connection from Database.connect, and failures are reported through DialogUtils.
 */
package utils;

import commons.Constants;
import commons.Database;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import models.Crawler;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Utility class for exporting the Tweets of an Crawler into a Excel file
 *
 */
public abstract class ExportTweetsUtils {

	/**
	 * If Database.connect returns null, this method shows nothing and returns; the counted total
	 * is passed on so that it can size the progress bar.
	 */
	public static void exportTweets(Crawler crawler) {
		Connection conn = Database.connect();
		if (conn != null) {
			try (
				//Get qtd of tweets from that crawler
				//Database call #1
				PreparedStatement pstmtCountTweets = conn.prepareStatement(Constants.SQL_COUNT_TWEETS_BY_CRAWLER_ID)) {
				pstmtCountTweets.setInt(1, crawler.getCrawlerId());
				ResultSet result = pstmtCountTweets.executeQuery();
				// Advances to the first row, which holds the count column read next.
				result.next();
				
				int contTweets = result.getInt("count");
				if (contTweets == 0) {
					//If has no tweets, warns the user 
					JOptionPane.showMessageDialog(null, "There is no tweets to export!");
				} else {
					//If there is tweets, show UI for selecting destination
					createUI(crawler.getName(), crawler.getCrawlerId(), crawler, contTweets);
				}
			} catch (SQLException e) {
				// A failed count query stops the export before any chooser is shown.
				DialogUtils.showErrorDialog("Some Error occurred while trying to fetch the qtd of Tweets from the Crawler\n\n" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates UI for selecting destination path of exported Excel file
	 * @param crawlerName
	 * @param crawlerId
	 * @param crawler
	 * @param contTweets
	 */
	private static void createUI(String crawlerName, int crawlerId, Crawler crawler, int contTweets) {
	    // Only a folder is picked here; the file name is built later from the crawler name.
	    JFileChooser saveFile = new JFileChooser();
	    saveFile.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    int returnVal = saveFile.showSaveDialog(null);
	    // Cancelling or closing the chooser ends the export with no file written.
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	        String path = saveFile.getSelectedFile().getAbsolutePath();
	        generateAndSaveExcel(path, crawlerName, crawlerId, crawler, contTweets);
	    }	
	}
	
	/**
	 * Process tweets from a Crawler into a Workbook and saves it in destination path
	 * @param filePath
	 * @param crawlerName
	 * @param crawlerId
	 * @param crawler
	 * @param contTweets
	 */
	private static void generateAndSaveExcel(String filePath, String crawlerName, int crawlerId, Crawler crawler, int contTweets) {
		// A second connection, separate from the one used for counting; a null result falls to the
		// else branch, which reports the failure.
		Connection conn = Database.connect();
		if (conn != null) {
			//Creating UI for feedback of progress
			JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			
            final JLabel label = new JLabel("Exporting...");
            label.setBounds(75, 11, 46, 14);
            panel.add(label);
            
            final JProgressBar progressBar = new JProgressBar();
            progressBar.setBounds(10, 36, 173, 22);
            progressBar.setVisible(true);
            // The maximum is the count taken in exportTweets, so with 250 tweets the bar runs from
            // 0 up to 250 as rows are written.
            progressBar.setMaximum(contTweets);
            progressBar.setValue(0);
            panel.add(progressBar);
            
            frame.add(panel);
            frame.setBounds(0, 0, 210, 90);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true); 
			
			// The query and the workbook writing run on a separate thread, so this method returns
			// as soon as the thread starts while the progress window stays up.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try (
						//Database call #1
						PreparedStatement pstmtSelectAllTweets = conn.prepareStatement(Constants.SQL_SELECT_TWEETS_BY_CRAWLER_ID)) {
						
						label.setText("Getting Tweets");
						pstmtSelectAllTweets.setInt(1, crawlerId);					
						ResultSet results = pstmtSelectAllTweets.executeQuery();
						
						label.setText("Setting everything up");
	                    // Example: crawler "Elections" saved into /home/x gives /home/x/Crawler
	                    // Elections - Tweets.xlsx; createSafeSheetName makes the name fit the
	                    // library's sheet-name rules.
	                    File file = new File(filePath+File.separator+"Crawler "+WorkbookUtil.createSafeSheetName(crawlerName)+" - Tweets.xlsx");
						// FileOutputStream truncates any existing file of the same name, so a
						// repeated export replaces the earlier one.
						FileOutputStream fileOut = new FileOutputStream(file);
						Workbook workbook = new XSSFWorkbook();
						
						//Write crawler infos on the first sheet
						Sheet sheetCrawlerInfo = workbook.createSheet("Crawler Infos");
						
						//Write on excel
						label.setText("Writing in excel");
						// The info sheet is created first, so it is the first tab and "Tweets" is
						// the second.
						writeInfosSheet(sheetCrawlerInfo, crawler);
						
						//Write tweets on the Second Sheet
						Sheet sheet = workbook.createSheet("Tweets");
						Row row = sheet.createRow(0);
						// Row 0 holds the headers, so data rows start at index 1.
						writeTitleCells(row);
						
	                    // rowCount is both the next row index and the progress value; the first
	                    // tweet goes to row 1 and sets the bar to 1.
	                    int rowCount = 1;
	                    
	                    //While reading the results from database, write it on excel file
						while (results.next()) {

							//Update progress bar
							progressBar.setValue(rowCount);
							
							row = sheet.createRow(rowCount);
							// Column indexes must stay in step with writeTitleCells, for example
							// retweet_count at 8 under header 8.
							row.createCell(0).setCellValue(results.getLong("id"));
							row.createCell(1).setCellValue(results.getString("username"));
							row.createCell(2).setCellValue(results.getString("tweet_text"));
							row.createCell(3).setCellValue(results.getString("place"));
							row.createCell(4).setCellValue(results.getString("country_code"));
							// JDBC getDouble returns 0 for SQL NULL, so a tweet without
							// coordinates is written as 0.0.
							row.createCell(5).setCellValue(results.getDouble("latitude"));
							row.createCell(6).setCellValue(results.getDouble("longitude"));
							row.createCell(7).setCellValue(results.getString("language"));
							// getInt also gives 0 for a NULL count.
							row.createCell(8).setCellValue(results.getInt("retweet_count"));
							row.createCell(9).setCellValue(results.getInt("favorite_count"));
							row.createCell(10).setCellValue(results.getString("hashtags"));
							row.createCell(11).setCellValue(results.getString("urls"));
							row.createCell(12).setCellValue(results.getString("user_mentions"));
							// The timestamp is stored as text in the shared Constants.dateFormat
							// pattern, not as an Excel date cell.
							row.createCell(13).setCellValue(Constants.dateFormat.format(results.getTimestamp("date")));
							rowCount++;
						}

						//Save Excel, writing the file on drive
						label.setText("Saving Excel");
						// The file is only complete once write finishes; the stream and the
						// workbook are closed after it.
						workbook.write(fileOut);
						fileOut.close();
						workbook.close();
						
						//Opening file
						label.setText("Openning Excel");
						// The progress window is closed before the confirmation, and Desktop.open
						// hands the file to the system's default application.
						frame.dispose();
						if (DialogUtils.showConfirmationDialog("Exported!\n\nDo you want to open it?")) {
							Desktop.getDesktop().open(file);
						}
						
					} catch (EncryptedDocumentException e) {
						// Each catch closes the progress window before showing its error, so no
						// progress frame is left open after a failure.
						frame.dispose();
						DialogUtils.showErrorDialog("Some Error occurred while trying to save the Excel file\n\n" + e.getMessage());
						e.printStackTrace();
					} catch (IOException ioEx) {
						frame.dispose();
						DialogUtils.showErrorDialog("Some Error occurred while trying to write the Excel lfile \n\n" + ioEx.getMessage());
						ioEx.printStackTrace();
					} catch (SQLException sqlEx) {
						frame.dispose();
						DialogUtils.showErrorDialog("Some Error occurred while trying to fetch the data in the DB \n\n" + sqlEx.getMessage());
						sqlEx.printStackTrace();
					}
				}
			};
			Thread t = new Thread(r, "Code Executer");
			t.start();	
		} else {
			// Unlike exportTweets, a missing connection here is reported to the user.
			DialogUtils.showErrorDialog("Error conecting with the DB, please try later");
		}
	}
	
	/**
	 * Writes on the first sheet the crawler infos
	 * @param sheetCrawlerInfo
	 * @param crawler
	 */
	private static void writeInfosSheet(Sheet sheetCrawlerInfo, Crawler crawler) {
		// Six label and value pairs in rows 0 to 5, with the label in column 0 and the value in
		// column 1; the id is written as a number.
		Row row = sheetCrawlerInfo.createRow(0);
		row.createCell(0).setCellValue("Name:");
		row.createCell(1).setCellValue(crawler.getName());
		row = sheetCrawlerInfo.createRow(1);
		row.createCell(0).setCellValue("Id:");
		row.createCell(1).setCellValue(crawler.getCrawlerId());
		row = sheetCrawlerInfo.createRow(2);
		row.createCell(0).setCellValue("Track:");
		row.createCell(1).setCellValue(crawler.getTrack());
		row = sheetCrawlerInfo.createRow(3);
		row.createCell(0).setCellValue("Follow:");
		row.createCell(1).setCellValue(crawler.getFollow());
		row = sheetCrawlerInfo.createRow(4);
		row.createCell(0).setCellValue("Languages:");
		row.createCell(1).setCellValue(crawler.getLanguages());
		row = sheetCrawlerInfo.createRow(5);
		row.createCell(0).setCellValue("Locations:");
		row.createCell(1).setCellValue(crawler.getLocations());
	}
	
	/**
	 * Writes the title of all the columns of the table
	 * @param row
	 */
	private static void writeTitleCells(Row row) {
		// These names match the column labels read in the export loop, in the same 0 to 13 order.
		row.createCell(0).setCellValue("id");
		row.createCell(1).setCellValue("username");
		row.createCell(2).setCellValue("tweet_text");
		row.createCell(3).setCellValue("place");
		row.createCell(4).setCellValue("country_code");
		row.createCell(5).setCellValue("latitude");
		row.createCell(6).setCellValue("longitude");
		row.createCell(7).setCellValue("language");
		row.createCell(8).setCellValue("retweet_count");
		row.createCell(9).setCellValue("favorite_count");
		row.createCell(10).setCellValue("hashtags");
		row.createCell(11).setCellValue("urls");
		row.createCell(12).setCellValue("user_mentions");
		row.createCell(13).setCellValue("date");
	}
}
