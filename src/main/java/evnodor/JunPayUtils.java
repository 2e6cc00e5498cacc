/*
 * Runs a two-step payment setup against a remote JSON service on background threads and reports to
 * the caller through a Handler. InitJunGetPayType checks the token, shows a progress dialog and
 * starts a thread that builds the pay-type URL and hands it to InitJunData, which fetches the list
 * of payment types into JunPayInfo and sends INIT_JUNRESULT. JunPay, called later with the index
 * of a chosen type, fetches that type's parameters, fills agent and token fields, maps the type to
 * a pay-type code and sends INIT_JUNPAYINFO. The instance itself is the Runnable that shows a
 * toast on the handler thread, with its text held in a shared field.
 */
package evnodor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.junnet.heepaydemo.exception.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JunPayUtils implements Runnable {
	protected Context context;
	protected Handler handler;
	/**
	 * Last getsdkinfo URL requested; an identical URL on the next JunPay call marks a repeat
	 * payment that reuses the stored parameters.
	 */
	private String mPayUrl = "";
	/**
	 * Text for the next toast; each post overwrites it before the queued toast runs.
	 */
	private String mToastText = "";
	/**
	 * Ensures the ExceptionHandler is registered at most once per instance.
	 */
	private boolean mExceptionInit = false;
	/**
	 * Shared by whichever call last showed a dialog; worker threads dismiss it directly or through
	 * dismiss().
	 */
	protected Dialog progressDialog;
	/**
	 * The dialogs are shown as cancelable, and cancelling only dismisses the dialog; the worker
	 * thread keeps running.
	 */
	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dlg) {
			dlg.dismiss();
		}
	};

	/**
	 * Queues this object on the handler so the toast is shown on the handler's thread rather than
	 * the worker thread.
	 */
	private void post(String _text) {
		mToastText = _text;
		handler.post(this);
	}

	/**
	 * Posted to the handler so the dialog is dismissed on the handler's thread.
	 */
	private void dismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	public void InitJunGetPayType(Context context, Handler handler,
			JunPayInfo junPayInfo, String token) {
		this.context = context;
		this.handler = handler;
		if (!mExceptionInit) {
			// 首次调用时注册自定义的ExceptionHandler
			ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
			exceptionHandler.init(context);
			mExceptionInit = true;
		}

		// A null token gets an immediate toast on the caller's thread, with no dialog and no
		// network thread.
		if (token != null) {
			progressDialog = ProgressDialog.show(context, "", "初始化...", false,
					true, cancelListener);
			class runnableExecuter implements Runnable {
				@Override
				public void run() {
					try {
						junPayInfo.setJuntoken(token);
						// An empty token dismisses the dialog, toasts an error and returns before
						// any request is made.
						switch (junPayInfo.getJuntoken()) {
						case "":
							dismiss();
							post("无效Token!");
							return;
						}
						String url = "https://api.evnodor.com/jft/sdk/getpaytype?token="
								+ junPayInfo.getJuntoken();
						// Only the part before '?' is logged, so the token does not appear in the
						// log.
						Log.v("result", url.substring(0, url.indexOf('?')));
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("token", junPayInfo
								.getJuntoken()));
						// InitJunData starts its own thread, so this one ends here; the dialog
						// shown above stays up until InitJunData dismisses it.
						InitJunData(context, handler, junPayInfo, url, pairs);
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
						post("服务器连接异常!");
						Log.d("junpaylog", "服务器连接异常!");
					}

				}
			}
			Thread thread = new Thread(new runnableExecuter());
			thread.start();
		} else {
			Toast.makeText(context, "提交数据错误，充值失败!", Toast.LENGTH_SHORT).show();
			Log.d("junpaylog", "提交数据错误，充值失败!");
		}

	}

	/**
	 * Reads the shared progressDialog, so it must follow a call that showed one, such as
	 * InitJunGetPayType.
	 */
	public void InitJunData(final Context context, final Handler handler,
			final JunPayInfo junPayInfo, final String url,
			final List<NameValuePair> pairs) {
		this.context = context;
		this.handler = handler;

		class runnableExecuter implements Runnable {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					// Both socket and connection timeouts are 60000 ms, i.e. 60 seconds each.
					client.getParams().setIntParameter(
							"http.socket.timeout", 60000);
					client.getParams().setIntParameter(
							"http.connection.timeout", 60000);

					HttpGet mGet = new HttpGet(url);
					HttpResponse response = client.execute(mGet);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity responseEntity = response.getEntity();
						JSONObject jsonObject = new JSONObject(
								EntityUtils.toString(responseEntity));
						Log.v("junpaylog", jsonObject.toString());
						// Flag "1" means success; each paytype entry becomes a JunPayTypeModel in
						// server order, and those list positions are the _checkedid values JunPay
						// later uses.
						if (jsonObject.getString("flag").equals("1")) {
							ArrayList<JunPayTypeModel> junPayTypeModels = new ArrayList<JunPayTypeModel>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("paytype");
							for (int i = 0; i < jsonArray.length(); i++) {
								JunPayTypeModel junPayTypeModel = new JunPayTypeModel();
								JSONObject jsonObjectitem = jsonArray
										.getJSONObject(i);

								junPayTypeModel.setTypeid(jsonObjectitem
										.getString("typeid"));
								junPayTypeModel.setTypename(jsonObjectitem
										.getString("typename"));

								junPayTypeModels.add(junPayTypeModel);
							}

							junPayInfo.setJunPayTypeModels(junPayTypeModels);

						} else {
							// A missing "flag" key or malformed JSON throws and lands in the catch
							// block instead of here.
							dismiss();
							post("返回数据错误!");
							Log.d("junpaylog", "返回数据错误!");
						}
						// Sent for both flag outcomes on HTTP 200, so the caller must not assume
						// the type list was refreshed; only a non-200 status or an exception skips
						// it.
						Message msg = Message.obtain();
						msg.what = JunPayConstant.INIT_JUNRESULT;
						handler.sendMessage(msg);
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						post("获取支付方式失败!");
						Log.d("junpaylog", "获取支付方式失败!");
					}

				} catch (Exception e) {
					e.printStackTrace();
					dismiss();
					post("服务器连接异常!");
					Log.d("junpaylog", "服务器连接异常!");
				}

			}
		}
		Thread thread = new Thread(new runnableExecuter());
		thread.start();
	}

	/**
	 * _checkedid indexes the type list filled by InitJunData and must be within its bounds.
	 */
	public void JunPay(Context context, Handler handler,
			JunPayInfo junPayInfo, int _checkedid) {
		this.context = context;
		this.handler = handler;
		progressDialog = ProgressDialog.show(context, "", "获取支付信息...", false,
				true, cancelListener);
		class runnableExecuter implements Runnable {
			@Override
			public void run() {
				boolean secondPay = false;
				String url = "https://api.evnodor.com/jft/sdk/getsdkinfo?token="
						+ junPayInfo.getJuntoken()
						+ "&paytypeid="
						+ junPayInfo.getJunPayTypeModels()
								.get(_checkedid).getTypeid();
				try {
					// Example: choosing the same type twice with the same token builds an
					// identical URL, so the second call skips the request and only recomputes the
					// pay type from the fields stored the first time.
					if (!mPayUrl.equals(url)) {
						mPayUrl = url;
					} else {
						secondPay = true;
					}
					Log.v("result", url.substring(0, url.indexOf('?')));
					if (secondPay) {
						progressDialog.dismiss();
						junPayInfo.setPayType(initPayWayEvents(junPayInfo,
								_checkedid));
						Message msg = Message.obtain();
						msg.what = JunPayConstant.INIT_JUNPAYINFO;
						handler.sendMessage(msg);
					} else {
						HttpClient client = new DefaultHttpClient();
						client.getParams().setIntParameter(
								"http.socket.timeout", 60000);
						client.getParams().setIntParameter(
								"http.connection.timeout", 60000);

						HttpGet mGet = new HttpGet(url);
						HttpResponse response = client.execute(mGet);

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity responseEntity = response.getEntity();
							JSONObject jsonObject = new JSONObject(
									EntityUtils.toString(responseEntity));

							if (jsonObject.getString("flag").equals("1")) {
								ArrayList<Junparam> junparams = new ArrayList<Junparam>();
								JSONArray jsonArray = jsonObject.getJSONObject(
										"msg").getJSONArray("paramlist");

								Log.d("junpaylog", "paramlist"
										+ jsonArray.length());
								// channelid comes from the "msg" object; if it is missing, the
								// JSON lookup throws and the catch block shows the
								// connection-error toast.
								junPayInfo.setChannelid(jsonObject.getJSONObject("msg").getString("channelid"));
								for (int i = 0; i < jsonArray.length(); i++) {
									Junparam junparam = new Junparam();
									JSONObject jsonObjectitem = jsonArray
											.getJSONObject(i);

									junparam.setParamcode(jsonObjectitem
											.getString("paramcode"));
									junparam.setParamvalue(jsonObjectitem
											.getString("paramvalue"));

									junparams.add(junparam);
								}

								junPayInfo.setJunparams(junparams);
								// Picks three parameters by exact, case-sensitive code; other
								// codes stay only in junparams, and a later duplicate overwrites
								// an earlier value.
								for (Junparam junparam : junPayInfo
										.getJunparams()) {
									if (junparam.getParamcode().equals(
											"agent_id")) {
										junPayInfo.setAgent_id(junparam
												.getParamvalue());

									} else if (junparam.getParamcode().equals(
											"agent_bill_id")) {
										junPayInfo.setAgent_bill_id(junparam
												.getParamvalue());

									} else if (junparam.getParamcode().equals(
											"Token")) {
										junPayInfo.setHuiToken(junparam
												.getParamvalue());

									}
								}

								// The pay type is stored before INIT_JUNPAYINFO is sent, so the
								// handler can read it when the message arrives.
								junPayInfo.setPayType(initPayWayEvents(
										junPayInfo, _checkedid));
								Message msg = Message.obtain();
								msg.what = JunPayConstant.INIT_JUNPAYINFO;
								handler.sendMessage(msg);
								progressDialog.dismiss();
								Log.d("junpaylog", "准备调起支付!");
							} else {
								progressDialog.dismiss();
								Log.d("junpaylog", "返回数据错误!");
								post("返回数据错误!"); 
							}

						} else {
							progressDialog.dismiss();
							post("支付初始化失败!"); 
							Log.d("junpaylog", "支付初始化失败!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					post("服务器连接异常!"); 
					Log.d("junpaylog", "服务器连接异常!");
				}
			}

		}
		Thread thread = new Thread(new runnableExecuter());
		thread.start();
	}

	/**
	 * Maps the chosen typeid to a pay-type code: "3" gives "30", "4" gives "22", and "1", "2", "5"
	 * or any other id give "".
	 */
	protected String initPayWayEvents(JunPayInfo junPayInfo, int _checkedid) {
		String _payType = "";
		switch (junPayInfo.getJunPayTypeModels().get(
				_checkedid).getTypeid()) {
		case "1":
			break;
		case "2":
			break;
		case "3":
			_payType = "30";
			break;
		case "4":
			_payType = "22";
			break;
		case "5":
			break;
		}
		return _payType;
	}

	/**
	 * Runs through handler.post(this) in post(), using the context and text from the most recent
	 * call.
	 */
	@Override
	public void run() {
		Toast.makeText(context, mToastText, Toast.LENGTH_SHORT).show();
	}
}
