/*
 * Holds one name/value pair in public fields set by the constructor.
 */
package com.zendavel.com.qgetpro.datatype;

public class PostDataType {
	
	public String name;
	public String value;
	
	public PostDataType(String name,String value){
		this.name = name;
		this.value = value;
	}
}
