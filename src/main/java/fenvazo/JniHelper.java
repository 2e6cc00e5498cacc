/*
 * Static bridge that the Cocos2d-x native layer calls to reach Android features, returning lookup
 * results straight back as strings or ints. Requests are sent out in three ways. Some start an
 * activity whose string-keyed extras say what to do (WeChat login, install check, share, two
 * payment screens). Others post a numbered Message to the shared mHandler (copy text, alipay
 * purchase, apk install), and buyGlod calls the payment SDK directly. The four native methods
 * declared here are implemented in native code and give Java a way to pass results back, while
 * m_Mac and m_ipStr act as shared static caches.
 */
package fenvazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fanwei.jubaosdk.shell.FWPay;
import com.fanwei.jubaosdk.shell.PayOrder;
import com.sytetra.Center.Constants;
import com.sytetra.Center.heepay.PayInitActivity;
import com.sytetra.Center.junfubaopay.PayActivity;
import com.sytetra.Center.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class JniHelper extends Cocos2dxHelper {
	//mac地址
	public static String m_Mac = "";
	//ip
	public static String m_ipStr = "";

	// 由原生层实现的回调
    public static native void WxLoginCallBack(String code);
    
    public static native void WxInstallCallBack(boolean result);
    
    public static native void WxShareCallBack();
    
    public static native void buyGlodResultCallBack(int result);    

	/**
	 * Shared by copyText, buyGlodByOpenAlipay and openApk. It must be assigned before the first
	 * two run, since they post to it without checking, while openApk does nothing when it is null.
	 * The what codes used are 1 (buyGlodByOpenAlipay), 2 (openApk) and 3 (copyText).
	 */
	public static Handler mHandler;
	
    public static void copyText( String text ){
    	
    	Log.e("sendAuthRequest", "sendAuthRequest 0000000000");
    	// what = 3 with the text under key "text"; the work happens on the handler's thread, so
    	// this method returns before the message is handled.
    	Message msg = new Message();
		msg.what = 3; 
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		msg.setData(bundle);
		
     	mHandler.sendMessage(msg);
    }
    
    public static void sendAuthRequest(){
    	
    	Log.e("sendAuthRequest", "sendAuthRequest 0000000000");
        
    	// The ReqWxLogin extra marks this intent as a login request; the same activity also
    	// receives the ReqWxInstalled and ReqWxShare intents built below, so each must use a
    	// distinct key.
    	Intent it = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
    	it.putExtra("ReqWxLogin", "ReqWxLogin");
    	Cocos2dxActivity.getContext().startActivity(it);
        
    }
    
    /**
     * Returns whatever is currently stored in m_Mac, which starts as the empty string; iUserID
     * plays no part in the result.
     */
    public static String GetMac( int iUserID )
    {
    	Log.e("Landlords_java", "GetMac  GetMac_________________________________________________________________");
    	
    	Log.e("mac", m_Mac);
    	
    	return m_Mac;
    }
    
    /**
     * Returns "1" or "0" rather than a boolean, and also leaves the answer in
     * Constants.WXisInstalled for other code to read.
     */
    public static String isWXAppInstalled(){
    	
    	Intent it = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
    	it.putExtra("ReqWxInstalled", "ReqWxInstalled");
    	Cocos2dxActivity.getContext().startActivity(it);
    	
    	// startActivity returns before the started activity runs, so the flag is set here too.
    	Constants.WXisInstalled = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), "YOUR_WX_APP_ID", true).isWXAppInstalled();
    	Log.e("isWXAppInstalled", "Constants.isInstalled = " + Constants.WXisInstalled);
    	
    	return Constants.WXisInstalled ? "1" : "0";
    }
    
    /**
     * m_ipStr works as a cache: a non-empty address is fetched once and then reused, while an
     * empty result stays empty so the next call tries again. The second page is queried only when
     * the first lookup gives "". Each lookup can block the calling thread for up to 3 s to connect
     * plus 3 s per read.
     */
    public static String getAndroidIPEx(){
    	
    	if( m_ipStr.equals("") )
    	{
    		
    		m_ipStr = getLocalIpAddress();
    	
    		if( m_ipStr.equals("") )
    		{
    			m_ipStr = getLocalIpAddressEx();
    		}
    	}
    	
    	Log.e("Landlords_java", "getAndroidIP  getAndroidIPEx_________________________________________________________________");
    	Log.e("ip", "ip=" + m_ipStr);
    	
    	return m_ipStr;
    }
    
    /**
     * payType goes out as a String extra here but as an int in buyJFB under the same key
     * "payType", so each receiving activity must read it with the matching getter. money travels
     * as an int extra.
     */
    public static void buyHeepay( int money, String payID, String url, String PayType ){
    	
    	Log.e("buyHeepay", "buyHeepay money = " + money + " payid = " + payID);
    	
    	Intent intent = new Intent( Cocos2dxActivity.getContext(), PayInitActivity.class );
    	intent.putExtra("payID", payID);
    	intent.putExtra("url", url);
    	intent.putExtra("money", money);
    	intent.putExtra("payType", PayType);
    	Cocos2dxActivity.getContext().startActivity(intent);    	
    	
    }
    
    public static void buyJFB( int money, String payID, String url, int PayType ){
    	
    	Log.e("buyHeepay", "buyHeepay money = " + money + " payid = " + payID);
    	
    	Intent intent = new Intent( Cocos2dxActivity.getContext(), PayActivity.class );
    	intent.putExtra("payID", payID);
    	intent.putExtra("url", url);
    	intent.putExtra("money", money);
    	intent.putExtra("payType", PayType);		
    	Cocos2dxActivity.getContext().startActivity(intent);
    	
    }  
    
    /**
     * The SDK receives the amount as the decimal text of money, e.g. 600 becomes "600". The
     * Cocos2dx context must be an Activity or the cast throws ClassCastException.
     */
    public static void buyGlod( int money, String payID ){
    	
    	Log.e("pay", "buyGlod money = " + money + " payid = " + payID);
    	
		PayOrder order = new PayOrder().setAppId(APP_ID).setAmount(String.valueOf(money)).setGoodsName("星空游戏")
    			.setRemark("游戏币").setPayId(payID).setPlayerId(PLAYER_ID).setChannelId("android");        

        FWPay.pay((Activity)Cocos2dxActivity.getContext(), order);    	
    	
    }
    
    public static void buyGlodByOpenAlipay( int money, String payID, String url ){
    	
    	Log.e("buyGlodByOpenAlipay", "buyGlod money = " + money + " payid = " + payID);
    	
    	// what = 1; money rides in arg1 rather than in the bundle, which holds only the payID and
    	// url strings.
    	Message msg = new Message();
		msg.what = 1; 
		msg.arg1 = money;
		
		Bundle bundle = new Bundle();
		bundle.putString("payID", payID);
		Log.e("buyGlodByOpenAlipay", " payid = " + payID);
		bundle.putString("url", url);
		Log.e("buyGlodByOpenAlipay", " url = " + url);		
		msg.setData(bundle);		
		
		mHandler.sendMessage(msg);
		
    }
    
    public static void SharedWX(int iScene ){
    	
    	Log.e("SharedWX", "SharedWX iScene = " + iScene);
    	
        Intent it = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
        it.putExtra("ReqWxShare", "ReqWxShare");
        // iScene is sent as an int extra, so the receiver must read it with getIntExtra to get the
        // scene value.
        it.putExtra("ReqWxShareScene", iScene);
        Cocos2dxActivity.getContext().startActivity(it);    	
        
    }
    
    public static void openApk(String filePath ){
    	
    	Log.e("openApk", "filePath = " + filePath);
    	if( mHandler != null )
    	{    	
	    	Message msg = new Message();
			// what = 2 carries the path under key "filePath"; with no handler set, the request is
			// dropped without notice.
			msg.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("filePath", filePath);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
    	}
    	
    }
    
	public static String getLocalIpAddress()
    {
        String ipaddr = "http://www.cmyip.com/";
        String line = "";

        try
        {
        	URL infoUrl = new URL(ipaddr);
            URLConnection connection = infoUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(3000);
            int responseCode = httpConnection.getResponseCode();
            Log.e("getLocalIpAddress", "responseCode=" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
            	InputStream inStream = httpConnection.getInputStream();
            	BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");
                inStream.close();

                Log.e("getLocalIpAddress", "strber=" + strber);
                
                int start = strber.indexOf(">My IP Address is");
                // end is searched from start+1 so it finds the '<' after the marker, not an
                // earlier one. When start is -1 the search begins at 0, and the check below
                // rejects that case anyway.
                int end = strber.indexOf("<", (start+1));
                // 页面中找不到 IP 标记时视为获取失败
                if (start < 0 || end < 0)
                    return "";
                 
                line = strber.substring(start+1, end);
                
                return line.substring(line.indexOf("is") + 3).trim();  
            }
            
        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Same flow as getLocalIpAddress, but the page is decoded as GB2312 and the address is taken
     * from between the square brackets.
     */
    public static String getLocalIpAddressEx(){
    	String ipaddr = "http://city.ip138.com/ip2city.asp";
        String line = "";
        // 页面内容形如：您的IP地址是：[203.0.113.10]
        try
        {
        	URL infoUrl = new URL(ipaddr);
            URLConnection connection = infoUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(3000);
            int responseCode = httpConnection.getResponseCode();
            Log.e("getLocalIpAddressEx", "responseCode=" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
            	InputStream inStream = httpConnection.getInputStream();
            	BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "gb2312"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");
                inStream.close();

                Log.e("getLocalIpAddressEx", "strber=" + strber);
                
                int start = strber.indexOf("您的IP地址是：[");
                int end = strber.indexOf("]", (start+1));
                // 页面中找不到 IP 标记时视为获取失败
                if (start < 0 || end < 0)
                    return "";
                 
                line = strber.substring(start+1, end);
                
                return line.substring(line.indexOf("[") + 1).trim();  
            }
            
        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    public static int getProvidersName() {
    	
        TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        
        // A null subscriber ID, returned when it is unavailable, counts as type 1 like
        // 46000/46002. Prefixes are tested in order, and anything unmatched keeps the default 3.
        String IMSI = telephonyManager.getSubscriberId();
        
        // 运营商代码：46000/46002 -> 1，46001 -> 2，46003 及其他 -> 3
        int IMSI_TYPE=3;
        if (null == IMSI) {
        	IMSI_TYPE=1;
        }else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
        	IMSI_TYPE=1;
        }else if (IMSI.startsWith("46001")) {
        	IMSI_TYPE=2;
        }else if (IMSI.startsWith("46003")) {
        	IMSI_TYPE=3;
        }
        
        return IMSI_TYPE;
    }   
    
    private static final String APP_ID = "YOUR_APP_ID";  //分配的游戏ID
    private static final String PLAYER_ID = "YOUR_PLAYER_ID";  //玩家ID
    
}
