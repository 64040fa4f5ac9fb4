/*
 * Requests one location fix and reports it with a reverse-geocoded address. start prefers GPS and
 * registers a listener on the main looper. The first fix removes that listener through stop.
 * backLocation then builds a string map on a worker thread, where the blocking Geocoder lookup
 * runs, and posts the map back to the main thread for the callback. manager and listener are the
 * state stop checks, so a second start first cancels any pending request.
 */
package com.zenlenix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 单次定位：GPS优先，未开启时用网络定位；结果 callback.backMap
 * （latitude, longitude, accuracy, provider, address）
 */
public class QQLocation {

	private final Context mContext;
	private final CallBack callback;
	private LocationManager manager;
	private LocationListener listener;

	public QQLocation(Context context, CallBack call){
		mContext = context;
		callback = call;
	}
	// 开始定位
	public void start(){
		// Cancels an earlier pending request so that two listeners are never registered at once.
		stop();
		manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String provider = LocationManager.GPS_PROVIDER;
		// Network is used only when GPS is off and network is on; if both are off, GPS stays
		// chosen.
		if(!manager.isProviderEnabled(provider) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			provider = LocationManager.NETWORK_PROVIDER;
		}
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Removing the listener on the first fix is what makes this a single-shot request.
				stop(); // 只要一次
				backLocation(location);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
		};
		try{
			manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		}catch(SecurityException | IllegalArgumentException e){
			CLog.error("location: "+e.getMessage());
			// With the listener cleared, stop has nothing to remove when the request was refused,
			// for example for missing location permission.
			listener = null;
		}
	}
	// 停止定位
	public void stop(){
		if(manager!=null && listener!=null)manager.removeUpdates(listener);
		listener = null;
	}
	// 后台取地址，主线程回调
	private void backLocation(final Location loc){
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String,String> map = new HashMap<String,String>();
				map.put("latitude", String.valueOf(loc.getLatitude()));
				map.put("longitude", String.valueOf(loc.getLongitude()));
				map.put("accuracy", String.valueOf(loc.getAccuracy()));
				map.put("provider", loc.getProvider()==null ? "" : loc.getProvider());
				// Geocoding can block on network I/O, which is why the whole map is built off the
				// main thread.
				map.put("address", getAddress(loc));
				main.post(new Runnable() {
					@Override
					public void run() {
						if(callback!=null)callback.backMap(map);
					}
				});
			}
		}).start();
	}
	private String getAddress(Location loc){
		// A missing geocoder, an empty result or any exception yields "", so the map always has an
		// address key.
		if(!Geocoder.isPresent())return "";
		try{
			List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if(list==null || list.isEmpty())return "";
			String line = list.get(0).getAddressLine(0);
			return line==null ? "" : line;
		}catch(Exception e){
			return "";
		}
	}
}
