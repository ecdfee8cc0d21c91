package utils;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Utility class for checking an application's keys with Twitter
 *
 */
public abstract class TwitterCredentialsUtils {

	/**
	 * Asks Twitter to verify the four keys. When Twitter refuses them, its message is shown and
	 * false is returned.
	 */
	public static boolean validateCredentials(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(consumerKey)
		  .setOAuthConsumerSecret(consumerSecret)
		  .setOAuthAccessToken(accessToken)
		  .setOAuthAccessTokenSecret(accessTokenSecret);

		try {
			new TwitterFactory(cb.build()).getInstance().verifyCredentials();
			return true;
		} catch (TwitterException e) {
			DialogUtils.showErrorDialog("Twitter did not accept the keys of this Application\n\n" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
}
