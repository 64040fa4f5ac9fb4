/*
 * Converts between JSON text and flat string maps and parses the server's response envelope.
 * Parsed values are kept as strings, so nested objects and arrays come back as their JSON text.
 * strParse chains getJsonObject twice, once for the envelope and once for its data field, then
 * reports to the success or error CallBack.
 */
package com.zenlenix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * json处理
 * */
public final class Json {
	public static List<Map<String,String>> getJsonArray(String json,String[] keys){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// An empty input, or one whose first character is not "[", returns an empty list.
		if(Rock.isEmpt(json))  return list;
		String kdw =json.substring( 0,1);
		if(!kdw.equals("[")) return list;
		try{
			JSONArray ja=new JSONArray(json);
			for(int i=0;i<ja.length();i++){
				// An element that is not an object throws JSONException, and the loop ends there,
				// so only the maps already added are returned.
				JSONObject jo=ja.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Each key in keys is pre-filled with "" so callers can read it even when an
				// element lacks it; values found in the element overwrite these.
				for(String key:keys){
					map.put(key, "");
				}
				Iterator it = jo.keys();
				while( it.hasNext()){
	                String key = it.next().toString();
	                String va=jo.getString(key);
	                if(va=="null"){
	                	va="";
	                }
	                map.put(key, va);
	            }
				list.add(map);
			}
		}catch(JSONException e){
			
		}
		return list;
	}
	public static List<Map<String,String>> getJsonArray(String json){
		return getJsonArray(json,new String[]{});
	}
	public static Map<String,String> getJsonObject(String json){
		Map<String, String> map=new HashMap<String, String>();
		// isJson checks only the first and last characters, so malformed text still reaches the
		// parser, where the exception leaves an empty or partly filled map.
		if(!Json.isJson(json)) return map;
		try{
			JSONObject jo=new JSONObject(json);
			Iterator it = jo.keys();
			while( it.hasNext()){
                String key = it.next().toString();
                String va=jo.getString(key);
                if(va=="null"){
                	va="";
                }
                map.put(key, va);
            }
		}catch(JSONException e){
			
		}
		return map;
	}
	
	public static String getJsonString(Map<String,String> map){
		String str = "";
		int i=0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if(i>0) str += ",";
			// JSONObject.quote escapes quotes and control characters; an empty map returns ""
			// rather than "{}".
			str+=JSONObject.quote(entry.getKey()) + ":"+JSONObject.quote(entry.getValue());
			i=i+1;
		}
		if(!Rock.isEmpt(str)){
			str="{"+str+"}";
		}
		return str;
	}
	public static String getJsonParams(Map<String,String> map){
		String str = "";
		int i=0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if(i>0) str += "&";
			// Keys and values are joined as given, with no URL encoding, in the map's iteration
			// order.
			str+= entry.getKey() + "="+entry.getValue();
			i=i+1;
		}
		return str;
	}
	
	public static Boolean isJson(String str){
		Boolean isj=false;
		if(!Rock.isEmpt(str)){
			int leg=str.length();
	    	String one = str.substring(0,1);
	    	String to = str.substring(leg-1,leg);
	    	if(one.equals("{") && to.equals("}")){
	    		isj=true;
	    	}else if(one.equals("[") && to.equals("]")){
				isj=true;
			}
		}
    	return isj;
	}
	

	/**
	 *  处理访问网络接口返回json数据
	 * @param code 状态码
	 * @param data 返回数据
	 * @param callback 处理成功回调函数
	 * @param callbackError 处理错误回调函数
	 */
	public static void strParse(int code,String data,CallBack callback,CallBack callbackError){
		// 非200状态时原样返回数据作为错误信息
		String errstr=data;
		// For example, {"success":"true","data":"{\"id\":\"5\"}"} calls callback.backMap with a
		// map holding id=5, and no error is sent.
		if(code==AA.HTTPB_SUCCESS){
			Map<String, String> map=Json.getJsonObject(data);
			String flag=Rock.getMapString(map, "success");
			errstr="";
			if(flag.equals("true")){ // 返回data成功数据
				data=map.get("data");
				if(callback!=null) callback.backMap(Json.getJsonObject(data));
			}else if(flag.equals("false")){ // 错误结果，有data时回调data，否则返回msg错误信息
				String msg=map.get("msg");
				data=map.get("data");
                // With success "false" and a non-empty data field, only callbackError.backMap
                // runs; errstr stays "" and backstr is skipped.
                if(callbackError!=null && !Rock.isEmpt(data)){
					callbackError.backMap(Json.getJsonObject(data));
				}else{
					errstr=msg;
				}
			}else{ // 返回不能识别数据
				// A missing or unexpected success value, including an unparseable body, ends up
				// here.
				errstr="json解析错误";
                CLog.error(data ,"-berror");
			}
		}
		// For a non-200 code the raw response body is sent as the error text.
		if(!Rock.isEmpt(errstr)&& callbackError!=null ){
            callbackError.backstr(errstr);
		}
	}

}
