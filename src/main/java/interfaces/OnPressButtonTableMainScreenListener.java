/*
 * Callbacks for main-screen table buttons acting on one crawler by id.
 */
package interfaces;

public interface OnPressButtonTableMainScreenListener {
	void stopCrawler(int id);
	void startCrawler(int id);
	void exportCrawlerTweets(int id);
	void seeCrawlerTweets(int id);
}
