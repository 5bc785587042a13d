/*
 * A single-method callback interface; implementations receive the progress as an int.
 */
package com.zendavel.common.qtshttpapi.util;

/** Told how far a file download has come (0-100). */
public interface PercentageListener {
	void notifyProgress(int percentage);
}
