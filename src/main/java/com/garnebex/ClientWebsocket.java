/*
 * Base WebSocket client whose create factory returns the Java-WebSocket subclass; its own connect,
 * send, close and isOpen do nothing or return false, so the subclass supplies the transport.
 * Callers set ids with setRecidAndmyid, and sendBeat builds a heartbeat JSON from them and sends
 * it.
 */
package com.garnebex;

/*
	安卓用的是WebSocketClient
 */
public class ClientWebsocket {
	public static ClientWebsocket create(String url) {
		return new ClientWebsocket_orgjava(url);
	}
	/**
	 * Starts as an empty callback so events have a target until setClientWebsocketCallBack
	 * replaces it.
	 */
	protected ClientWebsocketCallBack wmsg = null;
	protected String recid="",adminid="";
	public ClientWebsocket(String url){
		this.wmsg = new ClientWebsocketCallBack();
	}
	public void		setClientWebsocketCallBack(ClientWebsocketCallBack wmsg) 	{ this.wmsg = wmsg;	};
	public void		connect() 		{ return;}	
	public Boolean	send(String msg)	{ return false;}
	public void		close() 		{ return;}
	public Boolean	isOpen()	 	{ return false;}
	
	//发送心跳检测包
	public Boolean sendBeat(){
		String sconts = "{\"from\":\"" + recid+ "\"";
		sconts +=",\"type\":\"rocksystembeat\"";
		sconts +=",\"atype\":\"sends\", \"receid\":\""+adminid+"\"}";
		return send(sconts);
	}
	public void setRecidAndmyid(String rid, String mid){
		recid  = rid;
		adminid= mid;
	}
}
