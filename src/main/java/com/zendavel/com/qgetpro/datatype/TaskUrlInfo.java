/*
 * Pairs a task URL with an integer status code meant to be one of the four constants.
 */
package com.zendavel.com.qgetpro.datatype;

public class TaskUrlInfo {
	public static final int UN_KNOW =0;
	public static final int UPLOAD_SUCCESS=1;
	public static final int UPLOAD_FAIL=2;
	public static final int UPLOAD_DUPLICATE=3;


	private String url = "";
	/**
	 * Starts at 0, which equals UN_KNOW; setStatus accepts any int without checking the range.
	 */
	private int status=0;

	public void setTaskUrl(String taskUrl) {
		url = taskUrl;
	}
	public String getTaskUrl() {
		return url;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}

}
