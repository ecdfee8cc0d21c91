package interfaces;

import commons.OrderResults;

/**
 * Reports how to open a crawler's tweets: all of them, or the given count in the given order.
 */
public interface OnVisualizationOptionSelected {
	void selected(boolean openAll, int countToShow, int crawlerId, OrderResults order);
}
