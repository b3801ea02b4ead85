package com.h.app.model;

import java.util.ArrayList;

/**
 * 话题（吐槽/评价）实体，由Topics.parseJson填充。
 */
public class Topic {

	private String content;
	private String img;
	private String insertdate;
	private String nick;
	private String showdate;
	private String title;
	private String url;
	private String reply;
	private String listType;
	private String address;
	/** 图片列表的JSON数组文本；没有"imgs"时为空数组，TucaoActivity直接解析它。 */
	private String images = "[]";
	private int replycount;
	private int topicid;
	private int topictype;
	private int score;
	private ArrayList<String> replyImages = new ArrayList<String>();
	private ArrayList<Reply> replies = new ArrayList<Reply>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setInsertdate(String insertdate) {
		this.insertdate = insertdate;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getShowdate() {
		return showdate;
	}

	public void setShowdate(String showdate) {
		this.showdate = showdate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public int getTopictype() {
		return topictype;
	}

	public void setTopictype(int topictype) {
		this.topictype = topictype;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public ArrayList<String> getReplyImages() {
		return replyImages;
	}

	public ArrayList<Reply> getReplies() {
		return replies;
	}

	/**
	 * 回复
	 */
	public static class Reply {
		private String content;

		public void setContent(String content) {
			this.content = content;
		}
	}
}
