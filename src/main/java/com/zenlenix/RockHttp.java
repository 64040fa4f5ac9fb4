/*
 * Runs each HTTP request on a new thread and reports exactly one status code and one text body.
 * The three public entry points differ only in what they hand to request: a save path, an upload
 * file, and arg2, which picks the message form. request sets the timeouts and optionally writes a
 * multipart body. It then reads the reply into text or a file, maps exceptions to AA codes and
 * always disconnects. Finally it delivers the result to the handler and then the callback.
 */
package com.zenlenix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * 后台线程的http请求。结果通过handler（what，arg1=状态码，"result"=内容）
 * 和/或 callback.backhttp(状态码, what, 内容) 返回。
 * 失败时状态码为 AA.HTTPB_TIMEOUT / HTTPB_NOTWEN / HTTPB_BACKCODE / HTTPB_ERROR。
 */
public class RockHttp {

	// GET请求，params不为空时用"&"接在地址后
	public static void get(String url, final Handler handler, final int what, String params, final CallBack callback){
		// For example, url "api.php?m=x" with params "b=1" becomes "api.php?m=x&b=1"; an empty or
		// null params leaves the url unchanged.
		final String furl = Rock.isEmpt(params) ? url : url + "&" + params;
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(furl, null, null, handler, what, callback, 0);
			}
		}).start();
	}
	// 下载保存到savepath，成功返回保存路径
	public static void down(final String url, final String savepath, final Handler handler, final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No callback is passed, so download results reach only the handler.
				request(url, savepath, null, handler, what, null, 0);
			}
		}).start();
	}
	// 上传文件（multipart字段file），返回消息arg2=1
	public static void upload(final String url, final String filepath, final Handler handler, final int what, final CallBack callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(url, null, filepath, handler, what, callback, 1);
			}
		}).start();
	}

	private static void request(String url, String savepath, String upfile, Handler handler, int what, CallBack callback, int arg2){
		int code;
		String body;
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AA.HTTPG_CONNTIMEOUT);
			// Uploads use AA.HTTPG_UPLOADTIMEOUT in place of the normal read timeout.
			conn.setReadTimeout(upfile==null ? AA.HTTPG_SOTIMEOUT : AA.HTTPG_UPLOADTIMEOUT);
			// The body must be written before getResponseCode, which completes the request;
			// setDoOutput after that point throws.
			if(upfile!=null)writeFile(conn, upfile);
			int status = conn.getResponseCode();
			// Only 200 counts as success; any other status, including other 2xx codes, takes the
			// HTTPB_BACKCODE branch.
			if(status==HttpURLConnection.HTTP_OK){
				if(savepath!=null){
					saveFile(conn.getInputStream(), savepath);
					// For a download, the reported body is the save path, not the content.
					body = savepath;
				}else{
					body = readText(conn.getInputStream());
				}
				code = AA.HTTPB_SUCCESS;
			}else{
				body = readText(conn.getErrorStream());
				// An absent or empty error stream is replaced by text such as "HTTP 404 Not
				// Found".
				if(Rock.isEmpt(body))body = "HTTP "+status+" "+(conn.getResponseMessage()==null ? "" : conn.getResponseMessage());
				code = AA.HTTPB_BACKCODE;
			}
		}catch(SocketTimeoutException e){
			code = AA.HTTPB_TIMEOUT;
			body = "请求超时";
		}catch(UnknownHostException | ConnectException | NoRouteToHostException e){
			code = AA.HTTPB_NOTWEN;
			body = "无法连接网络";
		}catch(Exception e){
			code = AA.HTTPB_ERROR;
			// Some exceptions carry a null message; toString still gives at least the class name.
			body = e.getMessage()==null ? e.toString() : e.getMessage();
		}finally{
			if(conn!=null)conn.disconnect();
		}
		if(handler!=null){
			// When arg2 is 0, Rock.sendHandler sends the message. Otherwise the message is built
			// here so that arg2 (1 for uploads) reaches the receiver, with the body under
			// "result".
			if(arg2==0){
				Rock.sendHandler(handler, what, body, code);
			}else{
				Message msg = handler.obtainMessage(what, code, arg2);
				Bundle b = new Bundle();
				b.putString("result", body);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
		// The callback runs on this worker thread, not on the handler's thread.
		if(callback!=null)callback.backhttp(code, what, body);
	}
	// multipart/form-data 写入文件
	private static void writeFile(HttpURLConnection conn, String filepath) throws IOException {
		File file = new File(filepath);
		if(!file.isFile())throw new FileNotFoundException(filepath);
		String boundary = "----RockHttp"+System.currentTimeMillis();
		// Quotes are stripped so the name cannot close the quoted filename field early.
		String name = file.getName().replace("\"", "");
		byte[] head = ("--"+boundary+"\r\nContent-Disposition: form-data; name=\"file\"; filename=\""+name+"\"\r\n"
				+"Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--"+boundary+"--\r\n").getBytes(StandardCharsets.UTF_8);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
		// The declared length must match the bytes written exactly: head, file and tail.
		// Fixed-length streaming also sends the body without buffering it all in memory.
		conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
		try(OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)){
			out.write(head);
			copy(in, out);
			out.write(tail);
		}
	}
	private static void saveFile(InputStream in, String savepath) throws IOException {
		File dir = new File(savepath).getParentFile();
		// Missing parent directories are created so that FileOutputStream can open the target.
		if(dir!=null && !dir.exists())dir.mkdirs();
		// Naming the incoming stream in the try block makes sure the connection's stream is closed
		// as well.
		try(InputStream is = in; OutputStream out = new FileOutputStream(savepath)){
			copy(is, out);
		}
	}
	private static String readText(InputStream in) throws IOException {
		// getErrorStream can return null, which is treated as an empty body.
		if(in==null)return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try(InputStream is = in){
			copy(is, out);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while((len = in.read(buf))!=-1)out.write(buf, 0, len);
	}
}
