/*
 * Pairs an image URL with its description in two public fields set by the constructor; toString
 * prints both, with the description first.
 */
package com.cyrotor.android.lib;

public class APicture {
	public String imageUrl;
	public String description;
	
	public APicture(String imageUrl, String description){
		this.imageUrl = imageUrl;
		this.description = description;
	}
	
	@Override
	public String toString(){
		return "APicture [description="+description+ ", imageUrl="+ imageUrl + "]";
	}
}
