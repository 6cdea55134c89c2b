/*
 * Holds a news item's id and body text in public strings that start empty, so callers can read or
 * set them directly.
 */
package com.cyrotor.android.json.news;

public class NewsContent {
	public String newsId = ""; 
	public String content =	"";
	public NewsContent(){}

	public NewsContent (String newsId, String content){
		this.newsId = newsId;
		this.content = content;
	}
	
	@Override
	public String toString(){
		return  "NewsContent [content="+content+", newsId="+newsId;
	}
}
