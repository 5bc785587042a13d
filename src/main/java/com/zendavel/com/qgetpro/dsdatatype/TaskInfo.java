/*
 * Holds one download task as a flat set of values, nearly all kept as raw strings, with a setter
 * and getter for each. Every string starts empty and insertId starts at 0, so an unset field never
 * reads as null. It implements SectionItem and always reports that it is not a section, so
 * sectioned lists treat it as an ordinary row.
 */
package com.zendavel.com.qgetpro.dsdatatype;

import com.zendavel.com.qgetpro.common.SectionItem;

public class TaskInfo implements SectionItem {
	/**
	 * Numeric values such as rates, sizes, progress and queue position stay as the strings given;
	 * nothing here parses or checks them, so callers convert them as needed.
	 */
	private String id		  = "",
				   typeID	  = "",
				   name 	  = "",
				   status	  = "",
				   dlRate	  = "",
				   ulRate	  = "",
				   rating 	  = "",
				   size		  = "",
				   downloadSize = "",
				   progress	  = "",
				   finishTime = "",
				   isPaused	  = "",
				   queuePosition = "",
				   type		  = "",
				   errCode	  = "",
				   user 	  = "";
	/**
	 * The only int field; 0 is its default until setInsertId is called.
	 */
	private int    insertId   = 0;
	private String hash 	  = "";
	private String source 	  = "";//BT download task source

    public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public TaskInfo(){
		super();
	}
   
	/**
	 * Each setter stores its argument as is, including null or an empty string, and replaces the
	 * empty default.
	 */
	public void setID(String m_id){this.id=m_id;}
	public void settypeID(String m_typeID){this.typeID=m_typeID;}
	public void setname(String m_name){this.name=m_name;}
	public void setstatus(String m_status){this.status=m_status;}
	public void setdlRate(String m_dlRate){this.dlRate=m_dlRate;}
	public void setulRate(String m_ulRate){this.ulRate=m_ulRate;}
	public void setrating(String m_rating){this.rating=m_rating;}
	public void setsize(String m_size){this.size=m_size;}
	public void setdownloadSize(String m_downloadSize){this.downloadSize=m_downloadSize;}
	public void setprogress(String m_progress){this.progress=m_progress;}
	public void setfinishTime(String m_finishTime){this.finishTime=m_finishTime;}
	public void setisPaused(String m_isPaused){this.isPaused=m_isPaused;}
	public void setqueuePosition(String m_queuePosition){this.queuePosition=m_queuePosition;}
	public void settype(String m_type){this.type=m_type;}
	public void seterrCode(String m_errCode){this.errCode=m_errCode;}
	public void setuser(String m_user){this.user=m_user;}
	public void setInsertId(int id){this.insertId=id;}
	
	public String getID(){return this.id;}
	public String gettypeID(){return this.typeID;}
	public String getname(){return this.name;}
	public String getstatus(){return this.status;}
	public String getdlRate(){return this.dlRate;}
	public String getulRate(){return this.ulRate;}
	public String getrating(){return this.rating;}
	public String getsize(){return this.size;}
	public String getdownloadSize(){return this.downloadSize;}
	public String getprogress(){return this.progress;}
	public String getfinishTime(){return this.finishTime;}
	public String getisPaused(){return this.isPaused;}
	public String getqueuePosition(){return this.queuePosition;}
	public String gettype(){return this.type;}
	public String geterrCode(){return this.errCode;}
	public String getuser(){return this.user;}
	public int getInsertId(){return this.insertId;}
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	/**
	 * Always false, marking this as a regular list row rather than a section header.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
}
