/*
 * Holds one global mutable flag, false until some code sets it.
 */
package com.zendavel.com.qgetpro.utility;

public class Constants {
	public static boolean HAS_SERVERLOGIN_PAGE = false;
	
}
