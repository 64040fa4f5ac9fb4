/*
 * Empty event handlers; subclasses override only the events they need.
 */
package com.garnebex;

//客户端回调
public class ClientWebsocketCallBack{
	public void onOpen(){}
	public void onMessage(String msg){}
	public void onError(int e, String msg){}
	public void onClose(int e, String msg){}
}
