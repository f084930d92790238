package cn.com.bravono.taxi.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One-off location requests (the profile form's city): requestLocation starts the client, the
 * first usable fix goes to the listener (on the main thread) and the client stops again.
 */
public class BDLocationServer implements BDLocationListener {

	public interface LocReceive {
		void onReceiveLocation(BDLocation location);
	}

	private static BDLocationServer instance;
	private final Context context;
	private final LocationClient client;
	private LocReceive listener;

	private BDLocationServer(Context context) {
		this.context = context;
		client = new LocationClient(context);
		client.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setAddrType("all");
		client.setLocOption(option);
	}

	public static synchronized BDLocationServer getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new BDLocationServer(app);
		}
		return instance;
	}

	public void setReceiveListenern(LocReceive listener) {
		this.listener = listener;
	}

	public void requestLocation() {
		if (!client.isStarted()) {
			client.start();
		}
		client.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		int type = location.getLocType();
		if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
				&& type != BDLocation.TypeOffLineLocation) {
			return;
		}
		client.stop();
		if (listener != null) {
			listener.onReceiveLocation(location);
		}
	}
}
