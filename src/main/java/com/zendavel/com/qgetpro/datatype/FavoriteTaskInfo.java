/*
 * Holds a favorite's title, URL and optional thumbnail bytes, trimming one trailing slash from the
 * URL as it is set.
 */
package com.zendavel.com.qgetpro.datatype;

import android.text.TextUtils;

public class FavoriteTaskInfo {
	private String title;
	private String url;
	private byte[] thumb;
	
	/**
	 * Strings start empty and the thumbnail null until a setter runs.
	 */
	public FavoriteTaskInfo(){
		title = "";
		url = "";
		thumb = null;
	}
	
	public void setTitle(String m_title){
		title = m_title;
	}
	
	public void setUrl(String m_url){
		// Drop a single trailing slash
		if(!TextUtils.isEmpty(m_url) && m_url.charAt(m_url.length()-1) == '/'){
			// For example, "a.com//" becomes "a.com/".
			url = String.copyValueOf(m_url.toCharArray(), 0, m_url.length()-1);
		}else{
			// Null or empty input is stored unchanged.
			url = m_url;
		}
		
	}
	
	public void setThumbnail(byte[] m_thumb){
		thumb = m_thumb;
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
