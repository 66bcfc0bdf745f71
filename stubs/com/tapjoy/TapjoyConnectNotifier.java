/* Stand-in for Tapjoy's SDK (an ad service that isn't here): the connect result callback. */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
