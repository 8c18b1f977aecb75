/*
 * Generic listener: onResult receives the typed outcome, and onExtras receives a Bundle of
 * additional values.
 */
package okxx.model;

import android.os.Bundle;

public interface ResultCallback<T> {

	public void onResult(T result);
	
	public void onExtras(Bundle extras);
	
}
