/*
 * A thin static wrapper: the digest is computed entirely by QCL_MD5.getMD5.
 */
package com.zendavel.common.qtshttpapi.util;

import com.lanmetro.common.library.util.QCL_MD5;

/** MD5 digest as lower-case hex text. */
public class MD5 {
	public static String getMD5(byte[] data) {
		return QCL_MD5.getMD5(data);
	}
}
