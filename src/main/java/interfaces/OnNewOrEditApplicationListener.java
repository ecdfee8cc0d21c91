package interfaces;

import models.Application;

/**
 * applicationUpdated gets both the updated application and its table row.
 */
public interface OnNewOrEditApplicationListener {
	void newApplicationCreated(Application application);
	void applicationUpdated(Application application, int row);
}
