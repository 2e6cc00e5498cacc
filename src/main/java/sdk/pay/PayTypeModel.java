/*
 * Holds one entry from the pay type list: its id, its display name and the server's remark text,
 * stored as contactWay. All three default to empty strings.
 */
package sdk.pay;

public class PayTypeModel {
    private String typename = "";
    private String typeid = "";
    private String contactWay = "";

    public String getContactWay() {
        return this.contactWay;
    }

    public String getTypeid() {
        return this.typeid;
    }

    public String getTypename() {
        return this.typename;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
