/*
 * Holds one product line of a shopping cart: the product's id, name, cover, colour text and sale
 * unit, its current and old price and amount, the order status, the creation time, the merchant
 * id, a promotion flag and a selection flag for the UI. It is a plain Serializable bean, so it can
 * be handed whole between components. Instances come either from the full constructor or from the
 * no-arg constructor followed by setters. Nothing here validates or derives a value; every field
 * holds exactly what was last stored.
 */
package com.meldelix.utils;

import java.io.Serializable;

public class BuyChart_ChildInfo_class implements Serializable {

	
	public String getProduct_color_text() {
		return product_color_text;
	}

	public void setProduct_color_text(String product_color_text) {
		this.product_color_text = product_color_text;
	}

	public String getProduct_cover() {
		return product_cover;
	}

	public void setProduct_cover(String product_cover) {
		this.product_cover = product_cover;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public double getProduct_price() {
		return product_price;
	}

	public void setProduct_price(double product_price) {
		this.product_price = product_price;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOld_amount() {
		return old_amount;
	}

	public void setOld_amount(int old_amount) {
		this.old_amount = old_amount;
	}

	public double getOld_price() {
		return old_price;
	}

	public void setOld_price(double old_price) {
		this.old_price = old_price;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSale_unit() {
		return sale_unit;
	}

	public void setSale_unit(String sale_unit) {
		this.sale_unit = sale_unit;
	}

	public int getMerchant() {
		return merchant;
	}

	public void setMerchant(int merchant) {
		this.merchant = merchant;
	}

	/**
	 * Flips only the selection flag, so two calls bring it back to where it started; amount, price
	 * and the other fields are left untouched.
	 */
	public void toggle() {
		isChecked = !isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isPromotion() {
		return promotion;
	}

	public void setPromotion(boolean promotion) {
		this.promotion = promotion;
	}
	
	private String product_color_text;
	private int product_id;
	private int old_amount;
	private int merchant;//商户id
	/**
	 * Prices are kept as double, so adding several lines can carry binary rounding (0.1 + 0.2
	 * gives 0.30000000000000004) unless the result is rounded for display.
	 */
	private double product_price;
	private String product_name;
	private boolean promotion;
	private String order_status;

	private int id;
	private int amount;
	private double old_price;
	private String sale_unit;
	private String create_time;
	private String product_cover;//商品封面地址

	/**
	 * The selection flag is not a constructor parameter, and as an ordinary non-transient field it
	 * is serialized along with the rest of the object.
	 */
	private boolean isChecked;                      // 是否选中

	/**
	 * Takes every field except the selection flag, in declaration order. Several parameters share
	 * a type (ints such as product_id, old_amount, merchant, id and amount, and the two doubles),
	 * so arguments passed in the wrong order still compile.
	 */
	public BuyChart_ChildInfo_class(String product_color_text, int product_id,
			int old_amount, int merchant, double product_price,
			String product_name, boolean promotion, String order_status,
			int id, int amount, double old_price, String sale_unit,
			String create_time, String product_cover) {
		super();
		this.product_color_text = product_color_text;
		this.product_id = product_id;
		this.old_amount = old_amount;
		this.merchant = merchant;
		this.product_price = product_price;
		this.product_name = product_name;
		this.promotion = promotion;
		this.order_status = order_status;
		this.id = id;
		this.amount = amount;
		this.old_price = old_price;
		this.sale_unit = sale_unit;
		this.create_time = create_time;
		this.product_cover = product_cover;
		// False is already the default, but setting it here guarantees that a freshly built line
		// starts unselected.
		this.isChecked = false;
	}

	/**
	 * Leaves every String null, every number 0 and both flags false, so callers must fill the
	 * object through the setters.
	 */
	public BuyChart_ChildInfo_class() {
		super();
	}
 


}
