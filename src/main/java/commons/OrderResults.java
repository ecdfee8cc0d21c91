/*
 * Sort direction choice: ascending or descending.
 */
package commons;

public enum OrderResults {
	ASCENDING,DESCENDING;

}
