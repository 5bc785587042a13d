/*
 * Holds one search result as nine strings, each defaulting to "" and stored by its setter without
 * checks. Setters are named setBT... and getters getBT_..., so setBTName pairs with getBT_Name and
 * setBTenclosure_url pairs with getBT_enclosure_url.
 */
package com.zendavel.com.qgetpro.dsdatatype;

public class BTSearchInfo {

	/**
	 * Every field starts as "", so a getter returns null only when its setter was passed null;
	 * sizes, seeds and peers are kept as text, not numbers.
	 */
	private String BT_Name ="";
	private String BT_Time ="";
	private String BT_category ="";
	private String BT_size ="";
	private String BT_src ="";
	private String BT_seeds ="";
	private String BT_peers ="";
	private String BT_enclosure_url ="";
	private String BT_link ="";
	
	public void setBTName(String name){
		BT_Name = name;
	}
	
	public void setBTTime(String Time){
		BT_Time = Time;
	}
	
	public void setBTcategory(String category){
		BT_category = category;
	}
	
	public void setBTsize(String size){
		BT_size = size;
	}
	
	public void setBTsrc(String src){
		BT_src = src;
	}
	
	public void setBTseeds(String seeds){
		BT_seeds = seeds;
	}
	
	public void setBTpeers(String peers){
		BT_peers = peers;
	}
	
	public void setBTenclosure_url(String enclosure_url){
		BT_enclosure_url = enclosure_url;
	}
	
	public void setBTlink(String link){
		BT_link = link;
	}
	
	public String getBT_Name()
	{
		return BT_Name;
	}
	
	public String getBT_Time()
	{
		return BT_Time;
	}
	
	public String getBT_category()
	{
		return BT_category;
	}
	
	public String getBT_size()
	{
		return BT_size;
	}
	
	public String getBT_src()
	{
		return BT_src;
	}
	
	public String getBT_seeds()
	{
		return BT_seeds;
	}
	
	public String getBT_peers()
	{
		return BT_peers;
	}
	
	public String getBT_enclosure_url()
	{
		return BT_enclosure_url;
	}
	
	public String getBT_link()
	{
		return BT_link;
	}
}
