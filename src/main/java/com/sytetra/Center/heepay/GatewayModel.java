/*
 * Plain holder for one gateway order, with thirteen String fields that GatewayHelper reads. Every
 * field starts as "", so a getter returns null only if a setter was given null. GatewayHelper
 * signs nine fields and puts all thirteen plus the signature in the submit URL. goods_name,
 * goods_num, goods_note and remark travel unsigned. Accessor names keep the field names verbatim
 * (getpay_amt, not getPayAmt), so callers must spell them that way.
 */
package com.sytetra.Center.heepay;

/**
 * 汇付网关订单
 */
public class GatewayModel {
	/**
	 * An empty default keeps URLEncoder.encode in GatewaySubmitUrl from receiving null.
	 */
	private String agent_id = "";
	private String version = "";
	private String pay_type = "";
	private String agent_bill_id = "";
	/**
	 * The amount is text and is sent as given, for example "600" in the tests.
	 */
	private String pay_amt = "";
	private String notify_url = "";
	private String return_url = "";
	private String user_ip = "";
	/**
	 * Part of the signed string, so it must not change between SignMd5 and GatewaySubmitUrl.
	 */
	private String agent_bill_time = "";
	/**
	 * This field and the three after it go into the URL but not into the signature.
	 */
	private String goods_name = "";
	private String goods_num = "";
	private String remark = "";
	private String goods_note = "";

	public String getagent_id() {
		return agent_id;
	}

	public void setagent_id(String agent_id) {
		this.agent_id = agent_id;
	}

	public String getversion() {
		return version;
	}

	public void setversion(String version) {
		this.version = version;
	}

	public String getpay_type() {
		return pay_type;
	}

	public void setpay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getagent_bill_id() {
		return agent_bill_id;
	}

	public void setagent_bill_id(String agent_bill_id) {
		this.agent_bill_id = agent_bill_id;
	}

	public String getpay_amt() {
		return pay_amt;
	}

	public void setpay_amt(String pay_amt) {
		this.pay_amt = pay_amt;
	}

	public String getnotify_url() {
		return notify_url;
	}

	public void setnotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getreturn_url() {
		return return_url;
	}

	public void setreturn_url(String return_url) {
		this.return_url = return_url;
	}

	public String getuser_ip() {
		return user_ip;
	}

	public void setuser_ip(String user_ip) {
		this.user_ip = user_ip;
	}

	public String getagent_bill_time() {
		return agent_bill_time;
	}

	public void setagent_bill_time(String agent_bill_time) {
		this.agent_bill_time = agent_bill_time;
	}

	public String getgoods_name() {
		return goods_name;
	}

	public void setgoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getgoods_num() {
		return goods_num;
	}

	public void setgoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getremark() {
		return remark;
	}

	public void setremark(String remark) {
		this.remark = remark;
	}

	public String getgoods_note() {
		return goods_note;
	}

	public void setgoods_note(String goods_note) {
		this.goods_note = goods_note;
	}
}
