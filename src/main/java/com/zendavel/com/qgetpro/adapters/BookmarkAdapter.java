/*
 * Binds rows of a bookmark cursor to grid cells. newView inflates an empty cell. bindView fills
 * that cell from the current cursor row, rebuilding the thumbnail from its stored pixel blob. It
 * also puts the id, name and URL in a BookmarkViewTag on the cell, so code that handles taps can
 * read the bookmark straight from the view without going back to the cursor.
 */
package com.zendavel.com.qgetpro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.BookmarkViewTag;

import java.nio.ByteBuffer;

public class BookmarkAdapter extends CursorAdapter {
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    public BookmarkAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = view.findViewById(R.id.bookmark_image);
        TextView textView = view.findViewById(R.id.bookmark_text);

        int id = cursor.getInt(cursor.getColumnIndex("Favorite_id"));
        String Name = cursor.getString(cursor
                .getColumnIndex("Favorite_Web_Name"));
        String url = cursor.getString(cursor
                .getColumnIndex("Favorite_Web_Url"));
        // A null blob throws at its length below, and the blob needs at least 200*200*4 = 160,000
        // bytes, or copyPixelsFromBuffer throws for a buffer too small.
        byte[] Thumbnail = cursor.getBlob(cursor
                .getColumnIndex("Favorite_Thumbnail"));

        // The thumbnail is stored as raw ARGB_8888 pixels of a 200x200 bitmap
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.allocate(Thumbnail.length);
        buffer.put(Thumbnail);
        // put leaves the position at the end of the data, so without rewind copyPixelsFromBuffer
        // would find no bytes left to read.
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);

        textView.setText(Name);
        imageView.setImageBitmap(bitmap);
        // The cell may be recycled for another row, so each bind replaces the tag with the current
        // row's values.
        BookmarkViewTag myTag = new BookmarkViewTag();
        myTag.UrlText = url;
        myTag.name = Name;
        myTag.id = id;
        view.setTag(myTag);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.bookmark_grid_item, parent, false);
    }

}
