/*
 * Shared constants: message codes for web-view and script events, network result codes with
 * timeouts, activity result and permission request codes, storage keys, and build settings such as
 * base URLs and broadcast action names. Json.strParse compares HTTP status codes against
 * HTTPB_SUCCESS.
 */
package com.zenlenix;

public final class AA {

    public static final int DB_VERSION = 1; // 数据库版本号
	/**
	 * The script and web-view codes (401 to 405) sit apart from the network result codes (300 to
	 * 303) and HTTPB_SUCCESS (200), so one handler can tell them apart by value.
	 */
	public static final int WEBVIEW_OPEN = 402; // 打开webview
	public static final int ASCIPT_CALL = 401; // js调用函数
	public static final int ASCIPT_AJAX = 403; // 异步请求
    public static final int ASCIPT_TITLE = 404; // 客户端修改标题
    public static final int ASCIPT_HIDEKEY = 405; // 隐藏键盘
	public static final int HTTPB_TIMEOUT = 300; // 请求超时
	public static final int HTTPB_ERROR = 301; // 其它错误
	public static final int HTTPB_NOTWEN = 302; // 无网络
	public static final int HTTPB_BACKCODE = 303; // 访问地址返回代码出错
	
	public static final int HTTPB_SUCCESS = 200; // 成功
	/**
	 * 30*1000 gives 30000 for both the connect and read timeouts, while the upload timeout
	 * 1200*100 gives 120000, four times as long.
	 */
	public static final int HTTPG_CONNTIMEOUT = 30*1000; // 连接超时时间
	public static final int HTTPG_SOTIMEOUT = 30*1000; // 读取数据超时
	public static final int HTTPG_UPLOADTIMEOUT = 1200*100; // 上传超时
	/**
	 * The result codes run from 20 to 30 and the permission codes from 50 to 53, so no value is
	 * shared between the two groups.
	 */
	public static final int RESULTCODE_CHANGEFILE = 20;
	public static final int RESULTCODE_CHANGECAMERA = 22;
	public static final int RESULTCODE_CHANGECAMERB= 23;
    public static final int RESULTCODE_CAMERA = 24;
	public static final int RESULTCODE_CHANGEALBUM = 25;
	public static final int RESULTCODE_CAMERAPI = 26;
	public static final int RESULTCODE_SCANAPI = 27;
    public static final int RESULTCODE_LOGINSERVER = 28;
    public static final int RESULTCODE_SCAN = 29;
    public static final int RESULTCODE_FONTSIZE = 30;
    public static final int PERMISSION_CAMERA = 50;
    public static final int PERMISSION_RECORD_AUDIO = 52;
    public static final int PERMISSION_LOCATION = 53;
    public static final String KEY_TOKEN = "admintoken";
    public static final String LOGIN_KEYSTR = "logininfo2024";

    //地址
    public static final String APPTYPE = "xinhuoa"; //版本类型标示
    public static final String APPPAGE = "xinhuoanew2023"; //应用名称  更新组件 页面用
    public static final boolean DEBUG = false;
	public static final boolean APPLOCAL = true;
	public static final String APIURL = "http://demo.server.example/";
	public static final String APIURL_DEBUG = "http://192.168.5.200/app/xinhu/";
	public static final String SHOWURL = "file:///android_asset/web/";
	public static final String SHOWURL_DEBUG = "file:///android_asset/web/";
	public static final int YINGTYPE = 1;//应用类型(默认1,大的分类) 
	public static final String BINDSORT = "";//分支机构编号
	public static final String XIAOMI_APPID = "YOUR_XIAOMI_APPID"; //小米push分配
	public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APPKEY";
	public static final String HUAWEI_APPID = "YOUR_HUAWEI_APPID";
	public static final String OPEN_SOCKET = "opensocket";
	public static final String ACTION_START = "com.valvivia.xinhuoa.ACTIONSTART";
	public static final String ACTION_NOTIFY = "com.valvivia.xinhuoa.ACTIONNOTIFY";
	public static final String ACTION_SHORTCUT = "com.valvivia.xinhuoa.createShortcut";
	public static final String MAIN_ALARM = "mainalarmaction";
	public static final String TONGHUA_ACTION = "tonghuaaction";

}
