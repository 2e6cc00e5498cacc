/*
 * Starts a payment for an order passed in the launching Intent and reports its outcome in toasts.
 * onCreate reads the amount, bill id, callback URL and pay type, and heepay builds a signed
 * gateway URL and posts it on a worker thread. The XML reply is parsed into token_id or error,
 * then the Handler, back on the main thread, either toasts the error or passes the token to
 * HeepayPlugin.pay. The plugin's result arrives in onActivityResult. The static payID lets a
 * repeat launch with the same bill id do nothing.
 */
package com.sytetra.Center.heepay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.sytetra.Center.heepay.common.DataHelper;
import com.sytetra.Center.heepay.common.GatewayHelper;
import com.heepay.plugin.api.HeepayPlugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;

import fenvazo.JniHelper;

/**
 * 汇付支付调用
 *
 */
@SuppressLint("HandlerLeak")
public class PayInitActivity extends Activity {	
	/**
	 * Message code the worker thread posts once the gateway reply has been parsed.
	 */
	private static final int INIT_RESULT=1001;
	private static final int QUERY_RESULT=1002;
	
	/**
	 * Written by heepay before the worker thread starts, then read by that thread.
	 */
	private String StrURL;
	/**
	 * token_id and error are filled on the worker thread by ParseInitReturnData and read on the
	 * main thread only after INIT_RESULT is posted.
	 */
	private String token_id;
	private String error;
	
	/**
	 * Static, so it outlives this instance and remembers the last bill id across launches.
	 */
	private static String  payID=null;
	private String _payType;
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{	
			case INIT_RESULT:				
				// A non-empty error from the reply takes priority, so the plugin is not started
				// even if a token_id was also returned.
				if(error!=null&&error.length()>0){
					try {
		                String msg1 = Base64.encodeToString(error.getBytes("gb2312"), Base64.DEFAULT);   
		                String msg2 = URLEncoder.encode(msg1, "UTF-8");   
		                
						Toast.makeText(getApplicationContext(), "handleMessage error:"+error,	Toast.LENGTH_LONG).show();
					} catch (UnsupportedEncodingException e1) {					
						e1.printStackTrace();						
						Toast.makeText(getApplicationContext(), "error:支付失败",	Toast.LENGTH_LONG).show();
					}					
				}else{
					startHeepayServiceJar();					
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared on each creation so an error from an earlier reply does not block this payment.
		error="";
		_payType = "";

		_payType = getIntent().getStringExtra("payType");
		int money = getIntent().getIntExtra("money", 0);
		String bill_id = getIntent().getStringExtra("payID");
		// A first launch with bill "A" stores "A" and proceeds; a second launch with "A" skips
		// this block, including finish(); a launch with "B" proceeds again.
		if(payID == null || !payID.equals(bill_id)){
			payID = bill_id;
			String URL = getIntent().getStringExtra("url");
			Log.e("onCreate", "money="+money+",payID="+payID+",URL="+URL+",payType="+_payType);
			// The request is sent only when money is non-zero and the other four values are
			// non-empty; otherwise the activity just finishes.
			if(money != 0 && payID!=null && payID.length()>0 && URL!=null && URL.length()>0 &&
					_payType!= null && _payType.length()>0 )
				heepay(money,payID,URL,_payType);

			finish();
		}
		
	}
	
	public void heepay(int money,String payID,String url,String PayType){		
		
		// The amount goes to the gateway as the integer's decimal text, so 100 becomes "100".
		String str_money = String.valueOf(money);		
		// Gives a 14-digit local timestamp, year down to seconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = df.format(new Date());//获取支付时间
		GatewayModel  model= new GatewayModel();	

		    model.setagent_id("YOUR_AGENT_ID");  //商户号
	    	model.setversion("1");	 
			model.setpay_type(PayType);
			model.setagent_bill_id(payID);
			model.setpay_amt(str_money);
			model.setnotify_url(url);
			model.setreturn_url(url);			
			model.setuser_ip(JniHelper.getLocalIpAddress());
			
			model.setagent_bill_time(time);
			model.setgoods_name("星空beans");
			model.setgoods_num("1");
			model.setremark("1");
			model.setgoods_note("bug星空beans");		

		 // The signature covers the model as filled above, so any field set after this line is not
		 // signed.
		 String md5Signvalue = GatewayHelper.SignMd5(DataHelper.sign_key,model);
         StrURL = GatewayHelper.GatewaySubmitUrl(md5Signvalue, model);			
        
		new Thread(){
			@Override
			public void run() {
				try {
					HttpClient mHttpClient = new DefaultHttpClient();
					// Read and connect timeouts are each 60000 ms, 60 seconds.
					mHttpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);// 超时设置
					mHttpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);// 连接超时
					
					HttpPost mPost = new HttpPost(StrURL);

					HttpResponse mRes = mHttpClient.execute(mPost);	
					
					// Only a 200 reply is parsed and signalled; any other status or an exception
					// posts nothing, so no toast or plugin call follows.
					if (mRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{						
						HttpEntity mHttpEntity = mRes.getEntity();		
						InputStream mInputStream = mHttpEntity.getContent();
						InputStreamReader br = new InputStreamReader(mInputStream);
																		
						// Parsing finishes before the message is sent, so token_id and error are
						// set by the time the Handler reads them.
						ParseInitReturnData(br);						
						
						Message msg=new Message();
	    				msg.what=INIT_RESULT;					
	    				handler.sendMessage(msg);
					}
					
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}			
		}.start();		
	}
	
	/*
	*汇付支付jar包设置
	*/
	private void startHeepayServiceJar(){
		// Joined with commas in this order: token, agent id, bill id, pay type.
		String payInfo= token_id+","+"YOUR_AGENT_ID"+","+payID+","+_payType;
		HeepayPlugin.pay(this, payInfo);		
	}
	
	/*
	*获取服务器返回的信息，在OnActivityResult中执行
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);			
		// Results with any other resultCode are ignored.
		if(resultCode==4128){			
			String respCode = data.getExtras().getString("respCode");
			String respMessage = data.getExtras().getString("respMessage");
			//是判断是汇付的支付结果
			if(!TextUtils.isEmpty(respCode)){
				// Each code is checked on its own; a code other than these three shows no toast.
				if ("01".equals(respCode))
				{					
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT)
						.show();
				}
				if ("00".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "处理中...", Toast.LENGTH_SHORT)
							.show();
				}
				if ("-1".equals(respCode)) {					
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT)
						.show();
				}						
			}
			//判断是否为支付宝支付结果
			if(!TextUtils.isEmpty(respMessage)){
				PayResult payResult=new PayResult(respMessage);
				payResult.getResult();
                String resultStatus = payResult.getResultStatus();
	            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	            if (TextUtils.equals(resultStatus, "9000")) {	                
	                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
	            } else if(TextUtils.equals(resultStatus, "8000")){
	            	//请以服务器异步返回结果为准
	                Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
	            }else{
	                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
	            }			
			}			
		}
	}	
	
	
	/**
	 * Steps through every parser event to the end of the document; only error and token_id start
	 * tags are read, via nextText, and a repeated tag overwrites the earlier value.
	 */
	private void ParseInitReturnData(InputStreamReader br) throws Exception
	{				

		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(br);

		int evtType = xmlParser.getEventType();
		while (evtType != XmlPullParser.END_DOCUMENT)
		{
			switch (evtType)
			{
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();

					Log.e("ParseInitReturnData", "tag=" + tag + ",xmlParser.nextText()=");
					if (tag.equals("error"))
						error = xmlParser.nextText();
					else if(tag.equals("token_id"))
						token_id=xmlParser.nextText();
					
					break;
				default:
					break;
			}
			evtType = xmlParser.next();	
		}
	}


}
