/*
 * Login screen: shows the current API address, checks the entered user name and password, sends
 * them to the login/check endpoint, and on success stores the session and closes with result
 * "login". The server button opens the loginserver page with AA.RESULTCODE_LOGINSERVER, and when
 * it returns the shown address is refreshed. The HTTP reply comes back through onhandleCallback
 * tagged 1, where Json.strParse splits it into a success map for loginOk or an error message for a
 * toast.
 */
package com.valvivia.xinhu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.AA;
import com.zenlenix.AR;
import com.zenlenix.CallBack;
import com.zenlenix.Json;
import com.zenlenix.RCache;
import com.zenlenix.Rock;
import com.zenlenix.RockHttp;
import com.dialog.DialogMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class XinhuBase_login extends XinhuBase {
    public XinhuBase_login(Context context, View view) {
        super(context, view);
    }
    public void initBase() {
        showApiurl();
    }
    public void setOnClickListener(View.OnClickListener onclick){
        mView.findViewById(AR.getID("btn_server")).setOnClickListener(onclick);
        View btn = mView.findViewById(AR.getID("button"));
        btn.setOnClickListener(onclick);
        Rock.setBackground(btn);
    }
    public void onViewClick(int id) {
        if(id == AR.getID("btn_server")){
            mObj.openXinhu("服务器地址","loginserver","",AA.RESULTCODE_LOGINSERVER);
        }
        if(id == AR.getID("button")){
            login();
        }
    }
    public void onActivityResult(int requestCode, String data) {
        if(requestCode == AA.RESULTCODE_LOGINSERVER){
            showApiurl();
        }
    }
    private void showApiurl(){
        TextView textView = (TextView)mView.findViewById(AR.getID("apiurl"));
        textView.setText(Rock.APIURL);
    }
    private String getText(String name){
        TextView textView = (TextView)mView.findViewById(AR.getID(name));
        return textView.getText().toString().trim();
    }
    private void login(){
        String user = getText("user");
        String pass = getText("pass");
        // Empty fields stop here with a toast, so no request is sent.
        if(Rock.isEmpt(user)){
            DialogMsg.error(mContext, "请输入用户名");
            return;
        }
        if(Rock.isEmpt(pass)){
            DialogMsg.error(mContext, "请输入密码");
            return;
        }
        String params = "";
        try {
            // URL-encoding keeps characters such as & or = in a password from breaking the query
            // string; "a&b" becomes "a%26b".
            params = "user=" + URLEncoder.encode(user, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Tagged 1 so onhandleCallback can ignore replies to other requests.
        RockHttp.get(Rock.getApiUrl("login","check"), myhandler, 1, params, null);
    }
    protected void onhandleCallback(int what, int state, String backjson){
        if(what != 1) return;
        Json.strParse(state, backjson, new CallBack() {
            @Override
            public void backMap(Map<String, String> map) {
                loginOk(map);
            }
        }, new CallBack() {
            @Override
            public void backstr(String msg) {
                DialogMsg.error(mContext, msg);
            }
        });
    }
    private void loginOk(Map<String, String> map){
        String uid   = Rock.getMapString(map, "uid");
        String token = Rock.getMapString(map, "token");
        // The token is cached on its own and the whole reply map as JSON; MainActivity.startSocket
        // later reads recid, uid, name and wsurl from that JSON.
        RCache.save(mContext, AA.KEY_TOKEN, token);
        RCache.save(mContext, AA.LOGIN_KEYSTR, Json.getJsonString(map));
        Rock.Sqlite.setOption("adminid", uid);
        // Saved with adminid so Xinhu.start restores the server this login belongs to.
        Rock.Sqlite.setOption("apiurl", Rock.APIURL);
        Rock.Sqlite.setOption("title", Rock.getMapString(map, "title"));
        // Setting the in-memory fields makes the session active without a restart.
        Rock.adminid    = uid;
        Rock.admintoken = token;
        // MainActivity.onActivityResult looks for the result "login" to start the websocket
        // service.
        mObj.exitBack("login","");
    }
}
