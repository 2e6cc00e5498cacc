/*
 * Mutable state for one payment session: a session token, the offered pay types, a list of
 * code/value params, a channel id, and the four values PayActivity joins for HeepayPlugin.pay.
 * Strings start as "" and the lists start empty. The list setters store the given reference
 * without copying, and the getters return the live list, so changes made through either side are
 * shared.
 */
package evnodor;

import java.util.ArrayList;
import java.util.List;

public class JunPayInfo {
	private String juntoken = "";
	/**
	 * PayActivity scans this list in order and passes the matching index onward.
	 */
	private List<JunPayTypeModel> junPayTypeModels = new ArrayList<JunPayTypeModel>();
	/**
	 * A code/value pair list. The setter replaces the whole list.
	 */
	private List<Junparam> junparams = new ArrayList<Junparam>();
	/**
	 * Write-only here, since no getter exists.
	 */
	private String channelid = "";
	private String agent_id = "";
	private String agent_bill_id = "";
	/**
	 * First of the four values joined, with commas, for the pay call.
	 */
	private String huiToken = "";
	private String payType = "";

	public String getJuntoken() {
		return juntoken;
	}

	public void setJuntoken(String juntoken) {
		this.juntoken = juntoken;
	}

	public List<JunPayTypeModel> getJunPayTypeModels() {
		return junPayTypeModels;
	}

	public void setJunPayTypeModels(List<JunPayTypeModel> junPayTypeModels) {
		this.junPayTypeModels = junPayTypeModels;
	}

	public List<Junparam> getJunparams() {
		return junparams;
	}

	public void setJunparams(List<Junparam> junparams) {
		this.junparams = junparams;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}

	public String getAgent_bill_id() {
		return agent_bill_id;
	}

	public void setAgent_bill_id(String agent_bill_id) {
		this.agent_bill_id = agent_bill_id;
	}

	public String getHuiToken() {
		return huiToken;
	}

	public void setHuiToken(String huiToken) {
		this.huiToken = huiToken;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
