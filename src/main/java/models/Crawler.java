/*
 * Crawler holds one crawler's filter settings and the Application whose OAuth credentials it
 * streams with. startCrawler stores the crawler in the database when it has no id yet, turns the
 * comma-separated follow and locations text into arrays, opens a filtered stream and marks the
 * crawler RUNNING. The anonymous StatusListener from configureListener shares the connection
 * opened by startCrawler. It saves each incoming tweet, applies deletion and geo-scrub notices to
 * stored rows, and queues ids whose notice comes before the tweet. Saves and deletions are
 * forwarded to an optional OnTweetChange listener, which can be attached or removed at any time.
 */
package models;

import commons.Constants;
import commons.CrawlerStatus;
import commons.Database;

import daos.CrawlersDao;
import daos.TweetsDao;

import interfaces.OnTweetChange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import twitter4j.FilterQuery;
import twitter4j.GeoLocation;
import twitter4j.HashtagEntity;
import twitter4j.Place;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.StatusListener;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import utils.DialogUtils;

public class Crawler {
	
	/**
	 * -1 marks a crawler not yet stored; startCrawler saves it and keeps the returned id, which
	 * every saved tweet is tagged with.
	 */
	int crawlerId = -1;
	String name;
	String track;
	String languages;
	String follow;
	String locations;
	/**
	 * Stays null until startCrawler runs; stopCrawler only touches it when the status is RUNNING.
	 */
	TwitterStream twitterStream;
	/**
	 * Both constructors start at STOPPED, and only a completed startCrawler switches it to
	 * RUNNING.
	 */
	CrawlerStatus status;
	Application application;

	/**
	 * Optional; while null, tweets are still saved and deleted, but nobody is notified.
	 */
	OnTweetChange newTweetListener = null;
	
	/**
	 * Leaves crawlerId at -1, so the first startCrawler call stores this crawler and assigns its
	 * id.
	 */
	public Crawler(String name, String track, String languages, String follow, String locations, Application application) {
		this.name = name;
		this.track = track;
		this.languages = languages;
		this.follow = follow;
		this.locations = locations;
		this.application = application;
		this.status = CrawlerStatus.STOPPED;
	}

	/**
	 * Takes an id that already exists, so startCrawler will not store the crawler a second time.
	 */
	public Crawler(int id, String name, String track, String languages, String follow, String locations,
			Application application) {
		this.crawlerId = id;
		this.name = name;
		this.track = track;
		this.languages = languages;
		this.follow = follow;
		this.locations = locations;
		this.application = application;
		this.status = CrawlerStatus.STOPPED;
	}

	public int getCrawlerId() {
		return crawlerId;
	}

	public void setCrawlerId(int crawlerId) {
		this.crawlerId = crawlerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getLanguages() {
		return languages;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getLocations() {
		return locations;
	}

	public void setLocations(String locations) {
		this.locations = locations;
	}

	public TwitterStream getTwitterStream() {
		return twitterStream;
	}

	public void setTwitterStream(TwitterStream twitterStream) {
		this.twitterStream = twitterStream;
	}
	
	public CrawlerStatus getStatus() {
		return status;
	}
	
	public void setStatus(CrawlerStatus status) {
		this.status = status;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	/**
	 * If Database.connect returns null, nothing happens and the status stays STOPPED; otherwise
	 * that one connection serves every later database write the listener makes.
	 */
	public void startCrawler() {
		Connection conn;
		if((conn = Database.connect()) != null) {
			try {
				// Only a crawler still at -1 is stored, so restarting after stopCrawler reuses the
				// same id.
				if(crawlerId == -1)
					crawlerId = CrawlersDao.saveCrawlerOnDB(track, follow, locations, name, languages, application, crawlerId);

				// The same config also builds the REST client used below to follow accounts.
				ConfigurationBuilder cb = new ConfigurationBuilder();
			    cb.setOAuthConsumerKey(application.getConsumerKey())
			      .setOAuthConsumerSecret(application.getConsumerSecret())
			      .setOAuthAccessToken(application.getAccessToken())
			      .setOAuthAccessTokenSecret(application.getAccessTokenSecret());

				Configuration config = cb.build();
				twitterStream = new TwitterStreamFactory(config).getInstance();
				// The listener is attached before filter() starts the stream.
				twitterStream.addListener(configureListener(conn));
				
				
				
				double[][] locationsDouble = null;
				// Newlines are stripped and written back to the field. For example "-10,\n35,5,45"
				// becomes "-10,35,5,45", giving the two longitude,latitude pairs of one box, the
				// form twitter4j's filter takes. A non-numeric entry throws
				// NumberFormatException, which the catch below does not handle.
				locations = locations.replaceAll("\n", "");
				// An empty string skips parsing, leaving locationsDouble null.
				if(!locations.isEmpty() || !locations.equals("")) {
				    String[] locationsArray = locations.split(",");
				    // Rows are (n+1)/2, and entry i goes to row i/2, column i%2. With 4 values,
				    // i=0..3 fill [0][0], [0][1], [1][0] and [1][1]. With 3 values there are still
				    // 2 rows, and [1][1] stays 0.0.
				    locationsDouble = new double[(locationsArray.length + 1) / 2][2];
				    for(int i = 0; i < locationsArray.length; i++) {
				    	 locationsDouble[i / 2][i % 2] = Double.parseDouble(locationsArray[i]);
				    }
				}
				
				// Each comma-separated follow entry is passed to createFriendship, so the
				// authenticated account follows it, and the numeric id of the returned user is
				// kept for the filter. A TwitterException here goes to the catch before filter()
				// is called, so the crawler stays STOPPED.
				long[] followLong = null;
				follow = follow.replaceAll("\n", "");
				if(!follow.isEmpty() || !follow.equals("")) {
				    String[] followArray = follow.split(",");
				    followLong = new long[followArray.length];
					TwitterFactory twitterFactory = new TwitterFactory(config);
					Twitter twitter = twitterFactory.getInstance();
				    for(int i = 0; i < followArray.length; i++) {
				    	followLong[i] = twitter.createFriendship(followArray[i]).getId();
				    }
				}
				
				FilterQuery filter = new FilterQuery();
				filter.track(track);
				filter.language(languages);
				
				// follow and locations are added only when non-empty, the same cases in which
				// their arrays were built, so a null array is never passed.
				if(follow != null && !follow.isEmpty()) filter.follow(followLong);
				if(locations != null && !locations.isEmpty()) filter.locations(locationsDouble);
				
				// The status becomes RUNNING only once filter returns without a TwitterException.
				twitterStream.filter(filter);
				
				this.status = CrawlerStatus.RUNNING;
			} catch (TwitterException e) {
				DialogUtils.showErrorDialog(new StringBuilder("Some Error occurred while trying to start the Crawler \n\n").append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The anonymous class's field initializers prepare two statements on conn. If that throws
	 * SQLException, an error dialog is shown and null is returned.
	 */
	private StatusListener configureListener(Connection conn) {
		try {
			return new StatusListener() {
				// These fields live as long as the listener and are reused by every onStatus call,
				// not recreated per tweet.
				long id;
				String username;
				String tweetText;
				Date date;
				String place = null, countryCode;
				double latitude, longitude;
				String language;
				int retweetCount;
				int favoriteCount;
				
				String hashtags = null, urls = null, userMentions = null;
				
				StringJoiner joiner;
				HashtagEntity[] hashtagEntities;
				URLEntity[] urlEntities;
				UserMentionEntity[] userMentionEntities;
				
				GeoLocation geoLocation;
				Place placeObject;
				// Both statements are prepared once per start and reused by every deletion or
				// scrub notice that follows.
				PreparedStatement pstmtDeleteTweet = conn.prepareStatement(Constants.SQL_DELETE_TWEET, Statement.RETURN_GENERATED_KEYS), pstmtDeleteGeolocation = conn.prepareStatement(Constants.SQL_DELETE_GEOLOCATION_IN_TWEET, Statement.RETURN_GENERATED_KEYS);
				// Ids whose deletion / geo scrub arrived before the tweet itself
				List<Long> toDeleteTweets = new ArrayList<Long>();
				List<Long> toDeleteGeolocations = new ArrayList<Long>();

				// A tweet whose deletion notice came first is dropped; any other tweet is
				// flattened into columns and saved.
				@Override
				public void onStatus(Status status) {
					
					// Prints rate-limit details only when the status carries them.
					if(status.getRateLimitStatus() != null) {
						System.out.println("Rate Status Limite - Limit" + status.getRateLimitStatus().getLimit());
						System.out.println("Rate Status Limite - Remaining" + status.getRateLimitStatus().getRemaining());
						System.out.println("Rate Status Limite - ResetTimeInSeconds" + status.getRateLimitStatus().getResetTimeInSeconds());
						System.out.println("Rate Status Limite - SecondsUntilReset" + status.getRateLimitStatus().getSecondsUntilReset());
					}

					id = status.getId();
					if(toDeleteTweets.contains(id)) {
						// The boxed Long removes the matching element rather than one by index,
						// and each queued id cancels exactly one arrival.
						toDeleteTweets.remove((Long)id);
					}
					else {
						language = status.getLang();
						username = status.getUser().getScreenName();
						tweetText = status.getText();
						favoriteCount = status.getFavoriteCount();
						date = status.getCreatedAt();
						retweetCount = status.getRetweetCount();
						// These are reset because the fields carry over from the previous tweet.
						// Without this, a tweet with no place would be saved with the last tweet's
						// place and coordinates.
						place = null;
						countryCode = null;
						latitude = 0;
						longitude = 0;
						hashtags = null;
						urls = null;
						userMentions = null;
						// A scrub already queued for this id keeps the geo columns null/0 and
						// consumes the queue entry.
						if (toDeleteGeolocations.contains(id)) {
							toDeleteGeolocations.remove((Long)id);
						}
						else {
							geoLocation = status.getGeoLocation();
							if (geoLocation != null) {
								latitude = geoLocation.getLatitude();
								longitude = geoLocation.getLongitude();
							}
							placeObject = status.getPlace();
							if (placeObject != null) {
								place = placeObject.getFullName();
								countryCode = placeObject.getCountryCode();
							}
						}
						
						// Entity texts are joined with commas, so hashtags a and b become "a,b".
						// An empty array leaves the column null.
						hashtagEntities = status.getHashtagEntities();
						if(hashtagEntities.length > 0) {
							joiner = new StringJoiner(",");
							for(HashtagEntity hashtagEntity: hashtagEntities)
								joiner.add(hashtagEntity.getText());
							hashtags = joiner.toString();
						}
						
						urlEntities = status.getURLEntities();
						if(urlEntities.length > 0) {
							joiner = new StringJoiner(",");
							for(URLEntity urlEntity: urlEntities)
								joiner.add(urlEntity.getText());
							urls = joiner.toString();
						}

						userMentionEntities = status.getUserMentionEntities();
						if(userMentionEntities.length > 0) {
							joiner = new StringJoiner(",");
							for(UserMentionEntity userMentionEntity: userMentionEntities)
								joiner.add(userMentionEntity.getText());
							userMentions = joiner.toString();
						}

						// The listener hears of a tweet only when saveTweet returns true;
						// createdAt is converted to a Timestamp for it.
						boolean saved = TweetsDao.saveTweet(conn, id, username, tweetText, date, place, countryCode, latitude, longitude, language, retweetCount,
								favoriteCount, hashtags, urls, userMentions, crawlerId);
						
						if(saved && newTweetListener != null) //Se o listener existir, envia no broadcast
							newTweetListener.newTweetArrived(id, new Timestamp(date.getTime()), username, tweetText);
					}
				}

				@Override
				public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
					try {
						pstmtDeleteTweet.setLong(1, statusDeletionNotice.getStatusId());
						// Zero rows means the tweet is not stored yet. Its id is queued so
						// onStatus drops it on arrival. A deleted row leaves an open tweets window too.
						int rowAffected = pstmtDeleteTweet.executeUpdate();
						if (rowAffected < 1)
							toDeleteTweets.add(statusDeletionNotice.getStatusId());
						else if (newTweetListener != null)
							newTweetListener.tweetDeleted(statusDeletionNotice.getStatusId());
					} catch (SQLException e) {
						DialogUtils.showErrorDialog(new StringBuilder("Some Error occurred while trying to start the Crawler \n\n").append(e.getMessage()).toString());
						e.printStackTrace();
					}
				}

				// Only shows the limited-status count in a dialog; the crawler keeps running.
				@Override
				public void onTrackLimitationNotice(int numberOfLimitedStatuses) {
					DialogUtils.showInformationDialog(new StringBuilder("The crawler ").append(name).append(" has received a track limitation notice.\n")
							.append("If this number is high and or rapidly increasing, it is an indication that your\n")
							.append("query is too broad, and you should consider a query with higher selectivity\n")
							.append("Number of limited statuses from Twitter:\n\n").append(String.valueOf(numberOfLimitedStatuses)).toString());
				}

				@Override
				public void onScrubGeo(long userId, long upToStatusId) {
					try {
						// Tweets are stored with the author's screen name, not the user id, so the
						// author of upToStatusId names the user whose tweets up to it are cleared.
						// If that tweet is not stored yet, onStatus removes the geo data when it
						// arrives.
						pstmtDeleteGeolocation.setLong(1, upToStatusId);
						pstmtDeleteGeolocation.setLong(2, upToStatusId);
						int rowAffected = pstmtDeleteGeolocation.executeUpdate();
						if (rowAffected < 1)
							toDeleteGeolocations.add(upToStatusId);
					} catch (SQLException e) {
						DialogUtils.showErrorDialog(new StringBuilder("Some Error occorred while trying to delete the localization of tweet ").append(id).append(" in Crawler ").append(name).append("\n\n").append(e.getMessage()).toString());
						e.printStackTrace();
					}
				}

				// Only warns the user; the stream is not stopped here.
				@Override
				public void onStallWarning(StallWarning warning) {
					DialogUtils.showErrorDialog(new StringBuilder("Twitter has send a stall Warning to the Crawler ").append(name).append("That means that the Crawler is in risk of being disconnected.\n")
							.append("We reccomend you to stop the Crawler, wait some time and start it again\n")
							.append("Message from Twitter:\n\n").append(warning.getMessage()).toString());
				}

				// Shows Twitter's message and prints the trace; the status is left unchanged.
				@Override
				public void onException(Exception ex) {
					DialogUtils.showErrorDialog(new StringBuilder("Twitter sent a message for crawler ").append(name).append(":\n\n").append(ex.getMessage()).toString());
					ex.printStackTrace();
				}
			};
		} catch (SQLException e) {
			DialogUtils.showErrorDialog("Some error ocurred while saving the Crawler in DB, please try again");
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Only acts when RUNNING, so a second call does nothing. A later startCrawler builds a new
	 * stream and listener.
	 */
	public void stopCrawler() {
		if(this.status == CrawlerStatus.RUNNING) {
			twitterStream.cleanUp();
			this.status = CrawlerStatus.STOPPED;
		}
	}
	
	/**
	 * Replaces any earlier listener; only one receives notifications.
	 */
	public void setListener(OnTweetChange listener) {
		this.newTweetListener = listener;
	}
	
	/**
	 * After this, tweets keep being saved and deleted without notifications.
	 */
	public void deleteListener() {
		this.newTweetListener = null;
	}
}
