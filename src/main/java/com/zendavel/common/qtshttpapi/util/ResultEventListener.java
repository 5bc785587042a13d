/*
 * A single callback; implementors must check result before relying on what data holds.
 */
package com.zendavel.common.qtshttpapi.util;

import java.util.HashMap;

/** Gets the outcome of a ResultController request: a result code and, for some codes, the parsed data. */
public interface ResultEventListener {
	void executeFinished(int result, HashMap<String, Object> data);
}
