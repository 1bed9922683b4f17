/*
 * Plain holder for one row of the sqgginfo table, with fields in the table's column order.
 * DBHelperManager.querySqGg fills instances through the no-argument constructor. SaveSqGgInfo
 * builds them with the full constructor before InsretSqGg binds their fields by position.
 */
package com.meldelix.SqlDB;

public class SqGgInfo 
{
	public int id;	
	public String crtime;	
	public String edtime;
	public String area_IDS;
	public String title;
	/**
	 * Exposed through getSmalling and setSmalling even though the field and column are named
	 * smallimg.
	 */
	public String smallimg;
	public String content;
	public String bigimg;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCrtime() {
		return crtime;
	}

	public void setCrtime(String crtime) {
		this.crtime = crtime;
	}

	public String getEdtime() {
		return edtime;
	}

	public void setEdtime(String edtime) {
		this.edtime = edtime;
	}

	public String getArea_IDS() {
		return area_IDS;
	}

	public void setArea_IDS(String area_IDS) {
		this.area_IDS = area_IDS;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmalling() {
		return smallimg;
	}

	public void setSmalling(String smalling) {
		this.smallimg = smalling;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	/**
	 * The parameter order is the column order that InsretSqGg binds, so the smalling argument ends
	 * up in the smallimg column.
	 */
	public SqGgInfo(int id, String crtime, String edtime, String area_IDS, String title, String smalling,
					String content, String bigimg) {
        this.id = id;
        this.crtime = crtime;
        this.edtime = edtime;
        this.area_IDS = area_IDS;
        this.title = title;
        this.smallimg = smalling;
        this.content = content;
        this.bigimg = bigimg;
    }

    /**
     * Used when mapping cursor rows; the id starts at 0 and the strings at null until they are
     * assigned.
     */
    public SqGgInfo(){
    	
    }
}
