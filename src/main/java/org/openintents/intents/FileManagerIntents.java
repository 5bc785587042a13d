package org.openintents.intents;

/**
 * Interface (bridge) to the OpenIntents file.
 * 
 *         Usages: Intent intent = new
 *         Intent(FileManagerIntents.ACTION_PICK_FILE); File folder = new
 *         File("/sdcard/download"); intent.setData(Uri.fromFile(folder));
 *         startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
 */
public final class FileManagerIntents {

	/**
	 * Action strings that an external file manager app must recognise, so their values must stay
	 * exactly as written.
	 */
	public static final String ACTION_PICK_FILE = "org.openintents.action.PICK_FILE";
	public static final String ACTION_PICK_DIRECTORY = "org.openintents.action.PICK_DIRECTORY";
	public static final String ACTION_MULTI_SELECT = "org.openintents.action.MULTI_SELECT";

	/**
	 * Intent extra parameter for request title.
	 *
	 * String
	 */
	public static final String EXTRA_TITLE = "org.openintents.extra.TITLE";

	/**
	 * String extra that sets the text of the confirm button in the picker.
	 */
	public static final String EXTRA_BUTTON_TEXT = "org.openintents.extra.BUTTON_TEXT";

	/**
	 * If set only writable folders get shown.
	 */
	public static final String EXTRA_WRITEABLE_ONLY = "org.openintents.extra.WRITEABLE_ONLY";
}
