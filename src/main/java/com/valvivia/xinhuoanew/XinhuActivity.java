/*
 * Hosts one of several page controllers chosen by the "type" intent extra. initCreate inflates the
 * layout found for "xinhu_"+type into the scroll body, builds the matching XinhuBase subclass and
 * links it to this activity. After that, header clicks, the hardware back key, menu picks and
 * activity results all go to that one controller, which owns the page's behaviour. The optional
 * JSON "params" extra is kept in paramsMap, and the controller reads it through getParams.
 */
package com.valvivia.xinhuoanew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zenlenix.AR;
import com.zenlenix.CallBack;
import com.zenlenix.Json;
import com.zenlenix.Rock;
import com.dialog.DialogPopup;
import com.valvivia.xinhuoa.BaseActivity;
import com.valvivia.xinhu.XinhuBase;
import com.valvivia.xinhu.XinhuBase_about;
import com.valvivia.xinhu.XinhuBase_aboutxieyi;
import com.valvivia.xinhu.XinhuBase_aboutyinsi;
import com.valvivia.xinhu.XinhuBase_cog;
import com.valvivia.xinhu.XinhuBase_fontsize;
import com.valvivia.xinhu.XinhuBase_login;
import com.valvivia.xinhu.XinhuBase_loginserver;
import com.valvivia.xinhu.XinhuBase_readerfile;
import com.valvivia.xinhu.XinhuBase_socket;
import com.valvivia.xinhu.XinhuBase_theme;
import com.valvivia.xinhu.XinhuBase_webview;

import java.util.HashMap;
import java.util.Map;

public class XinhuActivity extends BaseActivity{
	private XinhuBase mxinhuBase;
	
	private View mView;
	/**
	 * Starts as an empty map, so getParams returns null instead of failing when no params extra
	 * was sent.
	 */
	private Map<String,String> paramsMap = new HashMap<String,String>();
	@Override
	protected void initCreate() {
		setContentView(R.layout.activity_xinhu);
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String type = bundle.getString("type");
		String params = bundle.getString("params");
		if(!Rock.isEmpt(params)){
			paramsMap = Json.getJsonObject(params);
			String animType = paramsMap.get("animtype");
			// The zoom entry animation is used only when the animtype value contains "show".
			if(Rock.contain(animType, "show")){
				overridePendingTransition(R.anim.main_zoom, R.anim.main_out);
			}
		}
		setTitles(name);
		findViewById(R.id.back).setOnClickListener(OnViewClickListener);
		findViewById(R.id.more).setOnClickListener(OnViewClickListener);
		// When a theme colour string is set, it paints both the header bar and the status bar;
		// otherwise only the status bar is set, to the app's default colour.
		if (!Rock.isEmpt(Rock.nowtheme)) {
			findViewById(R.id.headertop).setBackgroundColor(Color.parseColor(Rock.nowtheme));
			setStatusColor(Color.parseColor(Rock.nowtheme));
        } else {
        	setStatusColor(getResources().getColor(R.color.mcolor));
        }
		ScrollView msv = (ScrollView) findViewById(R.id.mainbody);
		// For type "about" this looks up layout "xinhu_about". A non-positive id leaves mView
		// null, so the controller is built with no content view.
		int layoutid = AR.getlayoutID("xinhu_"+type);
		if(layoutid>0) {
			mView = Rock.getView(this,layoutid);
			msv.addView(mView);
		}
		// The plain XinhuBase is the fallback, and each check below replaces it when the type
		// matches, so an unlisted type still gets a controller.
		this.mxinhuBase = new XinhuBase(this,mView);
		if(type.equals("webview")) this.mxinhuBase = new XinhuBase_webview(this,mView);
		if(type.equals("cog")) this.mxinhuBase = new XinhuBase_cog(this,mView);			
		if(type.equals("theme")) this.mxinhuBase = new XinhuBase_theme(this,mView);
		if(type.equals("fontsize")) this.mxinhuBase = new XinhuBase_fontsize(this,mView);
		if(type.equals("about")) this.mxinhuBase = new XinhuBase_about(this,mView);
		if(type.equals("aboutxieyi")) this.mxinhuBase = new XinhuBase_aboutxieyi(this,mView);
		if(type.equals("aboutyinsi")) this.mxinhuBase = new XinhuBase_aboutyinsi(this,mView);

		if(type.equals("login"))this.mxinhuBase = new XinhuBase_login(this,mView);
		if(type.equals("loginserver"))this.mxinhuBase = new XinhuBase_loginserver(this,mView);
		
		if(type.equals("readerfile")) this.mxinhuBase = new XinhuBase_readerfile(this,mView);
		if(type.equals("socket")) this.mxinhuBase = new XinhuBase_socket(this,mView);
					
		// These calls come after the subclass is chosen, so the controller knows its activity
		// before initBase builds its page.
		this.mxinhuBase.setxinhuActivity(this);
		this.mxinhuBase.initBase();
		this.mxinhuBase.setOnClickListener(OnViewClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mxinhuBase.onDestroy();
	}

	@Override
	protected void onViewClick(View v) {
		int vid = v.getId();
		// A back click goes to onBack and then, like every click, also to onViewClick, so the
		// controller sees the id either way.
		if(vid==R.id.back) {
			mxinhuBase.onBack();
		}
		if(vid==R.id.more) {
			showMoreMenu();
		}
		mxinhuBase.onViewClick(vid);		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming the key here leaves closing the page to the controller's onBack
				// instead of the activity's default back handling.
				mxinhuBase.onBack();
				return true;
			default:	
	        	break;
        }
		return super.onKeyDown(keyCode, event);
	}
	public void hideBack(){
		findViewById(R.id.back).setVisibility(View.GONE);
	}
	public void showMore(){
		findViewById(R.id.more).setVisibility(View.VISIBLE);
	}
	@Override
	protected void showMoreMenu() {
		View mview = findViewById(R.id.more);
		String menu = mxinhuBase.getMenuString();
		// With no menu text the popup is skipped, and the controller gets onMenuClick(-1,"") for
		// the press on the more button.
		if(Rock.isEmpt(menu)){
			mxinhuBase.onMenuClick(-1,"");
			return;
		}
        DialogPopup.show(XinhuActivity.this, mview,menu, new CallBack() {
			@Override
			public void back(int pos, String text) {
				mxinhuBase.onMenuClick(pos,text);		   
			}
        });		
	}
	public String getParams(String key){
		return paramsMap.get(key);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded, and only the "result" string extra reaches the
		// controller, together with the request code.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String cdatas = bundle.getString("result");
			this.mxinhuBase.onActivityResult(requestCode,cdatas);
		}
	 }
}
