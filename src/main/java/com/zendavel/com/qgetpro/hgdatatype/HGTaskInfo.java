/*
 * Holds one task's details as plain text fields that callers fill through setters and read back
 * through getters; no value is parsed or checked here. Every string starts as the empty string, so
 * a getter returns null only after its setter was handed null. The quality list is the one
 * structured field and can be read either as the list itself or joined into a single
 * comma-separated string. As a SectionItem it always reports itself as an ordinary entry, never a
 * section.
 */
package com.zendavel.com.qgetpro.hgdatatype;

import com.zendavel.com.qgetpro.common.SectionItem;

import java.util.ArrayList;

public class HGTaskInfo implements SectionItem {

	private String tid = "";
	private String srcType = "";
	private String owner = "";
	private String playlist = "";
	private String name = "";
	/**
	 * Starts as an empty list, so getQualityString yields "" until a list is set; the setter can
	 * also replace it with null, which getQualityString treats the same as an empty list.
	 */
	private ArrayList<String> qualityAryList = new ArrayList<String>();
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
	
	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * up here, and getQualityAryList hands back that same object.
	 */
	public void setQualityAryList(ArrayList<String> m_qualityLst) {
		this.qualityAryList = m_qualityLst;
	}
	
	public void setTid(String m_tid) {
		this.tid = m_tid;
	} 
	
	public void setsrcType(String m_srcType){
		this.srcType = m_srcType;
	}
	
	public void setowner(String m_owner) {
		this.owner = m_owner;
	}

	public void setplaylist(String m_playlist) {
		this.playlist = m_playlist;
	}
	
	public void setname(String m_name) {
		this.name = m_name;
	}

	public void setsrcUrl(String m_srcUrl) {
		this.srcUrl = m_srcUrl;
	} 
	
	public void setcover(String m_cover) {
		this.cover = m_cover;
	} 
	
	public void setadded_time(String m_added_time) {
		this.added_time = m_added_time;
	} 
	
	public void setstatus(String m_status) {
		this.status = m_status;
	}
	
	public void setsize(String m_size) {
		this.size = m_size;
	} 
	
	public void setdlSize(String m_dlSize) {
		this.dlSize = m_dlSize;
	} 
	
	public void settime(String m_time) {
		this.time = m_time;
	} 
	
	public void setsubTaskOk(String m_subTaskOk) {
		this.subTaskOk = m_subTaskOk;
	} 
	
	public void setsubTaskFail(String m_subTaskFail) {
		this.subTaskFail = m_subTaskFail;
	} 
	
	public void setsubTaskTotal(String m_subTaskTotal) {
		this.subTaskTotal = m_subTaskTotal;
	} 
	
	public void setpercent(String m_percent) {
		this.percent = m_percent;
	}

	public void seterr_msg(String m_err_msg) {
		this.err_msg = m_err_msg;
	} 
	
	public void setSavePath(String path){
		this.save_path = path;
	}
	
	 public String getTid() {
		return tid;
	} 
	
	public String getsrcType(){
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
	
	public ArrayList<String> getQualityAryList(){
		return qualityAryList;
	}
	
	/**
	 * Joins the qualities with commas and no spaces, e.g. ["1080p","720p"] gives "1080p,720p". A
	 * comma is added only once result is non-empty, so an empty first element vanishes:
	 * ["","720p"] gives "720p", while ["720p",""] gives "720p,".
	 */
	public String getQualityString(){
		String result = "";
		if(qualityAryList!=null){
			for(int i=0; i<qualityAryList.size();i++){
				if(result.length()<=0){
					result = qualityAryList.get(i);
				}else{
					result += "," + qualityAryList.get(i);
				}
			}
		}
		return result;
	}
	
	public String getSavePath(){
		return save_path;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
