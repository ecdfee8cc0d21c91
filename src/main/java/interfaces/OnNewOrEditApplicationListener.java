package interfaces;

import models.Application;

/**
 * applicationUpdated gets both the updated application and oldId.
 */
public interface OnNewOrEditApplicationListener {
	void newApplicationCreated(Application application);
	void applicationUpdated(Application application, int oldId);
}
