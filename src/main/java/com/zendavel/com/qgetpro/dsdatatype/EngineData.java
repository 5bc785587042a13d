/*
 * Public string fields for one search engine entry, each defaulting to empty.
 */
package com.zendavel.com.qgetpro.dsdatatype;

public class EngineData {
	public String engineName = "";
	public String version = 	"";
	public String checked = "";
	public String btSearchEnable="";
}
