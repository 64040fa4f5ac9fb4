/*
 * Main screen: hosts the app's HTML page in a WebView and exposes an XinhuJs object to its scripts
 * as "xinhu", whose methods move onto the UI thread and call BaseActivity features. With no stored
 * token it opens the login page; otherwise, and later when login returns "login", it starts the
 * websocket service from the cached login JSON. Results from the camera and scan pages are packed
 * into JSON and sent to the page through handleCallSend with the callback string they carried, and
 * ASCIPT_CALL messages are run as script in the page.
 */
package com.valvivia.xinhuoa;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CallBack;
import com.zenlenix.Json;
import com.zenlenix.RCache;
import com.zenlenix.Rock;

import org.json.JSONObject;

import java.util.Map;

/**
 * 主页面：加载本地网页，网页通过xinhu对象调用客户端功能
 */
public class MainActivity extends BaseActivity {
	protected WebView webview;

	@Override
	protected void initCreate() {
		setContentView(AR.getlayoutID("activity_main"));
		webview = (WebView) findViewById(AR.getID("webview"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the methods below under this name, as in xinhu.openScan(...).
		webview.addJavascriptInterface(new XinhuJs(), "xinhu");
		webview.loadUrl(Rock.getAppHtml());
		if (Rock.isEmpt(Rock.admintoken)) {
			openXinhu("登录", "login");
		} else {
			startSocket();
		}
	}

	//用登录返回的信息启动长连接
	protected void startSocket() {
		// Reads the JSON saved by XinhuBase_login and copies recid, uid, name and wsurl into the
		// service parameters.
		Map<String, String> login = Json.getJsonObject(RCache.get(this, AA.LOGIN_KEYSTR));
		Map<String, String> params = Rock.getMap(new String[]{
				"recid", login.get("recid"), "adminid", login.get("uid"), "adminname", login.get("name"),
				"wsurl", login.get("wsurl"), "actionname", AA.OPEN_SOCKET});
		Xinhu.startService(this, Xinhu.SERVICETYPE_WEBSOCKET, Json.getJsonString(params));
	}

	@Override
	protected void onhandleCallback(int msg, int arg1, String result) {
		super.onhandleCallback(msg, arg1, result);
		// The result is script text; evaluateJavascript runs it in the page, and null drops its
		// return value.
		if (msg == AA.ASCIPT_CALL) webview.evaluateJavascript(result, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) return;
		// A login result starts the socket; its request code matches neither key set below, so the
		// method then returns at the empty check.
		if (Rock.equals(data.getStringExtra("result"), "login")) startSocket();
		String[] keys = new String[]{};
		if (requestCode == AA.RESULTCODE_CAMERAPI) keys = new String[]{"filepath", "filepaths", "filesize", "sourceType"};
		if (requestCode == AA.RESULTCODE_SCANAPI) keys = new String[]{"result"};
		if (keys.length == 0) return;
		JSONObject back = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so extras the result lacks are
			// left out of the JSON.
			for (String key : keys) back.put(key, data.getStringExtra(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callbackstr passed to the camera or scan page comes back here and routes the JSON to
		// the page's callback.
		handleCallSend(data.getStringExtra("callbackstr"), back.toString());
	}

	/**
	 * 网页可调用的方法，只转给BaseActivity
	 */
	public class XinhuJs {
		@JavascriptInterface
		public void openXinhu(final String name, final String type, final String params) {
			// JavascriptInterface methods are called on a WebView background thread, so UI work is
			// posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.openXinhu(name, type, params, 0);
				}
			});
		}

		@JavascriptInterface
		public void startCamera(final String callstr, final String sourceType) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startCamera(AA.RESULTCODE_CAMERAPI, callstr, sourceType);
				}
			});
		}

		@JavascriptInterface
		public void openScan(final String callstr, final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.openScan(AA.RESULTCODE_SCANAPI, callstr, msg);
				}
			});
		}

		@JavascriptInterface
		public void startLocation(final String callstr) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startLocation(callstr, 0);
				}
			});
		}

		@JavascriptInterface
		public void startRecord(final String callstr) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startRecord(new CallBack() {
						@Override
						public void back(int code, String msg) {
							// JSONObject.quote escapes msg, so code 1 with msg a"b becomes
							// {code:1,msg:"a\"b"}, a valid script object.
							handleCallSend(callstr, "{code:" + code + ",msg:" + JSONObject.quote(msg) + "}");
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void addEventListener(final String action, final String callstr) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.addEventListener(action, callstr);
				}
			});
		}

		@JavascriptInterface
		public void sendEvent(final String action, final String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.sendEvent(action, content);
				}
			});
		}

		@JavascriptInterface
		public void setTitlelabel(String json) {
			handleSend(AA.ASCIPT_TITLE, json);
		}

		@JavascriptInterface
		public void hideKeyboard() {
			handleSend(AA.ASCIPT_HIDEKEY, "");
		}

		//打开通话，params为对方的id,name,face
		@JavascriptInterface
		public void openCall(final String params) {
			// Parsed on the calling thread; the own user id is added and a non-empty face is
			// replaced by Rock.getFace's value before the map is sent to TonghuaActivity, titled
			// with the peer's name.
			final Map<String, String> map = Json.getJsonObject(params);
			map.put("myid", Rock.adminid);
			if (!Rock.isEmpt(map.get("face"))) map.put("face", Rock.getFace(map.get("face")));
			final String paramsstr = Json.getJsonString(map);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Xinhu.startActivity(MainActivity.this, TonghuaActivity.class, map.get("name"), "", paramsstr);
				}
			});
		}
	}
}
