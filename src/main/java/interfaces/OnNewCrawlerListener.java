package interfaces;

import models.Crawler;

/**
 * Receives a new or edited crawler; editing tells which.
 */
public interface OnNewCrawlerListener {
	void newCrawlerCreated(Crawler crawler, boolean editing);
}
