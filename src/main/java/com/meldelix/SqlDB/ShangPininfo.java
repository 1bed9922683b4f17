/*
 * In-memory holder of six display values (an int image and five strings) for one list item, with
 * no link to the database classes beside it. Values are set through the constructor or the setters
 * and read back through the getters.
 */
package com.meldelix.SqlDB;

public class ShangPininfo
{
	public int image;
	public String des;
	public String zK;
	public String zKcost;
	public String yCost;
	public String juLi;

	public int getImage()
	{
		return image;
	}

	public void setImage(int image)
	{
		this.image = image;
	}

	public String getDes()
	{
		return des;
	}

	public void setDes(String des)
	{
		this.des = des;
	}

	public String getzK() {
		return zK;
	}

	public void setzK(String zK) {
		this.zK = zK;
	}

	public String getyCost() {
		return yCost;
	}

	public void setyCost(String yCost) {
		this.yCost = yCost;
	}

	public String getzKcost() {
		return zKcost;
	}
	public void setzKcost(String zKcost) {
		this.zKcost = zKcost;
	}

	public String getJuLi()
	{
		return juLi;
	}

	public void setJuLi(String juLi)
	{
		this.juLi = juLi;
	}

	public ShangPininfo()
	{

	}

	/**
	 * The argument order differs from the field order: new ShangPininfo(img, d, "8", "10", "0.8",
	 * "1km") sets zKcost to "8", yCost to "10", zK to "0.8" and juLi to "1km".
	 */
	public ShangPininfo(int image, String des, String zkCost,String ycost ,String zk, String juLi)
	{
		this.image = image;
		this.des = des;
		zK = zk;
		this.zKcost = zkCost;
		yCost = ycost;
		this.juLi = juLi;
	}

}
