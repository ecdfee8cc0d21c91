/*
 * Holds one application's database id, display name and four OAuth keys as a mutable value object.
 * The name and keys can be replaced through setters, but the id has no setter and stays as
 * constructed. Both constructors assign the keys through the same six-argument path, and only the
 * longer one also sets the crawler count.
 */
package models;

/**
 * One Twitter application: its name and the four keys its crawlers authenticate with.
 * crawlersCount is the number of crawlers using it, filled only when read with that count.
 */
public class Application {

	int id;
	String name;
	String consumerKey;
	String consumerSecret;
	String accessToken;
	String accessTokenSecret;
	int crawlersCount;

	/**
	 * Leaves crawlersCount at its default 0, so getCrawlersCount returns 0 for objects built here.
	 */
	public Application(int id, String name, String consumerKey, String consumerSecret, String accessToken,
			String accessTokenSecret) {
		this.id = id;
		this.name = name;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
	}

	public Application(int id, String name, String consumerKey, String consumerSecret, String accessToken,
			String accessTokenSecret, int crawlersCount) {
		// Delegating keeps all key assignment in the shorter constructor, so a new field added
		// there reaches both forms.
		this(id, name, consumerKey, consumerSecret, accessToken, accessTokenSecret);
		this.crawlersCount = crawlersCount;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public int getCrawlersCount() {
		return crawlersCount;
	}
}
