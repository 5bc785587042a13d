/*
 * Carries one task record as a mix of string and int fields, each stored by its setter and
 * returned unchanged by its getter, with no parsing, range checks or links between fields. Strings
 * start as "" and ints as 0, so a fresh instance reads as empty rather than null. isSection always
 * returns false, so an instance counts as an ordinary entry under the SectionItem contract. Setter
 * and getter names differ in case, as in setID/getID, settypeID/gettypeID and
 * setInsertId/getInsertId.
 */
package com.zendavel.com.qgetpro.dsdatatype;

import com.zendavel.com.qgetpro.common.SectionItem;

public class DsTaskInfo implements SectionItem{
	private String id = "";
	private String typeID = "";
	private String name = "";
	private String status = "";
	/**
	 * The rates are ints, while size, downloadSize and progress are strings, so callers can
	 * compare rates numerically but must parse the others themselves.
	 */
	private int dlRate = 0;
	private int ulRate = 0;
	private String rating = "";
	private String size = "";
	private String downloadSize = "";
	private String progress = "";
	private String finishTime = "";
	/**
	 * isPaused is held as a string, not a boolean, so any test on it is a string comparison made
	 * by the caller.
	 */
	private String isPaused = "";
	private String queuePosition = "";
	private String type = "";
	private String errCode = "";
	private String user = "";
	/**
	 * insertId, elapsedTime, eta, seeds and peers are also ints that default to 0, so a real 0
	 * cannot be told apart from a value that was never set.
	 */
	private int insertId = 0;
	private String hash = "";
	private String source = "";
	private String createTime = "";
	private int elapsedTime = 0;
	private int eta = 0;
	private int seeds = 0;
	private int peers = 0;

	public DsTaskInfo() {}

	public String getSource() {
		return source;
	}
	/**
	 * Like every setter here, this accepts null, after which the getter returns null instead of
	 * the "" default.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setID(String id) {
		this.id = id;
	}

	public void settypeID(String typeID) {
		this.typeID = typeID;
	}

	public void setname(String name) {
		this.name = name;
	}

	public void setstatus(String status) {
		this.status = status;
	}

	public void setdlRate(int dlRate) {
		this.dlRate = dlRate;
	}

	public void setulRate(int ulRate) {
		this.ulRate = ulRate;
	}

	public void setrating(String rating) {
		this.rating = rating;
	}

	public void setsize(String size) {
		this.size = size;
	}

	public void setdownloadSize(String downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setprogress(String progress) {
		this.progress = progress;
	}

	public void setfinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public void setisPaused(String isPaused) {
		this.isPaused = isPaused;
	}

	public void setqueuePosition(String queuePosition) {
		this.queuePosition = queuePosition;
	}

	public void settype(String type) {
		this.type = type;
	}

	public void seterrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setuser(String user) {
		this.user = user;
	}
	
	public void setInsertId(int insertId) {
		this.insertId = insertId;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	
	public void setEta(int eta) {
		this.eta = eta;
	}

	public void setSeeds(int seeds) {
		this.seeds = seeds;
	}

	public void setPeers(int peers) {
		this.peers = peers;
	}

	public String getID() {
		return id ;
	}

	public String gettypeID() {
		return this.typeID;
	}

	public String getname() {
		return name ;
	}

	public String getstatus() {
		return status ;
	}

	public int getdlRate() {
		return dlRate ;
	}

	public int getulRate() {
		return ulRate ;
	}

	public String getrating() {
		return this.rating ;
	}

	public String getsize() {
		return size ;
	}

	public String getdownloadSize() {
		return  downloadSize ;
	}

	public String getprogress() {
		return this.progress ;
	}

	public String getfinishTime() {
		return this.finishTime;
	}

	public String getisPaused() {
		return this.isPaused ;
	}

	public String getqueuePosition() {
		return this.queuePosition ;
	}

	public String gettype() {
		return this.type ;
	}

	public String geterrCode() {
		return this.errCode ;
	}

	public String getuser() {
		return this.user;
	}

	public int getInsertId() {
		return this.insertId;
	}
	
	public String getHash() {
		return this.hash;
	}
	
	public String getCreateTime() {
		return this.createTime;
	}
	
	public int getElapsedTime() {
		return this.elapsedTime;
	}
	
	public int getEta() {
		return this.eta;
	}
	
	public int getSeeds() {
		return this.seeds;
	}

	public int getPeers() {
		return this.peers;
	}

    @Override
    public boolean isSection() {
        return false;
    }
}
