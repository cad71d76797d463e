/*
 * Callback contract with a single method that receives an int view value.
 */
package com.dorvivia.main;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
