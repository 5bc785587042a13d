/*
 * Holds a bookmark's title, URL and thumbnail bytes; setUrl strips one trailing slash before it
 * stores the URL.
 */
package com.zendavel.com.qgetpro.datatype;

import android.text.TextUtils;

public class BookmarkTaskInfo {
	
	private String title = "";
	private String url = "";
	private byte[] thumb = null;
	
	public BookmarkTaskInfo(){}
	
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setUrl(String url){
		if(!TextUtils.isEmpty(url)&& url.charAt(url.length() - 1)=='/') {
			this.url = String.copyValueOf(url.toCharArray(), 0, url.length() - 1);
		} else {
			this.url = url;
		}
	}
	
	public void setThumbnail(byte[] thumb){
		this.thumb = thumb;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getUrl(){
		return url;
	}
	
	public byte[] getThumb(){
		return thumb;
	}
}
