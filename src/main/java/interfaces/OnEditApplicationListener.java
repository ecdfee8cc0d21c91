/*
 * Callbacks to stop an application's crawlers, returning an int, and refresh their application.
 */
package interfaces;

import models.Application;

public interface OnEditApplicationListener {
	int stopCrawlersFromApplication(int applicationId);
	void updateCrawlerApplications(Application application);
}
