/*
 * Holds one payment session's settings and server results as strings that default to empty,
 * together with the list of pay types. PayUtil fills the app id, AES key, vector, pay system id
 * and token. PayHandler and PayParamCallback then set the pay type and the agent, token, image and
 * URL fields. PayStarter and PayWebViewClient read those fields when payment starts.
 */
package sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class PayInfo {
    private String token = "";
    private String payType = "";
    private String appId = "";
    private String agentBillId = "";
    private String huiToken = "";
    private String paySystemId = "";
    private String keyAES = "";
    private String vectorAES = "";
    private String agentId = "";
    private String imgUrl = "";
    /**
     * setPayTypeModels replaces this whole list on each pay type reply; new entries are not
     * appended.
     */
    private List<PayTypeModel> payTypeModels = new ArrayList<PayTypeModel>();
    private String imgId = "";
    private String aliUrl = "";
    private String openUrl = "";

    public String getAgentBillId() {
        return this.agentBillId;
    }

    public String getAgentId() {
        return this.agentId;
    }

    public String getAliUrl() {
        return this.aliUrl;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getHuiToken() {
        return this.huiToken;
    }

    public String getImgId() {
        return this.imgId;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getKeyAES() {
        return this.keyAES;
    }

    public String getOpenUrl() {
        return this.openUrl;
    }

    public String getPaySystemId() {
        return this.paySystemId;
    }

    public String getPayType() {
        return this.payType;
    }

    public List<PayTypeModel> getPayTypeModels() {
        return this.payTypeModels;
    }

    public String getToken() {
        return this.token;
    }

    public String getVectorAES() {
        return this.vectorAES;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAliUrl(String aliUrl) {
        this.aliUrl = aliUrl;
    }

    public void setHuiToken(String huiToken) {
        this.huiToken = huiToken;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * Assigns values by position: index 0 is the app id, 1 the AES key, 2 the AES vector and 3 the
     * pay system id. Extra entries are ignored, and missing trailing entries keep their previous
     * values. For example, two arguments set only the app id and the key.
     */
    public void setPayParam(String... paramArray) {
        int len = paramArray.length;

        for(int i = 0; i < len; ++i) {
            switch(i) {
                case 0:
                    this.appId = paramArray[i];
                    break;
                case 1:
                    this.keyAES = paramArray[i];
                    break;
                case 2:
                    this.vectorAES = paramArray[i];
                    break;
                case 3:
                    this.paySystemId = paramArray[i];
                    break;
            }
        }

    }

    /**
     * PayHandler stores the mapped id here: "30", "22" or empty.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayTypeModels(List<PayTypeModel> payTypeModels) {
        this.payTypeModels = payTypeModels;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
