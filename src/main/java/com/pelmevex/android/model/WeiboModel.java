/*
 * A flat copy of a quoted weibo entry. The retweeted* fields copy the entry it reposts, in the
 * same shape. Each of the two entries has three sizes of its picture. There are setters for every
 * field, but getters only for the text, name and picture fields that a page shows.
 */
package com.pelmevex.android.model;

import com.brasanix.forum.android.model.BaseModel;

/**
 * A weibo entry quoted in an article, with its optional retweeted status. InfoServiceImplHelper
 * fills every field; the detail page reads the names, texts and pictures.
 */
public class WeiboModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so an unset id reads as 0 and not as null.
	 */
	private long id;
	private String source;
	private String text;
	private String createdAt;
	/**
	 * Thumbnail, middle and original sizes of one picture, in the naming of the weibo API.
	 */
	private String thumbnailPic;
	private String bmiddlePic;
	private String originalPic;
	private String name;
	private String profileImageUrl;
	/**
	 * Readers test retweetedName, not this id, to learn whether a retweet exists, because a long
	 * defaults to 0 and can't be null.
	 */
	private long retweetedId;
	private String retweetedSource;
	private String retweetedText;
	private String retweetedCreatedAt;
	private String retweetedThumbnailPic;
	private String retweetedBmiddlePic;
	private String retweetedOriginalPic;
	private String retweetedName; // null when there is no retweet
	private String retweetedProfileImageUrl;

	public void setId(long id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getBmiddlePic() {
		return bmiddlePic;
	}

	public void setBmiddlePic(String bmiddlePic) {
		this.bmiddlePic = bmiddlePic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setRetweetedId(long retweetedId) {
		this.retweetedId = retweetedId;
	}

	public void setRetweetedSource(String retweetedSource) {
		this.retweetedSource = retweetedSource;
	}

	public String getRetweetedText() {
		return retweetedText;
	}

	public void setRetweetedText(String retweetedText) {
		this.retweetedText = retweetedText;
	}

	public void setRetweetedCreatedAt(String retweetedCreatedAt) {
		this.retweetedCreatedAt = retweetedCreatedAt;
	}

	public String getRetweetedThumbnailPic() {
		return retweetedThumbnailPic;
	}

	public void setRetweetedThumbnailPic(String retweetedThumbnailPic) {
		this.retweetedThumbnailPic = retweetedThumbnailPic;
	}

	public String getRetweetedBmiddlePic() {
		return retweetedBmiddlePic;
	}

	public void setRetweetedBmiddlePic(String retweetedBmiddlePic) {
		this.retweetedBmiddlePic = retweetedBmiddlePic;
	}

	public String getRetweetedOriginalPic() {
		return retweetedOriginalPic;
	}

	public void setRetweetedOriginalPic(String retweetedOriginalPic) {
		this.retweetedOriginalPic = retweetedOriginalPic;
	}

	public String getRetweetedName() {
		return retweetedName;
	}

	public void setRetweetedName(String retweetedName) {
		this.retweetedName = retweetedName;
	}

	public void setRetweetedProfileImageUrl(String retweetedProfileImageUrl) {
		this.retweetedProfileImageUrl = retweetedProfileImageUrl;
	}
}
