/*
 * Writes and looks up member rows through the QGProvider member URI, using the context field,
 * which must be assigned before either method is called.
 */
package com.zendavel.com.qgetpro.contentprovider;

import com.zendavel.com.qgetpro.database.QGProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.w3c.dom.Document;

public class InforGroupMember {
	Document document = null;

	Context context;

	public int userId;

	public void setUserId(int id) {
		this.userId = id;
	}

	/**
	 * Maps the four arguments to the U_Id, Gmail, U_Name and PhoneNum columns and inserts them as
	 * one row.
	 */
	public void insertMember(int UserId, String Gmail, String UName,
			String phoneNumber) {
		ContentValues cv = new ContentValues();
		if (cv != null) {
			cv.put("U_Id", UserId);
			cv.put("Gmail", Gmail);
			cv.put("U_Name", UName);
			cv.put("PhoneNum", phoneNumber);
			context.getContentResolver().insert(QGProvider.uriMember, cv);
		}
	}

	/**
	 * Returns true when at least one row has this U_Id. With several rows, the last SU_Id read
	 * wins. A query exception or a null cursor gives false.
	 */
	public boolean checkMemberById(int id) {
		int newMemberSuid = -1;
		Cursor cur = null;

		String projection[] = { "SU_Id" };
		String selection = "U_Id=?";
		String[] selectionArgs = { id + "" };
		try {
			cur = context.getContentResolver().query(QGProvider.uriMember,
					projection, selection, selectionArgs, null);
			if (cur != null) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					newMemberSuid = cur.getInt(cur.getColumnIndex("SU_Id"));
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return newMemberSuid != -1;
	}

}
