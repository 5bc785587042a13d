/*
 * Holds a favourite's title, URL and thumbnail bytes. The URL setter strips one trailing slash, so
 * stored URLs compare equal with or without it.
 */
package com.zendavel.com.qgetpro.fdatatype;

import android.text.TextUtils;

public class FavoriteTaskInfo {
    private String title = "";
    private String url   = "";
    private byte[] thumb = null;
    
    public FavoriteTaskInfo(){
    	super();
    }
    
    public void setTitle(String m_title){
        this.title = m_title;
    }
    public void setUrl(String m_url){
    	if(!TextUtils.isEmpty(m_url) && m_url.charAt(m_url.length() -1) == '/'){
    		m_url = String.copyValueOf(m_url.toCharArray(), 0, m_url.length()-1);
    	}
        this.url = m_url;
    }
    public void setThumbnail(byte[] m_thumb){
        // The array is kept by reference, so later changes to it by the caller show through
        // getThumb.
        this.thumb = m_thumb;
    }    
    public String getTitle(){
        return this.title;
    }
    public String getUrl(){
        return this.url;
    }
    public byte[] getThumb(){
        return this.thumb;
    }
}
