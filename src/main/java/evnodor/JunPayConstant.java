/*
 * Message.what codes sent by JunPayUtils to the caller's Handler to signal each payment setup
 * step.
 */
package evnodor;

public class JunPayConstant {
	public static final int GET_TOKEN = 998;
	/** 获取支付方式result */
	public static final int INIT_JUNRESULT = 999;
	/** 获取支付数据result */
	public static final int INIT_JUNPAYINFO = 1000;

	public static final int INIT_RESULT = 1001;
	public static final int QUERY_RESULT = 1002;
}
