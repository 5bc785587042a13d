/*
 * A static pass-through: the password goes to QCL_PasswordEncode.ezEncode, and its result is
 * returned as is.
 */
package com.zendavel.common.util;

import com.lanmetro.common.library.util.QCL_PasswordEncode;

/** The password encoding of the box's login request (the same one the login library uses). */
public class PasswordEncode {
	public static String ezEncode(String password) {
		return QCL_PasswordEncode.ezEncode(password);
	}
}
