/*
 * Declares an empty public class with no members or behaviour.
 */
package com.dorvivia.map;

public class MapFriendItemizedOverlay {
}
