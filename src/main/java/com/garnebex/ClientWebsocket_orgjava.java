/*
 * Adapts the Java-WebSocket library's WebSocketClient to ClientWebsocket: the constructor builds
 * an anonymous client that forwards each library event to the current wmsg callback, and connect,
 * send, close and isOpen delegate to that client. Library errors reach onError with code 500, and
 * send failures with code 499.
 */
package com.garnebex;

import com.zenlenix.CLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

//官网：http://java-websocket.org/。ClientWebsocket
public class ClientWebsocket_orgjava extends ClientWebsocket{
	private WebSocketClient webSockets;
	public ClientWebsocket_orgjava(String url){
		super(url);
		URI uri = URI.create(url);
		webSockets = new WebSocketClient(uri) {
            @Override   
            public void onOpen(ServerHandshake handshake) {
            	wmsg.onOpen();
            }   
            @Override  
            public void onMessage(String message) {
            	// A callback exception is logged here instead of propagating into the library.
            	try{
            		wmsg.onMessage(message);
                }catch(Exception e){
                	CLog.debug("sendeorror："+e.getMessage());
                }
            }    
            @Override
            public void onClose(int code, String reason, boolean remote) {
            	wmsg.onClose(code,reason);
            }   
            @Override   
            public void onError(Exception ex) {
                wmsg.onError(500, ex.getMessage());
            }
        };
        // Sets the library's lost-connection check interval to 60 seconds.
        webSockets.setConnectionLostTimeout(60);
	}
	public void connect(){
		webSockets.connect();
	}
	public void close(){
		webSockets.close();
		// Nulling the client makes isOpen report false afterwards; XinhuService creates a fresh
		// instance for each new connection instead of reusing this one.
		webSockets= null;
	}
	@Override
	public Boolean send(String msg) {
		try{
			webSockets.send(msg); //发送数据
			return true;
		}catch(Exception e){
			// Reports the failure through the callback with code 499 and returns false, so a
			// caller can ignore the result and still hear about it.
			wmsg.onError(499, "senderror:"+e.getMessage());
		}
		return false;
	}
	@Override
	public Boolean isOpen() {
		return webSockets == null ? false : webSockets.isOpen();
	}
}
