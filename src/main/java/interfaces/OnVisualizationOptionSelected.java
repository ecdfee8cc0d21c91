package interfaces;

import commons.OrderResults;

/**
 * Reports a selection with add flag, row range and ordering.
 */
public interface OnVisualizationOptionSelected {
	void selected(boolean toAdd, int rowStart, int rowEnd, OrderResults orderResults);
}
