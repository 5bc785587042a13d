/*
 * Carries one task record whose fields are all strings except for a list of quality labels, filled
 * through setters and read back through matching getters. Every string starts as "" and the
 * quality list starts empty, so a fresh instance returns no nulls until a setter is handed one.
 * getQualityString joins the list into one comma-separated string, and isSection marks each
 * instance as an ordinary entry under the SectionItem contract. No setter parses or checks its
 * value, so sizes and percent stay as text.
 */
package com.zendavel.com.qgetpro.datatype;

import com.zendavel.com.qgetpro.common.SectionItem;

import java.util.ArrayList;

public class HgTaskInfo implements SectionItem{
	private String tid = "";
	private String srcType = "";
	private String owner = "";
	private String playlist = "";
	private String name = "";
	/**
	 * The constructor starts this as an empty list, but setQualityAryList may replace it with
	 * null, which getQualityString tolerates by returning "".
	 */
	private ArrayList<String> qualityAryList;
	private String srcUrl = "";
	private String cover = "";
	private String added_time = "";
	private String status = "";
	private String size = "";
	private String dlSize = "";
	private String time = "";
	private String subTaskOk = "";
	private String subTaskFail = "";
	private String subTaskTotal = "";
	private String percent = "";
	private String err_msg = "";
	private String save_path = "";
	private String finishTime = "";

	public HgTaskInfo() {
		qualityAryList = new ArrayList<String>();
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}


	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show through
	 * getQualityAryList and getQualityString.
	 */
	public void setQualityAryList(ArrayList<String> qualityAryList) {
		this.qualityAryList = qualityAryList;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setsrcType(String srcType) {
		this.srcType = srcType;
	}

	public void setowner(String owner) {
		this.owner = owner;
	}

	public void setplaylist(String playlist) {
		this.playlist = playlist;
	}

	public void setname(String name) {
		this.name = name;
	}

	public void setsrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public void setcover(String cover) {
		this.cover = cover;
	}

	public void setadded_time(String added_time) {
		this.added_time = added_time;
	}

	public void setstatus(String status) {
		this.status = status;
	}

	public void setsize(String size) {
		this.size = size;
	}

	public void setdlSize(String dlSize) {
		this.dlSize = dlSize;
	}

	public void settime(String time) {
		this.time = time;
	}

	public void setsubTaskOk(String subTaskOk) {
		this.subTaskOk = subTaskOk;
	}

	public void setsubTaskFail(String subTaskFail) {
		this.subTaskFail = subTaskFail;
	}

	public void setsubTaskTotal(String subTaskTotal) {
		this.subTaskTotal = subTaskTotal;
	}

	public void setpercent(String percent) {
		this.percent = percent;
	}

	public void seterr_msg(String err_msg) {
		this.err_msg = err_msg;
	} 
	
	public void setSavePath(String save_path) {
		this.save_path = save_path;
	} 
	
	public String getTid() {
		return tid;
	}

	public String getsrcType() {
		return srcType;
	}

	public String getowner() {
		return owner;
	}

	public String getplaylist() {
		return playlist;
	}

	public String getname() {
		return name;
	}

	public String getsrcUrl() {
		return srcUrl;
	}

	public String getcover() {
		return cover;
	}

	public String getadded_time() {
		return added_time;
	}

	public String getstatus() {
		return status;
	}

	public String getsize() {
		return size;
	}

	public String getdlSize() {
		return dlSize;
	}

	public String gettime() {
		return time;
	}

	public String getsubTaskOk() {
		return subTaskOk;
	}

	public String getsubTaskFail() {
		return subTaskFail;
	}

	public String getsubTaskTotal() {
		return subTaskTotal;
	}

	public String getpercent() {
		return percent;
	}
	
	public String geterr_msg() {
	    return err_msg;
	}

	/**
	 * Returns the held list, not a copy, so adding to it changes what getQualityString produces.
	 */
	public ArrayList<String> getQualityAryList() {
		return qualityAryList;
	}

	public String getQualityString() {
		String retStr = "";
		if (qualityAryList != null) {
			for (int i = 0; i < qualityAryList.size(); i ++) {
				// A separator is added only once retStr is non-empty, so ["720p","1080p"] gives
				// "720p,1080p", an empty list gives "", and a leading "" element is absorbed: ["",
				// "720p"] gives "720p".
				if (retStr.length() <= 0) {
					retStr = qualityAryList.get(i);	
				} else {
					retStr = retStr + "," + qualityAryList.get(i);	
				}
			}	
		}
		
		return retStr;
	}
	
	public String getSavePath() {
		return save_path;
	}
	
    @Override
    public boolean isSection() {
        return false;
    }
}
