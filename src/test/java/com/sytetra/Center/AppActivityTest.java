/*
 * Robolectric checks on AppActivity.onCreate and the three handler paths that JniHelper reaches.
 * Work sent to JniHelper.mHandler runs only when the main looper is advanced, so each test calls
 * idle() before checking clipboard or started-activity effects. The MAC test sets up the Wi-Fi
 * shadow before creating the activity, because onCreate reads the address only once.
 */
package com.sytetra.Center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import fenvazo.JniHelper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startSetsHandlerAndContext() {
		// Cleared first, so a non-null handler afterwards can only have come from this onCreate.
		JniHelper.mHandler = null;
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// Cocos2dxActivity keeps the activity as its static context during onCreate.
		assertSame(activity, Cocos2dxActivity.getContext());
		// Comparing loopers shows the handler was built on the main thread.
		assertEquals(activity.getMainLooper(), JniHelper.mHandler.getLooper());
	}

	@Test
	public void copyTextPutsTextOnClipboard() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		JniHelper.copyText("邀请码 8848");
		// Runs the message that copyText queued. Without this step the clipboard would still be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Read back through the newer clipboard type, which the activity's older-type setText also
		// fills.
		assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openApkAsksInstallerOnlyWithHandler() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		JniHelper.openApk("/sdcard/game.apk");
		shadowOf(Looper.getMainLooper()).idle();
		// The install request is expected as a started activity with the file URI and the APK MIME
		// type.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());

		// With no handler set, openApk is expected to start nothing and not throw.
		JniHelper.mHandler = null;
		JniHelper.openApk("/sdcard/game.apk");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void getMacReturnsWifiMacAddress() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Must come before setupActivity, because onCreate reads the address once.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		Robolectric.setupActivity(AppActivity.class);
		// Expects GetMac to return the value onCreate stored.
		assertEquals("aa:bb:cc:dd:ee:ff", JniHelper.GetMac(7));
	}
}
