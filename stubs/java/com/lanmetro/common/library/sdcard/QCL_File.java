// Replacement for the maker's common library (not served by any registry): a local file with an
// output stream helper.
package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class QCL_File extends File {

    public QCL_File(Context context, String path) {
        super(path);
    }

    public QCL_File(Context context, File file) {
        super(file.getPath());
    }

    public OutputStream getOutputStream(boolean append) throws FileNotFoundException {
        return new FileOutputStream(this, append);
    }
}
