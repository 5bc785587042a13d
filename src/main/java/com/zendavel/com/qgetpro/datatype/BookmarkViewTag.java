/*
 * Plain public fields for an id, a name and a URL, written and read directly.
 */
package com.zendavel.com.qgetpro.datatype;

public class BookmarkViewTag {
	
	public int id;
	public String name;
	public String UrlText;
}
