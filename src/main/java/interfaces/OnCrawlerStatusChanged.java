package interfaces;

/**
 * Receives status text for a table row, and crawler deletion requests.
 */
public interface OnCrawlerStatusChanged {
	void updateStatus(int row, String status);
	void deleteCrawler(int crawlerId);
}
