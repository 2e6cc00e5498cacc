// Stand-in for the Jubao billing SDK's order, which is not here: it holds what JniHelper sets.
package com.fanwei.jubaosdk.shell;

public class PayOrder {
	private String appId, amount, goodsName, remark, payId, playerId, channelId;

	public PayOrder setAppId(String appId) { this.appId = appId; return this; }
	public PayOrder setAmount(String amount) { this.amount = amount; return this; }
	public PayOrder setGoodsName(String goodsName) { this.goodsName = goodsName; return this; }
	public PayOrder setRemark(String remark) { this.remark = remark; return this; }
	public PayOrder setPayId(String payId) { this.payId = payId; return this; }
	public PayOrder setPlayerId(String playerId) { this.playerId = playerId; return this; }
	public PayOrder setChannelId(String channelId) { this.channelId = channelId; return this; }

	@Override
	public String toString() {
		return "appId=" + appId + ",amount=" + amount + ",goodsName=" + goodsName + ",remark=" + remark
				+ ",payId=" + payId + ",playerId=" + playerId + ",channelId=" + channelId;
	}
}
