/*
 * Holds a group, key and value, each trimmed on construction; a null argument throws
 * NullPointerException.
 */
package com.cyrotor.android.json.catalog.detail;

public class M_SpecDtl{
	public String group, key, value;
	public M_SpecDtl(String group, String key, String value){
		this.group = group.trim();
		this.key = key.trim();
		this.value = value.trim();
	}
	public String toString(){
		return "group:"+group+",key:"+key+",value:"+value;
	}
}
