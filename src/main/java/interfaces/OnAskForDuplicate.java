/*
 * Callback asking for the crawler with the given id to be duplicated.
 */
package interfaces;

public interface OnAskForDuplicate {
	void duplicateCrawler(int crawlerId);
}
