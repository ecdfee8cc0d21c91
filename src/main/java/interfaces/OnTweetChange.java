/*
 * Callbacks for a newly stored tweet's fields or a deleted tweet's id.
 */
package interfaces;

import java.sql.Timestamp;

public interface OnTweetChange {
	void newTweetArrived(long id, Timestamp createdAt, String username, String text);
	void tweetDeleted(long id);
}
