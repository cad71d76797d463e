/*
 * Callback taking an int type; MessageService implements it to post notifications.
 */
package com.dorvivia.service;

public interface MessageLog {

	void onMessageLog(int type);
}
