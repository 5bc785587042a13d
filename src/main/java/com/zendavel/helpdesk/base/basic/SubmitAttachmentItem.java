/*
 * Pairs a file's Uri with its name for upload; the name defaults to empty.
 */
package com.zendavel.helpdesk.base.basic;

import android.net.Uri;

public class SubmitAttachmentItem {
    public Uri filePath;
    public String fileName = "";

}
