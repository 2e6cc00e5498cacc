/*
 * One offered payment option. PayActivity compares typeid with the requested type, and typename
 * has only a setter.
 */
package evnodor;

public class JunPayTypeModel {
	private String typeid = "";
	private String typename = "";

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
