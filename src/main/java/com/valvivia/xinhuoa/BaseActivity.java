/*
 * Base activity that hands script callbacks and page events back to web page code, tracks
 * foreground state, and starts helper screens for a result. handleCallSend wraps a callback name
 * and an argument into a guarded call expression and gives it to handleSend with ASCIPT_CALL.
 * handleSend passes it through Rock.sendHandler with myhandler, and myhandler ends in
 * onhandleCallback. addEventListener keeps one broadcast receiver and one callback. While that
 * callback is set, onResume and onPause broadcast onresume and onstop to its action. onDestroy
 * clears these parameters, unregisters the receiver and stops any pending location request.
 * Subclasses extend it through initCreate, onKeyBack, onRequestPermissions, onBroadcastReceiver
 * and showMoreMenu.
 */
package com.valvivia.xinhuoa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CLog;
import com.zenlenix.CallBack;
import com.zenlenix.Json;
import com.zenlenix.QQLocation;
import com.zenlenix.Rock;
import com.dialog.DialogAudio;
import com.valvivia.xinhuoanew.XinhuActivity;

import java.util.Map;

public class BaseActivity extends ARockActivity {
	/**
	 * Outer-instance reference used inside the anonymous receiver to call back into this activity.
	 */
	protected final BaseActivity mActivity = this;
	
	/**
	 * Callback name and action set by addEventListener; a non-empty callback also enables the
	 * onresume/onstop broadcasts.
	 */
	protected String guanbo_Callstr = "";
	protected String guanbo_Action = "";
	
	/**
	 * At most one registered receiver at a time; null when none is registered.
	 */
	protected BroadcastReceiver baseReceiver = null;
	/**
	 * True from onResume until onPause, false while the activity is in the background.
	 */
	protected Boolean isQianBool = true;
	protected String menustring = "";
	protected String menucallstr = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Runs after the superclass setup so subclasses can build their views in initCreate.
		initCreate();
	}
	


	
	/**
	 * 按返回键直接关闭掉了activit
	 */
	protected void onKeyBack(){
		finish();
	}
	
	
	/**
	 * Subclass hook; type receives the first grant result, and returning true skips the default
	 * handling in onRequestPermissionsResult.
	 */
	protected Boolean onRequestPermissions(int requestCode, int type){
		return false;
	}
	
	
	protected void setMenustring(String string, String callstr){
		menustring = string;
		menucallstr = callstr;
	}
	
	
	
	
	
	
	
	/**
	 * 清空广播和菜单的参数
	 */
	protected void initParams(){
		guanbo_Callstr = "";
		guanbo_Action  = "";
		menustring = "";
		menucallstr = "";
	}
	
	
	
	
	

	
	
	
	
	
	public void setTitles(String text){
		TextView titlebar = (TextView)findViewById(AR.getID("title"));
		titlebar.setText(text);	
	}

	
	public void setTitlelabel(String text, String bgcolor){
		// Empty text leaves the label untouched and hidden; a background color is optional and,
		// when given, is drawn with a corner radius of 5.
		if(Rock.isEmpt(text)) return;
		TextView mv = (TextView)findViewById(AR.getID("title_label"));
		if(!Rock.isEmpt(bgcolor))Rock.setCornerRadius(mv, 5L, bgcolor);
		mv.setText(text);
		mv.setVisibility(View.VISIBLE);
	}
	
	
	
	
	
	/**
	 * 消息句柄
	 */
	protected Handler myhandler = new Handler() {
		@Override  
	    public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = "";
			if(bundle!=null){
		        // The payload is read from the bundle key "result"; when there is no bundle the
		        // callback gets an empty string.
		        result = bundle.get("result").toString();
			}
			onhandleCallback(msg.what, msg.arg1, result);
	    }  
	};
	/**
	 * 获取句柄
	 */
	public Handler getHandlers(){
		return myhandler;
	}
	/**
	 * 发送消息的监听事件
	 * @param msg 编号
	 * @param arg1 辅助编号
	 * @param result 传递的内容
	 */
	@SuppressWarnings("unchecked")
	protected void onhandleCallback(int msg, int arg1, String result){		
		// The base class reacts to only two codes, both through independent checks; subclasses
		// override this to handle more.
		if(msg == AA.ASCIPT_HIDEKEY)
			hideKeyboard();
		if(msg == AA.ASCIPT_TITLE){ 
			// Result is JSON, e.g. {"label":"New","labelbgcolor":"#f00"} shows "New" on a red
			// rounded label.
			Map<String, String> mapt = Json.getJsonObject(result);
			String label = mapt.get("label");
			setTitlelabel(label, mapt.get("labelbgcolor"));
		}
	}
	
	
	
	
	
	/**
	 * 加载完成了
	 */
	protected void onWebviewFinished(){
		// Errors from unregistering are ignored; nulling the field stops onDestroy from
		// unregistering a second time.
		try{
			if(baseReceiver!=null)
				unregisterReceiver(baseReceiver);
		}catch(Exception e){}
		baseReceiver = null;
	}
	
	/**
	 * 发送到子页面
	 * @param msg
	 * @param result
	 */
	protected void handleSend(int msg, String result){
		Rock.sendHandler(myhandler, msg, result, 0);
	}
	
	/**
	 * 回调函数，如果外面传了callback的参数回来它，则执行它
	 * @param callbackstr
	 * @param cont
	 */
	protected void handleCallSend(String callbackstr, String cont){
		if(Rock.isEmpt(callbackstr))return;
		// E.g. callbackstr "onDone" and cont "{a:1}" produce "if(onDone)onDone({a:1})"; cont is
		// inserted as is, so it must already be a valid script expression.
		handleSend(AA.ASCIPT_CALL, "if(" + callbackstr + ")" + callbackstr + "(" + cont + ")");
	}
	
	
	/**
	 * 页面销毁了，释放接收广播组
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callback here means no later onPause broadcast is sent for this page.
		initParams();
	    if(baseReceiver!=null)unregisterReceiver(baseReceiver);
	    baseReceiver = null;
	    // Stopping location keeps its callback from firing after the page is gone.
	    if(qqLocation!=null)qqLocation.stop();
	}
	
	/**
	 * 从后台返回，通知监听的页面
	 */
	@Override
	protected void onResume() {
		super.onResume();		
		isQianBool=true;
		// Broadcasts only when a listener callback has been registered through addEventListener.
		if(!Rock.isEmpt(guanbo_Callstr))
			Xinhu.sendBroadcastApi(this, guanbo_Action, "onresume");
	}
	
	/**
	 * 进入后台，通知监听的页面
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isQianBool=false;
		if(!Rock.isEmpt(guanbo_Callstr))
			Xinhu.sendBroadcastApi(this, guanbo_Action, "onstop");
	}
	
	/**
	 * 监听广播
	 * @param action
	 * @param callstr
	 */
	public void addEventListener(String action, String callstr){
		// Calling again replaces the single listener: the old receiver is unregistered before the
		// new one is registered.
		guanbo_Callstr = callstr;
		guanbo_Action  = action;
		if(baseReceiver!=null)unregisterReceiver(baseReceiver);
		IntentFilter intentFilter = new IntentFilter();              
        intentFilter.addAction(action);                
        baseReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();    
                Bundle bundle = intent.getExtras();
                // The broadcast text is read from the "content" extra; it goes first to the script
                // callback, then to the onBroadcastReceiver hook.
                String content = bundle.getString("content");
                CLog.debug("广播("+action+")" + content);
                if(!Rock.isEmpt(guanbo_Callstr))mActivity.handleCallSend(guanbo_Callstr, content); 
                onBroadcastReceiver(content);
			}
		};
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(this, baseReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	
	protected void onBroadcastReceiver(String content){};

	
	
	
	
	/**
	 * 发送一个广播
	 * @param action
	 * @param content
	 */
	public void sendEvent(String action, String content){
		Xinhu.sendBroadcast(this, action, content);
	}
	
	
	
	
	
	/**
	 * 打开图片
	 * @param i
	 * @param callstr 回调
	 * @param souretype 打开类型：相机/相册
	 */
	public void startCamera(int i, String callstr, String souretype){
		Intent intent = new Intent();
		// The extra names "callbackstr" and "sourceType" are the keys CameraActivity reads; the
		// request code i comes back in onActivityResult.
		intent.setClass(this, CameraActivity.class);	
		intent.putExtra("callbackstr", callstr);
		intent.putExtra("sourceType", souretype);
		startActivityForResult(intent, i);
	}


	/**
	 * 打开扫码
	 * @param i
	 * @param callstr
	 */
	public void openScan(int i, String callstr, String msgs){
		Intent intent = new Intent();
		intent.setClass(this, ScanActivity.class);	
		intent.putExtra("callbackstr", callstr);
		intent.putExtra("msg", msgs);
		startActivityForResult(intent, i);
	}




	/**
	 * 修改状态栏的颜色
	 * @param color
	 */
	@SuppressLint("ObsoleteSdkInt")
	public void setStatusColor(int color){
		// Below API 21 the call has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
	}
	
	
	
	
	/**
	 * 启动录音
	 * @param callBack
	 */
	public void startRecord(final CallBack callBack){
		 // When permission is missing it is only requested; the dialog is not shown, and after a
		 // grant the user must start recording again.
		 if (!Rock.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
			  ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AA.PERMISSION_RECORD_AUDIO);
	     }else{
	    	 DialogAudio.show(this, callBack);
		 }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // An empty result array means the request was interrupted.
	    if(grantResults.length==0)return;//请求被中断
	    int f = grantResults[0];
	    
	    // Subclass handling runs first and can stop the default handling.
	    if(onRequestPermissions(requestCode, f))return;//子类已处理
	    
	    if (requestCode == AA.PERMISSION_RECORD_AUDIO){
	    	 if (f==PackageManager.PERMISSION_DENIED) {
			        Rock.Toast(this, "拒绝了权限，无法使用录音功能");
	         }
	         if (f==PackageManager.PERMISSION_GRANTED) {
			        Rock.Toast(this, "已授权权限，请重新点开");
	        }
	    }
	    if (requestCode == AA.PERMISSION_LOCATION){
	    	 if (f==PackageManager.PERMISSION_DENIED) {
			        Rock.Toast(this, "拒绝了权限，无法使用定位功能");
	         }
	         if (f==PackageManager.PERMISSION_GRANTED) {
			        // Resumes the pending request with the saved callback; type 1 skips the
			        // permission check.
			        startLocation(locationfun, 1);//继续执行定位
	        }
	    }
	}
	
	
	//==========开始定位=====
	private QQLocation qqLocation;
	/**
	 * Saved in a field so a permission grant can resume the same request.
	 */
	private String locationfun;
	/**
	 * 开始定位
	 * @param callstrs
	 */
	public void startLocation(String callstrs, int type){
		locationfun = callstrs;
    	// Type 1 starts at once and replaces any running request; any other type checks permission
    	// first.
    	if(type==1){//强制定位
    		if(qqLocation!=null)qqLocation.stop();
    		qqLocation = new QQLocation(this, new CallBack() {
				
				@Override
				public void backMap(Map<String, String> map) {
					// E.g. latitude 30.1, longitude 120.2, accuracy 15, address X and provider gps
					// give {latitude:30.1,longitude:120.2,accuracy:15,address:"X",provider:"gps"},
					// with numbers left unquoted.
					String str = "{latitude:"+map.get("latitude")+",longitude:"+map.get("longitude")+",accuracy:"+map.get("accuracy")+",address:\""+map.get("address")+"\",provider:\""+map.get("provider")+"\"}";
					handleCallSend(locationfun, str);
					// One fix per request: the locator is stopped and released after the first
					// result.
					qqLocation.stop();
					qqLocation = null;
				}
			});
    		qqLocation.start();
    	}else{
	    	if (Rock.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
	    		startLocation(callstrs, 1);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},AA.PERMISSION_LOCATION);
			}
    	}
	}

	
	
	
	
	
	public void openView(String url){
		Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
	}
	
	

	/**
	 * Passes name, type and params as extras; the result returns with request code ints.
	 */
	public void openXinhu(String name, String type, String param, int ints){
		Intent intent = new Intent();
		intent.setClass(this, XinhuActivity.class);	
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		intent.putExtra("params", param);
	    startActivityForResult(intent, ints);
	}

	public void openXinhu(String name, String type){
        openXinhu(name, type, "", 0);
	}
	
	
	public void exitBack(String result, String anim){
		// A null anim becomes empty so the equals check below cannot fail on null.
		if(Rock.isEmpt(anim))anim = "";
		// A result intent is set only for non-empty results; otherwise the caller gets the default
		// result.
		if(!Rock.isEmpt(result)){
			Intent intent = new Intent();
		    intent.putExtra("result", result);		    
		    setResult(RESULT_OK, intent);
		}
	    finish();
	    // The transition is overridden right after finish so the exit animation applies to this
	    // close.
	    if(anim.equals("hide")){
	    	overridePendingTransition(AR.getAnim("main_in"),AR.getAnim("main_out"));
	    }
	}
	public void exitBack(){
		exitBack("","");
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
		Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
		.getWindowToken(), 0); 
	}
	
	/**
	 * Shared click listener; the views that subclasses register with it are routed to onViewClick.
	 */
	protected OnClickListener OnViewClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			onViewClick(v);
		}
	};
	
	protected void onViewClick(View v){
		int viewid = v.getId();
		// The back view hides the keyboard before closing so it does not stay on screen.
		if(viewid == AR.getID("back")){
			hideKeyboard();
			exitBack();
		}
		if(viewid == AR.getID("more")){
			showMoreMenu();
		}
	}
	protected void showMoreMenu(){}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false suppresses the system options menu; the menu key opens showMoreMenu.
		showMoreMenu();		
		super.onCreateOptionsMenu(menu);
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed and sent to onKeyBack, which finishes by default.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	onKeyBack();
	        return true;
	    }
	    else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	protected void initCreate(){};
	
}
