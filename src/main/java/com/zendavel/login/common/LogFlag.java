/*
 * Logging entry points that take a tag and a message; every method body is empty.
 */
package com.zendavel.login.common;

public class LogFlag {
	public static boolean LOGFLAG = true;
	public static void v(String ClassName, String s){
	}
	public static void e(String ClassName, String s){
	}	
	public static void i(String ClassName, String s){
	}	
	public static void d(String ClassName, String s){
	}
}
