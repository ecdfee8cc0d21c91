package interfaces;

/**
 * Receives the new status text for a crawler's table row, and crawler deletion requests.
 */
public interface OnCrawlerStatusChanged {
	void updateStatus(int crawlerId, String status);
	void deleteCrawler(int crawlerId);
}
