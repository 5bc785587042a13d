/*
 * Holds one task URL and an upload status code; it starts with an empty URL and status 0, which
 * equals UN_KNOW, and both are set through plain setters.
 */
package com.zendavel.com.qgetpro.addtaskurl;

public class TaskUrlInfo {
	public static final int UPLOAD_SUCCESS	= 1;
	public static final int UPLOAD_FAIL	= 2;
	public static final int UPLOAD_DUPLICATE	= 3;
	public static final int UN_KNOW	= 0;
	
	private String url	= "";
	private int status	= 0;	
	
	public void setTaskUrl(String tmpUrl){
		this.url	= tmpUrl;
	}
	
	public String getTaskUrl(){
		return this.url;
	}
	
	public void setStatus(int tmpStatus){
		this.status	= tmpStatus;
	}
	
	public int getStatus(){
		return this.status;
	}
}
