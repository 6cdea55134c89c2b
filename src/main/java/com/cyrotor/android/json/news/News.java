/*
 * Holds one news item as plain string fields and serves both as the in-memory list element and as
 * the row shape of the brand news cache table.
 */
package com.cyrotor.android.json.news;

public class News {
	/**
	 * Each name must match a column of t_news_brand, because the handlers use it as the
	 * ContentValues key on insert and pass it to getColumnIndex on read. A mismatch makes the
	 * column index lookup fail.
	 */
	public static final String COL_BRANDID = "brandId";
	public static final String COL_CITY = "city";
	public static final String COL_EXPIREDDATE = "expiredDate";
	public static final String COL_ISHEADLINE = "isHeadline";
	/**
	 * Together with brandId, this column forms the key under which cached rows are found and
	 * duplicate inserts are skipped.
	 */
	public static final String COL_LASTSYNCDATE = "lastSynchronizeDate";
	public static final String COL_NEWSID = "newsId";
	public static final String COL_NEWSIMAGEURL = "newsImageUrl";
	public static final String COL_NEWSSNIP = "newsSnip";
	public static final String COL_PUBLISHEDDATE = "publishedDate";
	public static final String COL_SHARELINK = "shareLink";
	public static final String COL_TITLE = "title";
	public static final String COL_URLFRONTIMG = "urlFrontImg";
	
	private String brandId;
	private String city;
	/**
	 * When loaded from the cache, this field and publishedDate hold the ten-character form written
	 * by the brand handler, and the cache query compares them as text against the current date.
	 */
	private String expiredDate;
	/**
	 * Kept as the server's string value; nothing here parses it into a boolean.
	 */
	private String isHeadline;
	
	/**
	 * This value does not come from the server item: the handlers copy in the sync date that the
	 * request was made with.
	 */
	private String lastSynchronizeDate;
	
	private String newsId;
	private String newsImageUrl;
	private String newsSnip;
	private String publishedDate;
	private String shareLink;
	private String title;
	private String urlFrontImg;
	
	@Override
	public String toString() {
		return "News [brandId=" + brandId + ", city=" + city + ", expiredDate="
				+ expiredDate + ", isHeadline=" + isHeadline
				+ ", lastSynchronizeDate=" + lastSynchronizeDate + ", newsId="
				+ newsId + ", newsImageUrl=" + newsImageUrl + ", newsSnip="
				+ newsSnip + ", publishedDate=" + publishedDate
				+ ", shareLink=" + shareLink + ", title=" + title
				+ ", urlFrontImg=" + urlFrontImg + "]";
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getLastSynchronizeDate() {
		return lastSynchronizeDate;
	}

	public void setLastSynchronizeDate(String lastSynchronizeDate) {
		this.lastSynchronizeDate = lastSynchronizeDate;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsImageUrl() {
		return newsImageUrl;
	}

	public void setNewsImageUrl(String newsImageUrl) {
		this.newsImageUrl = newsImageUrl;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getNewsSnip() {
		return newsSnip;
	}

	public void setNewsSnip(String newsSnip) {
		this.newsSnip = newsSnip;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getUrlFrontImg() {
		return urlFrontImg;
	}

	public void setUrlFrontImg(String urlFrontImg) {
		this.urlFrontImg = urlFrontImg;
	}

	public String getIsHeadline() {
		return isHeadline;
	}

	public void setIsHeadline(String isHeadline) {
		this.isHeadline = isHeadline;
	}
}
