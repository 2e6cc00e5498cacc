/*
 * One code/value pair, both defaulting to "". JunPayInfo keeps a list of these.
 */
package evnodor;

public class Junparam {
	private String paramcode = "";
	private String paramvalue = "";

	public String getParamcode() {
		return paramcode;
	}

	public void setParamcode(String paramcode) {
		this.paramcode = paramcode;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}
}
