package interfaces;

import models.Crawler;

/**
 * Receives a new crawler; start tells whether to run it now.
 */
public interface OnNewCrawlerListener {
	void newCrawlerCreated(Crawler crawler, boolean start);
}
