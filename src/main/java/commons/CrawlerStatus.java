/*
 * Two states a crawler can be in: running or stopped.
 */
package commons;

public enum CrawlerStatus {
	RUNNING, STOPPED
}
