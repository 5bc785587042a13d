// Replacement for the maker's common library (not served by any registry): picks files with the
// system document picker and gives them back as local paths.
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.sdcard.QCL_SAFFunc;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_FileChooser {

    public static final int REQUEST_OPEN_FILE_CHOOSER = 25879;

    private static final QCL_FileChooser INSTANCE = new QCL_FileChooser();

    private final HashMap<String, Uri> pathToUri = new HashMap<String, Uri>();

    public static QCL_FileChooser getInstance() {
        return INSTANCE;
    }

    /** Remembers which document a local path was made from. */
    public void setUriPath(String path, Uri uri) {
        if (path != null && uri != null) {
            pathToUri.put(path, uri);
        }
    }

    /** fileExtension: "torrent" picks .torrent files, anything else any file. */
    public void openChooser(Activity activity, Fragment fragment, String fileExtension) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if ("torrent".equalsIgnoreCase(fileExtension)) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/x-bittorrent", "application/octet-stream"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_OPEN_FILE_CHOOSER);
        } else if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_OPEN_FILE_CHOOSER);
        }
    }

    /** Local copies of the picked documents (empty when nothing was picked). */
    public ArrayList<String> onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<String>();
        if (requestCode != REQUEST_OPEN_FILE_CHOOSER || resultCode != Activity.RESULT_OK || data == null) {
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = QCL_SAFFunc.getAbsolutePath(activity, uri, true);
            if (path != null && !path.isEmpty()) {
                setUriPath(path, uri);
                paths.add(path);
            }
        }
        return paths;
    }
}
