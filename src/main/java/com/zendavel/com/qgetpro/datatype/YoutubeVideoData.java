/*
 * Holds a video's title, two thumbnail strings, a resolution list and an integer error code, each
 * written by a setter and read by a getter.
 */
package com.zendavel.com.qgetpro.datatype;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class YoutubeVideoData {
	
	private String title = "";
	private String thumbnail = "";
	private String largestThumbnail = "";
	/**
	 * Unlike the string fields, this stays null until setResolution runs, so getResolution can
	 * return null.
	 */
	private ArrayList<String> resolutionList = null;
	private int errorCode = 0;
	
	public YoutubeVideoData() {
		
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setThumbnail(String strThumbnail) {
		this.thumbnail = strThumbnail;
	}
	
	public void setlargestThumbnail(String strLargestThumbnail) {
		this.largestThumbnail = strLargestThumbnail;
	}
	
	public void setResolution(ArrayList<String> resolutionList) {
		this.resolutionList = resolutionList;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getTitle() {
		return title;
	}

	public String getUTF8title() {
		// Encodes the title with the platform default charset and decodes those bytes as UTF-8; if
		// UTF-8 is reported as unsupported, the stored title is returned unchanged.
		try {
			return new String(title.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return title;
		}
	}
	
	public String getthumbnail() {
		return thumbnail;
	}
	
	public String getlargestThumbnail() {
		return largestThumbnail;
	}
	
	public ArrayList<String> getResolution() {
		return resolutionList;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
