/*
 * Plain data object for one community notice. Title, content, author, both image fields and both
 * time fields have getters and setters, while id, area, top and verfy can only be set.
 */
package com.meldelix.utils;

/**
 * 社区公告信息
 */
public class GgInfos_class {
	private int id;
	private String title;// 标题
	private String content;// 内容
	private String author;// 发布者
	private String thumb;// 小图，多个以 ; 分隔
	private String pics;// 大图
	/**
	 * Nothing here derives one time field from the other; each is set on its own.
	 */
	private String create_time;// 发布时间
	private String dateTime;// 发布日期（用于按日期分组）
	private String area_ids;// 区域
	private int top;// 置顶
	private String verfy;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Returned exactly as stored; no date parsing or formatting happens here.
	 */
	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setArea_ids(String area_ids) {
		this.area_ids = area_ids;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setVerfy(String verfy) {
		this.verfy = verfy;
	}

}
