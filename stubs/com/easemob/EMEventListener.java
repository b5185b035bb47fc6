// Stands in for the Easemob chat SDK 2.x (a small replacement): the listener of chat events.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
