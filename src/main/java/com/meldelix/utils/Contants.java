/*
 * Collects the app's shared constants: server endpoints for areas, users, repairs, handover work
 * orders, to-do items, addresses, products, carts, merchants, ads and schools, plus request result
 * codes and string keys for parameters and stored values. Nearly every endpoint is the base IP
 * with a path appended, so changing that base moves them all together. All constants are static
 * final and initialized from constant expressions, so the compiler inlines their values into the
 * calling classes, and those classes must be recompiled after any edit here.
 */
package com.meldelix.utils;

public class Contants {

	/**
	 * This is the base for every endpoint that concatenates it. The paths appended below start
	 * without a slash, so the base must keep its trailing slash.
	 */
	public static final String IP = "http://app.service-host.example/hgy_app_service/";// 数据请求接口
	public static final String IP1 = "http://10.50.254.200/hgy_app_service/";// 数据请求接口

	/**
	 * IP plus a literal is itself a compile-time constant, so the joined string is fixed at
	 * compile time and no concatenation runs at startup.
	 */
	public static final String DsFcIp = IP + "house/select_hlist.do";// 接口
	/*
	 * 户ip
	 */
	public static final String NoIp = IP + "area/select_hao_list.do.do";// 接口
	/*
	 * 层ip
	 */
	public static final String CengIp = IP + "area/select_ceng_list.do.do";// 接口
	/*
	 * 楼栋ip
	 */
	public static final String DongIp = IP+"area/select_dong_list.do";//接口
	/*
	 * 单元IP
	 */
	public static final String DanYuanIp = IP + "area/select_danyuan_list.do";// 接口
	/*
	 * 工号IP
	 */
	public static final String YgIp = IP+"worker/get_worker_by_wnum.do";//接口
	public static final String QIp = IP + "area/select_qu_list.do";// 区域列表
	/**
	 * Ends with a slash, so an image file name can be appended directly to form its address.
	 */
	public static final String BigImgIp = IP + "Area_IMG/bigimg/";// 图片地址
	public static final String SmallImgIp = IP + "Area_IMG/smallimg/";

	/**
	 * Shares the value 1 with RIGHT_REQ, so code comparing a plain int cannot tell the two apart
	 * by value alone.
	 */
	public static final int zc_yzmTag = 1;
	public static final String RegistIP = IP + "user/reg_info.do";// 注册接口
	public static final String YzIP = IP + "user/reg_vcard.do";// 注册验证码接口
	public static final String RsetYZMIP = IP + "user/reset_vcard.do";// 重置密码验证码
	public static final String RsetMmIP = IP + "user/reset_pwd.do";// 重置密码接口
	public static final String BackPWDIP = IP + "user/find_pwd.do";// 找回密码接口
	public static final String ggIP = IP + "bulletin/get_bulletin_by_create_time.do";// 公告
	public static final String Area_IdsIp = IP + "area/select_area_id.do";

	public static final String InSufIp = IP + "submit/sub3.do";

	/**
	 * The three values differ, so a single switch or comparison can tell these outcomes apart.
	 */
	public static final int ERROR_REQ = 999;
	public static final int RIGHT_REQ = 1;
	public static final int NULL_REQ = 2;

	// 注册参数

	public static final String phone = "phone";
	public static final String nick_name = "nick_name";
	public static final String sex = "sex";
	public static final String username = "username";
	public static final String password = "password";
	public static final String qy = "qy";
	public static final String floor = "floor";
	public static final String buildint = "buildint";
	public static final String room = "room";
	public static final String card = "card";
	public static final String qyid = "qyid";

	public static final String LoginIP = IP + "user/cmp_uinfo.do";// 登陆
	public static final String infoIP = IP + "user/get_info1.do";

	// 物业
	public static final String area = "area";
	public static final String isFirst = "isFirst";

	public static final String WELCOME = "welcome";
	public static final String AUTOLOGIN = "autologin";
	public static final String phoneX = "phoneX";
	public static final String phoneY = "phoneY";
	/**
	 * UID and uid hold the same string, as do PASSWORD and password, so either spelling yields the
	 * same key.
	 */
	public static final String UID = "uid";
	public static final String uid = "uid";
	public static final String USENAME = "usename";
	public static final String PASSWORD = "password";
	public static final String TEL = "tel";
	public static final String time = "time";
	public static final String wkid = "wkid";
	public static final String wkname = "wkname";
	public static final String wktel = "wktel";
	public static final String sbid = "sbid";
	public static final String uname = "uname";
	public static final String wkno = "wkno";

	// 报修工单IP

	public static final String BxsrIp = IP + "sort/select_sort_private.do";// 接口
	/**
	 * Repair work-order endpoints: the public and private sort lists, creating a request, looking
	 * one up, the successive status updates, staff binding and the phone lookup. All of them sit
	 * under the same two paths below IP.
	 */
	public static final String BxggIp = IP + "sort/select_sort_public.do";// 接口
	public static final String BxIp = IP + "repair/insert_req1.do";// 接口
	public static final String BxSelectIp = IP + "repair/select_rep_by_id.do";// 请求
	public static final String BxJsIp = IP + "repair/update_req2.do";// 接收
	public static final String JjBxIp = IP + "repair/update_req3.do";// 拒单
	public static final String BxYgIp = IP + "repair/update_binding.do";// 增加员工
	public static final String BxPjIp = IP + "repair/update_req5.do";
	public static final String BxSlIp = IP + "repair/update_accepted.do";
	public static final String BxTelIp = IP + "repair/get_repair_phone.do";// 报修电话

	// 交房工单

	public static final String JfIp = IP + "submit/sub1.do";// 提交工单接口
	public static final String KfIp = IP + "submit/sub2.do";// 验房检测接口

	public static final String DateIp = IP + "date/get_datetime.do";// 请求当前时间的接口
	
	public static final String JjSfIp = IP + "submit/sub5.do";
	public static final String JfPjIp = IP + "submit/sub4.do";// 订单评价接口
	/**
	 * Uses the same path as infoIP, so both names reach one endpoint.
	 */
	public static final String JfSmNoticIp = IP + "user/get_info1.do";

	public static final String JfUpDateIp = IP + "submit/update_adate.do";// 修改时间接口
	public static final String JfUpQuIp = IP + "submit/update_area.do";// 修改区域接口

	public static final String JfDeleteIp = IP + "submit/delete_submit_by_bid.do";// 删除工单

	public static final String JfStepIp = IP + "submit/select_submit_by_id.do";// 接口

	public static final String JfStepFirstIp = IP + "submit/select_submit_by_uid.do";// 根据用户的id请求

	// 待办事件

	public static final String DbIp = IP + "dowork/select_do_work_all.do";// 待办事件
																			// 请求数据当前
	public static final String DbDeletIp = IP + "dowork/delete_do_work_by_id.do";// 删除ID待办数据接口

	/**
	 * Unlike the other endpoints, this base is not built from IP and has no trailing slash, so a
	 * caller appending a path must supply the separator.
	 */
	public static final String DsImgIp = "http://file.service-host.example";
	/**
	 * The address endpoints (select, edit, add, delete and set default) all share the user/ path
	 * below IP.
	 */
	public static final String DsAddrIp = IP + "user/select_address.do";// 用户地址
																		// 请求数据
	public static final String DsAddrUpdateIp = IP + "user/edit_address.do";// 修改数据
	public static final String DsAddrInsertIp = IP + "user/add_address.do";// 添加数据
	public static final String DsSzDeleteAddrIp = IP+"user/delete_address.do";// 删除收货地址
	
	
	public static final String DsSzAddrMoRenIp = IP+"user/reset_address_by_id.do";//设置默认地址

	
	
	
	
	/**
	 * Group-buy and regular products each have their own list endpoint and their own detail
	 * endpoint.
	 */
	public static final String DsTgSpLbIp = IP + "group/select_glist.do";// 团购商品请求数据当前
	public static final String DsTgSpxqIp = IP + "group/select_group_by_id.do";// 团购商品详情
	public static final String DsFTgSpxqIp = IP + "product/select_product_by_id.do";//非团购商品详情
	public static final String DsFTgSpLbIp = IP + "product/select_plist.do";// 非团购商品请求数据当前

	public static final String DsDpIp = IP + "merchant/select_merchant_list.do";// 店铺的接口
	
	
	/**
	 * The cart endpoints for add, select and delete share the cart/ path, and the status update is
	 * the one used to submit an order.
	 */
	public static final String DsInsureDdIp = IP + "cart/update_cart_status.do";// 提交订单的接口
	public static final String DsAddChartIp = IP + "cart/add_cart.do";// cart添加消费的接口
	public static final String DsSelectChartIp = IP + "cart/select_cart.do";// 获取cart的接口
	public static final String DsDeletChartIp = IP + "cart/delete_cart_product.do";// 删除cart的接口
	
	public static final String DsDpXqIp = IP + "merchant/select_merchant.do";// 点击店铺的接口

	public static final String DsGgIp = IP + "adv/select_advlist.do";// 广告接口
	
	// 学校

	public static final String JyBigImgIp = IP + "Edu_IMG/bigimg/";// 图片地址
	/**
	 * Like the area image bases, both school image bases end with a slash, so a file name is
	 * appended directly.
	 */
	public static final String JySmalmgIp = IP + "Edu_IMG/smallimg/";

	public static final String JyggIp = IP + "education/select_education.do";// 学校公告
	public static final String JyNriRongIp = IP + "education/select_content_by_id";// 学校公告
																					// 请求内容
}
