/*
 * Callback for the downloaders; completion receives the parsed list, or null on failure.
 */
package com.telrolio.data;

import java.util.ArrayList;

public interface NetworkCallListener {
	void onNetworkCallComplete(ArrayList<?> response);
	public void onNetworkCallCancel();
}
