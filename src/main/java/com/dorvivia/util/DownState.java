/*
 * Lists six download states as plain enum constants without fields or methods.
 */
package com.dorvivia.util;

public enum DownState {
	WAIT, START, LOADING, STOP, FINISH, ERROR
}
