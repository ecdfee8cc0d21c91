/*
 * Opens a read-only frame with the stored fields of one tweet, looked up by its id. The
 * constructor opens a database connection and runs the single-tweet query with the id bound. It
 * then moves to the first row and builds the whole layout from that row's columns. Hashtags, user
 * mentions and urls are split on commas into one label per item inside scrollable panels, and null
 * text columns stay blank. A SQLException shows an error dialog and disposes the frame instead of
 * showing it.
 */
package views;

import commons.Constants;
import commons.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import utils.DialogUtils;

public class DialogSeeTweetData extends JFrame {
	
	public DialogSeeTweetData(long tweetId) {
		
		// This connection serves only the one query run in this constructor.
		Connection conn = Database.connect();
		
		try {
			
			PreparedStatement pstmtSelectTweet = conn.prepareStatement(Constants.SQL_SELECT_TWEET_BY_TWEET_ID);
			// Index 1 binds the id to the first placeholder of the select statement.
			pstmtSelectTweet.setLong(1, tweetId);
			
			ResultSet result = pstmtSelectTweet.executeQuery();
			result.next();
			
			setResizable(false);
			setTitle("See Tweet Infos");
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			setBounds(430, 35, 605, 590);
			// Every component is placed by setBounds in two columns: labels at x = 10 and 300,
			// values at x = 90 and 390. The rows are 30 pixels apart, at y = 5, 35, 65, 95 and
			// 125.
			getContentPane().setLayout(null);
			
			JLabel lblId = new JLabel("Id");
			lblId.setBounds(10, 6, 46, 14);
			getContentPane().add(lblId);
			
			JLabel lblUsername = new JLabel("Username");
			lblUsername.setBounds(10, 35, 75, 14);
			getContentPane().add(lblUsername);
			
			JLabel lblDate = new JLabel("Date");
			lblDate.setBounds(300, 5, 75, 14);
			getContentPane().add(lblDate);
			
			JLabel lblPlace = new JLabel("Place");
			lblPlace.setBounds(10, 65, 75, 14);
			getContentPane().add(lblPlace);
			
			JLabel lblCountryCode = new JLabel("Country Code");
			lblCountryCode.setBounds(300, 65, 85, 14);
			getContentPane().add(lblCountryCode);
			
			JLabel lblLatitude = new JLabel("Latitude");
			lblLatitude.setBounds(10, 95, 85, 14);
			getContentPane().add(lblLatitude);
			
			JLabel lblLongitude = new JLabel("Longitude");
			lblLongitude.setBounds(300, 95, 85, 14);
			getContentPane().add(lblLongitude);
			
			JLabel lblLanguage = new JLabel("Language");
			lblLanguage.setBounds(300, 35, 85, 14);
			getContentPane().add(lblLanguage);
			
			JLabel lblRetweetCount = new JLabel("Retweet Count");
			lblRetweetCount.setBounds(10, 125, 85, 14);
			getContentPane().add(lblRetweetCount);
			
			JLabel lblFavoriteCount = new JLabel("Favorite Count");
			lblFavoriteCount.setBounds(300, 125, 85, 14);
			getContentPane().add(lblFavoriteCount);
			
			JLabel lblHashtags = new JLabel("Hashtags");
			lblHashtags.setBounds(10, 155, 85, 14);
			getContentPane().add(lblHashtags);
			
			JPanel panelHashtags = new JPanel();
			// A vertical BoxLayout stacks one label per hashtag. The scroll pane adds scrollbars
			// once the list outgrows its 280 by 94 area.
			panelHashtags.setLayout(new BoxLayout(panelHashtags, BoxLayout.Y_AXIS));
			
			// A null column leaves the panel empty. Otherwise "java,swing" gives two labels,
			// "java" and "swing"; split does not trim, so a space after a comma stays in the
			// label.
			if(result.getString("hashtags") != null){
				
				String hashtagText = result.getString("hashtags");
				String[] hashtags = hashtagText.split(",");
				for(String hashtag : hashtags){
					
					JLabel labelHashtag = new JLabel(hashtag);
					panelHashtags.add(labelHashtag);
					
				}
			}
			
			JScrollPane scrollHashtags = new JScrollPane(panelHashtags);
			scrollHashtags.setBounds(10, 170, 280, 94);
			scrollHashtags.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollHashtags.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			getContentPane().add(scrollHashtags);
			
			JLabel lblUserMentions = new JLabel("User Mentions");
			lblUserMentions.setBounds(300, 155, 85, 14);
			getContentPane().add(lblUserMentions);
						
			JPanel panelUserMentions = new JPanel();
			panelUserMentions.setLayout(new BoxLayout(panelUserMentions, BoxLayout.Y_AXIS));
			
			// Same rule as for hashtags: a null column gives an empty panel, and otherwise there
			// is one label per comma-separated mention.
			if(result.getString("user_mentions") != null){
				
				String userMentionsText = result.getString("user_mentions");
				String[] usermentions = userMentionsText.split(",");
				for(String userMention : usermentions){
					
					JLabel labelUserMention = new JLabel(userMention);
					panelUserMentions.add(labelUserMention);
					
				}
			}
			
			JScrollPane scrollUserMentions = new JScrollPane(panelUserMentions);
			scrollUserMentions.setBounds(300, 170, 289, 94);
			scrollUserMentions.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollUserMentions.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			getContentPane().add(scrollUserMentions);
			
			JLabel lblUrls = new JLabel("Urls");
			lblUrls.setBounds(10, 275, 85, 14);
			getContentPane().add(lblUrls);
			
			JPanel panelUrls = new JPanel();
			panelUrls.setLayout(new BoxLayout(panelUrls, BoxLayout.Y_AXIS));
			
			// Urls use the same comma split, in a wider panel spanning both columns (579 pixels).
			if(result.getString("urls") != null){
				
				String urlsText = result.getString("urls");
				String[] urls = urlsText.split(",");
				for(String url : urls){
					
					JLabel labelUrl = new JLabel(url);
					panelUrls.add(labelUrl);
					
				}
			}
			
			JScrollPane scrollUrls = new JScrollPane(panelUrls);
			scrollUrls.setBounds(10, 300, 579, 110);
			scrollUrls.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollUrls.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			getContentPane().add(scrollUrls);
			
			JLabel lblText = new JLabel("Text");
			lblText.setBounds(10, 418, 46, 14);
			getContentPane().add(lblText);
			
			// Line wrapping keeps long tweet text within the 579-pixel width. The area is
			// read-only, but its text can still be selected and copied.
			JTextArea txtText = new JTextArea(result.getString("tweet_text"));
			txtText.setLineWrap(true);
			txtText.setEditable(false);
			txtText.setBounds(10, 443, 579, 107);
			getContentPane().add(txtText);
			
			// Ids, names and numbers sit in non-editable text areas rather than labels, so they
			// can still be selected and copied.
			JTextArea txtId = new JTextArea(String.valueOf(result.getLong("id")));
			txtId.setEditable(false);
			txtId.setBounds(90, 5, 199, 25);
			getContentPane().add(txtId);
			
			JTextArea txtUsername = new JTextArea(result.getString("username"));
			txtUsername.setEditable(false);
			txtUsername.setBounds(90, 35, 199, 25);
			getContentPane().add(txtUsername);
			
			JTextArea txtDate = new JTextArea(Constants.dateFormat.format(result.getTimestamp("date")));
			txtDate.setEditable(false);
			txtDate.setBounds(390, 5, 199, 25);
			getContentPane().add(txtDate);
			
			JTextArea txtPlace = new JTextArea();
			// Place, country code and language are set only when the column is not null, so a
			// missing value leaves the area blank.
			if(result.getString("place") != null) {
				txtPlace.setText(result.getString("place"));
			}
			txtPlace.setEditable(false);
			txtPlace.setBounds(90, 65, 199, 25);
			getContentPane().add(txtPlace);
			
			// JDBC getDouble returns 0 for SQL NULL, so a tweet without coordinates shows "0.0"
			// here and for longitude.
			JTextArea txtLatitude = new JTextArea(String.valueOf(result.getDouble("latitude")));
			txtLatitude.setEditable(false);
			txtLatitude.setBounds(90, 95, 199, 25);
			getContentPane().add(txtLatitude);
			
			// getInt likewise turns a NULL count into "0".
			JTextArea txtRetweetCount = new JTextArea(String.valueOf(result.getInt("retweet_count")));
			txtRetweetCount.setEditable(false);
			txtRetweetCount.setBounds(90, 125, 199, 25);
			getContentPane().add(txtRetweetCount);
			
			JTextArea txtFavoriteCount = new JTextArea(String.valueOf(result.getInt("favorite_count")));
			txtFavoriteCount.setEditable(false);
			txtFavoriteCount.setBounds(390, 125, 199, 25);
			getContentPane().add(txtFavoriteCount);
			
			JTextArea txtCountryCode = new JTextArea();
			if(result.getString("country_code") != null) {
				txtCountryCode.setText(result.getString("country_code"));
			}
			txtCountryCode.setEditable(false);
			txtCountryCode.setBounds(390, 65, 199, 25);
			getContentPane().add(txtCountryCode);
			
			JTextArea txtLanguage = new JTextArea();
			if(result.getString("language") != null) {
				txtLanguage.setText(result.getString("language"));
			}
			txtLanguage.setEditable(false);
			txtLanguage.setBounds(390, 35, 199, 25);
			getContentPane().add(txtLanguage);
			
			JTextArea txtLongitude = new JTextArea(String.valueOf(result.getDouble("longitude")));
			txtLongitude.setEditable(false);
			txtLongitude.setBounds(390, 95, 199, 25);
			getContentPane().add(txtLongitude);
			
			// The frame is centered and shown only after every column has been read, so an
			// exception earlier on leaves nothing on screen.
			setLocationRelativeTo(null);
			setVisible(true);
		} catch (SQLException e) {
			e.printStackTrace();
			DialogUtils.showErrorDialog("There was an erro trying to retrieve tweet data to DB, please try again later");
			dispose();
		}
		
	}

}
