/*
 * Snapshot of the agent id, agent bill id, token and image URL returned for one token and pay
 * type. It is stored in PayUtil.cachedResults so that a repeat payment can skip the parameter
 * request. It has no setters. The no-argument constructor gives empty strings, and toString feeds
 * PayHandler's debug log.
 */
package sdk.pay;

public final class PayParamCache {
    private String mAgentId;
    private String mAgentBillId;
    private String mHuiToken;
    private String mImgUrl;

    public PayParamCache() {
        this.mAgentId = "";
        this.mAgentBillId = "";
        this.mHuiToken = "";
        this.mImgUrl = "";
    }

    public PayParamCache(String mAgentId, String mAgentBillId, String mHuiToken, String mImgUrl) {
        this.mAgentId = mAgentId;
        this.mAgentBillId = mAgentBillId;
        this.mHuiToken = mHuiToken;
        this.mImgUrl = mImgUrl;
    }

    public final String getAgentBillId() {
        return this.mAgentBillId;
    }

    public final String getAgentId() {
        return this.mAgentId;
    }

    public final String getHuiToken() {
        return this.mHuiToken;
    }

    public final String getImgUrl() {
        return this.mImgUrl;
    }

    @Override
    public final String toString() {
        return "mAgentId = " + this.mAgentId + ", mAgentBillId = " + this.mAgentBillId + ", mHuiToken = " + this.mHuiToken + " mImgUrl = " + this.mImgUrl;
    }
}
