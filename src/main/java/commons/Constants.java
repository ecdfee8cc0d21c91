/*
 * Holds the SQL text the program runs against PostgreSQL's tweets_schema, plus a shared date
 * format and a table from language name to code. Callers prepare each string as a JDBC statement
 * and bind values to its ? placeholders in order, so the count and order of placeholders are the
 * contract with each caller. SQL_CREATE_SCHEMA builds the applications, crawlers and tweets tables
 * that the other statements read and write.
 */
package commons;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Constants {

	/**
	 * Fifteen columns and fifteen placeholders, bound in column order with id first and crawler_id
	 * last. ON CONFLICT (id) relies on the tweets primary key: inserting an id that is already
	 * stored does nothing and raises no error, so a tweet received twice stays one row.
	 */
	public static final String SQL_INSERT_TWEET = "INSERT INTO tweets_schema.tweets(id,username,tweet_text,date,place,country_code,latitude,longitude,language,retweet_count,favorite_count,hashtags,urls,user_mentions,crawler_id)" + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON CONFLICT (id) DO NOTHING";
	public static final String SQL_DELETE_TWEET = "DELETE FROM tweets_schema.tweets WHERE id = ?";
	/**
	 * Keeps the rows but clears place, country code and both coordinates of every tweet by the
	 * author of the given tweet id, up to that id. Bind the tweet id to both placeholders.
	 */
	public static final String SQL_DELETE_GEOLOCATION_IN_TWEET = "UPDATE tweets_schema.tweets set place = null, country_code = null, latitude = null, longitude = null WHERE username = (SELECT username FROM tweets_schema.tweets WHERE id = ?) AND id <= ?;";
	public static final String SQL_DELETE_TWEETS_BY_CRAWLER_ID = "DELETE FROM tweets_schema.tweets WHERE crawler_id = ?";
	public static final String SQL_COUNT_TWEETS_BY_CRAWLER_ID = "SELECT COUNT(*) FROM tweets_schema.tweets WHERE crawler_id = ?";
	public static final String SQL_SELECT_TWEETS_BY_CRAWLER_ID = "SELECT * FROM tweets_schema.tweets WHERE crawler_id = ?";
	/**
	 * Returns four columns, newest first; PostgreSQL sorts a null date first under DESC.
	 */
	public static final String SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID = "SELECT id,date,username,tweet_text FROM tweets_schema.tweets WHERE crawler_id = ? ORDER BY date desc";
	/**
	 * Binds the crawler id first and the row limit second; with a limit of 10, ASC gives the ten
	 * oldest tweets and the DESC variant below gives the ten newest.
	 */
	public static final String SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID_LIMITED_ASC = "SELECT id,date,username,tweet_text FROM tweets_schema.tweets WHERE crawler_id = ? ORDER BY date ASC LIMIT ?";
	public static final String SQL_SELECT_FIELDS1_TWEETS_BY_CRAWLER_ID_LIMITED_DESC = "SELECT id,date,username,tweet_text FROM tweets_schema.tweets WHERE crawler_id = ? ORDER BY date DESC LIMIT ?";
	/**
	 * Ends at WHERE, so a caller must append its own condition before preparing it; on its own it
	 * is not valid SQL.
	 */
	public static final String SQL_DELETE_TWEETS_BY_DATE = "DELETE FROM tweets_schema.tweets WHERE";
	/**
	 * TRUNCATE empties the whole table for every crawler at once, unlike the crawler-scoped
	 * deletes, which share one text.
	 */
	public static final String SQL_DELETE_ALL_TWEETS = "TRUNCATE TABLE  tweets_schema.tweets";
	public static final String SQL_DELETE_ALL_TWEETS_BY_ID = "DELETE FROM tweets_schema.tweets WHERE crawler_id = ?";
	public static final String SQL_SELECT_TWEET_BY_TWEET_ID = "SELECT * FROM tweets_schema.tweets WHERE id = ?";
	
	/**
	 * No id column is listed, because the crawlers_id_seq default assigns it; application_id must
	 * name an existing application or fk_application rejects the row.
	 */
	public static final String SQL_INSERT_CRAWLER = "INSERT INTO tweets_schema.crawlers(track,follow,locations,name,languages,application_id)" + " VALUES(?,?,?,?,?,?)";
	/**
	 * Binds the six values in SET order and the crawler id seventh.
	 */
	public static final String SQL_UPDATE_CRAWLER = "UPDATE tweets_schema.crawlers SET track = ?, follow = ?, locations = ?, name = ?, languages = ?, application_id = ? WHERE id = ?";
	public static final String SQL_SELECT_ALL_CRAWLERS = "SELECT * FROM tweets_schema.crawlers ORDER BY id ASC";
	/**
	 * The inner join keeps only crawlers with a matching application, highest crawler id first,
	 * and each row carries both crawler and application columns.
	 */
	public static final String SQL_SELECT_ALL_CRAWLERS_WITH_APPLICATIONS_ID = "SELECT *,tweets_schema.applications.id FROM tweets_schema.crawlers INNER JOIN tweets_schema.applications ON tweets_schema.applications.id = tweets_schema.crawlers.application_id ORDER BY tweets_schema.crawlers.id desc";
	public static final String SQL_DELETE_CRAWLER_BY_ID = "DELETE FROM tweets_schema.crawlers WHERE id = ?";
	/**
	 * A count above zero means SQL_DELETE_APPLICATION_BY_ID would fail, because fk_application
	 * blocks deleting an application that crawlers still reference.
	 */
	public static final String SQL_COUNT_CRAWLERS_BY_APPLICATION_ID = "SELECT COUNT(*) FROM tweets_schema.crawlers WHERE application_id = ?";
	
	public static final String SQL_INSERT_APPLICATION = "INSERT INTO tweets_schema.applications(name,consumer_key,consumer_secret,access_token,access_token_secret)" + " VALUES(?,?,?,?,?)";
	public static final String SQL_UPDATE_APPLICATION = "UPDATE tweets_schema.applications SET name = ?, consumer_key = ?, consumer_secret = ?, access_token = ?, access_token_secret = ? WHERE id = ?";
	public static final String SQL_DELETE_APPLICATION_BY_ID = "DELETE FROM tweets_schema.applications WHERE id = ?";
	public static final String SQL_SELECT_ALL_APPLICATIONS = "SELECT * FROM tweets_schema.applications ORDER BY id ASC";
	public static final String SQL_SELECT_ALL_APPLICATIONS_FIELDS1 = "SELECT id,name FROM tweets_schema.applications ORDER BY id ASC";
	/**
	 * The left join keeps applications that have no crawlers; the join gives them a null count and
	 * coalesce turns it into 0. Example: crawlers pointing to applications 1, 1 and 2 yield counts
	 * 2, 1 and 0 for applications 1, 2 and 3. The count is the last column.
	 */
	public static final String SQL_SELECT_ALL_APPLICATIONS_WITH_CRAWLERS_COUNT = "select p.*, coalesce(t1.p_count,0) from tweets_schema.applications p left join "+ "( select application_id, count(*) p_count from tweets_schema.crawlers group by application_id) " + "t1 on t1.application_id = p.id";
	public static final String SQL_SELECT_APPLICATION_BY_ID = "SELECT * FROM tweets_schema.applications WHERE id = ?";
	
	/**
	 * The schema name is fixed in the text, so nothing is bound; the single result row has a
	 * column named count holding 0 or 1.
	 */
	public static final String SQL_COUNT_SCHEMAS = "SELECT COUNT(schema_name) FROM information_schema.schemata WHERE schema_name = 'tweets_schema';";
	/**
	 * Several statements in one string, run together by Database.createSchema. Tweets get no id
	 * default, so every insert supplies the id, while applications and crawlers draw ids from
	 * their sequences. tweets.crawler_id has no foreign key, so tweets remain when their crawler
	 * row is deleted.
	 */
	public static final String SQL_CREATE_SCHEMA = "SET statement_timeout = 0; SET lock_timeout = 0; SET idle_in_transaction_session_timeout = 0; SET client_encoding = 'UTF8'; SET standard_conforming_strings = on; SET check_function_bodies = false; SET client_min_messages = warning; SET row_security = off;  CREATE SCHEMA tweets_schema;  CREATE EXTENSION IF NOT EXISTS plpgsql WITH SCHEMA pg_catalog;  COMMENT ON EXTENSION plpgsql IS 'PL/pgSQL procedural language';  SET search_path = tweets_schema, pg_catalog;  SET default_tablespace = '';  SET default_with_oids = false;  CREATE TABLE applications (     id integer NOT NULL,     name text NOT NULL,     consumer_key text NOT NULL,     consumer_secret text NOT NULL,     access_token text NOT NULL,     access_token_secret text NOT NULL );  CREATE SEQUENCE applications_id_seq     AS integer     START WITH 1     INCREMENT BY 1     NO MINVALUE     NO MAXVALUE     CACHE 1;  ALTER SEQUENCE applications_id_seq OWNED BY applications.id;  CREATE TABLE crawlers (     id integer NOT NULL,     track text NOT NULL,     follow text,     locations text,     name text,     languages text NOT NULL,     application_id integer NOT NULL );  CREATE SEQUENCE crawlers_id_seq     AS integer     START WITH 1     INCREMENT BY 1     NO MINVALUE     NO MAXVALUE     CACHE 1;  ALTER SEQUENCE crawlers_id_seq OWNED BY crawlers.id;  CREATE TABLE tweets (     id bigint NOT NULL,     username text,     tweet_text text,     place text,     country_code text,     latitude double precision,     longitude double precision,     language text,     retweet_count integer,     favorite_count integer,     hashtags text,     urls text,     user_mentions text,     date timestamp without time zone,     crawler_id integer );  ALTER TABLE ONLY applications ALTER COLUMN id SET DEFAULT nextval('applications_id_seq'::regclass);  ALTER TABLE ONLY crawlers ALTER COLUMN id SET DEFAULT nextval('crawlers_id_seq'::regclass);  ALTER TABLE ONLY applications     ADD CONSTRAINT applications_pkey PRIMARY KEY (id);  ALTER TABLE ONLY crawlers     ADD CONSTRAINT crawlers_pkey PRIMARY KEY (id);  ALTER TABLE ONLY tweets     ADD CONSTRAINT tweets_pkey PRIMARY KEY (id);  ALTER TABLE ONLY crawlers     ADD CONSTRAINT fk_application FOREIGN KEY (application_id) REFERENCES applications(id);";

	/**
	 * Day-month-year, then 24-hour time with seconds; one instance is shared by every caller.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


	/**
	 * Maps an English language name to its two-letter code; as a HashMap it does not iterate in
	 * the insertion order below.
	 */
	public static final Map<String, String> LANGUAGES = new HashMap<>();

	static {
		LANGUAGES.put("Afrikaans", "af");
		LANGUAGES.put("Albanian", "sq");
		LANGUAGES.put("Amharic", "am");
		LANGUAGES.put("Arabic", "ar");
		LANGUAGES.put("Azerbaijani", "az");
		LANGUAGES.put("Belarusian", "be");
		LANGUAGES.put("Bengali", "bn");
		LANGUAGES.put("Tibetan", "bo");
		LANGUAGES.put("Bosnian", "bs");
		LANGUAGES.put("Bulgarian", "bg");
		// A name covering several languages is one key, comma included.
		LANGUAGES.put("Catalan, Valencian", "ca");
		LANGUAGES.put("Czech", "cs");
		LANGUAGES.put("Chinese", "zh");
		LANGUAGES.put("Danish", "da");
		LANGUAGES.put("German", "de");
		LANGUAGES.put("Dutch", "nl");
		LANGUAGES.put("Greek", "el");
		LANGUAGES.put("English", "en");
		LANGUAGES.put("Esperanto", "eo");
		LANGUAGES.put("Estonian", "et");
		LANGUAGES.put("Persian", "fa");
		LANGUAGES.put("Fijian", "fj");
		LANGUAGES.put("Finnish", "fi");
		LANGUAGES.put("French", "fr");
		LANGUAGES.put("Georgian", "ka");
		LANGUAGES.put("Irish", "ga");
		// Greek is already present, and putting it again with the same code leaves one entry.
		LANGUAGES.put("Greek", "el");
		LANGUAGES.put("Haitian", "ht");
		LANGUAGES.put("Hebrew", "he");
		LANGUAGES.put("Croatian", "hr");
		LANGUAGES.put("Hungarian", "hu");
		LANGUAGES.put("Armenian", "hy");
		LANGUAGES.put("Indonesian", "id");
		LANGUAGES.put("Italian", "it");
		LANGUAGES.put("Japanese", "ja");
		LANGUAGES.put("Kongo", "kg");
		LANGUAGES.put("Korean", "ko");
		LANGUAGES.put("Latin", "la");
		LANGUAGES.put("Latvian", "lv");
		LANGUAGES.put("Lithuanian", "lt");
		LANGUAGES.put("Malay", "ms");
		LANGUAGES.put("Macedonian", "mk");
		LANGUAGES.put("Malagasy", "mg");
		LANGUAGES.put("Maltese", "mt");
		LANGUAGES.put("Mongolian", "mn");
		// The next put for Norwegian replaces this value, so the map holds Norwegian to no.
		LANGUAGES.put("Norwegian", "nn");
		LANGUAGES.put("Norwegian", "no");
		LANGUAGES.put("Polish", "pl");
		LANGUAGES.put("Portuguese", "pt");
		LANGUAGES.put("Romansh", "rm");
		LANGUAGES.put("Romanian, Moldavian, Moldovan", "ro");
		LANGUAGES.put("Russian", "ru");
		LANGUAGES.put("Slovak", "sk");
		LANGUAGES.put("Slovenian", "sl");
		LANGUAGES.put("Somali", "so");
		LANGUAGES.put("Spanish, Castilian", "es");
		LANGUAGES.put("Serbian", "sr");
		LANGUAGES.put("Swedish", "sv");
		LANGUAGES.put("Tahitian", "ty");
		LANGUAGES.put("Ukrainian", "uk");
		LANGUAGES.put("Vietnamese", "vi");
	}
}
