// Stand-in for the Baidu location SDK: takes fixes from Android's LocationManager (GPS when the
// option opens it, and network), hands one BDLocation to the listeners every scan span on the main
// thread, and names the place through Android's Geocoder when there is one.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {

    private static final String TAG = "LocationClient";
    /** A GPS fix is preferred to a network fix this much newer. */
    private static final long GPS_PREFERRED_MS = 10000;
    /** At most one Geocoder look-up in this time. */
    private static final long GEOCODE_SPAN_MS = 30000;
    private static final ExecutorService GEOCODER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** The next fix goes out at once (requestLocation before any fix, or a one-shot start). */
    private boolean pendingOnce;
    private Location last;
    private Address address;
    private long geocodedAt;
    private boolean geocoding;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            take(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    private final Runnable deliverNow = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /** Takes effect at the next start. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started)
            return;
        started = true;
        long span = Math.max(option.scanSpan, 1000);
        listen(LocationManager.NETWORK_PROVIDER, span);
        if (option.openGps)
            listen(LocationManager.GPS_PROVIDER, span);
        if (option.scanSpan >= 1000)
            handler.postDelayed(tick, option.scanSpan);
        else
            pendingOnce = true;
    }

    public void stop() {
        started = false;
        pendingOnce = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(deliverNow);
        try {
            manager.removeUpdates(fixes);
        } catch (RuntimeException e) {
            Log.w(TAG, "removeUpdates", e);
        }
    }

    /**
     * Hands out the newest fix soon (the last known one when the cache is allowed); with none yet,
     * the first fix that arrives; either waits for a Geocoder answer under way. Nothing while stopped.
     */
    public void requestLocation() {
        if (!started)
            return;
        if (last == null && !option.cacheDisabled) {
            last = lastKnown();
            if (last != null)
                geocode(last);
        }
        if (last != null && !geocoding)
            handler.post(deliverNow);
        else
            pendingOnce = true;
    }

    private void listen(String provider, long span) {
        try {
            if (manager.getAllProviders().contains(provider))
                manager.requestLocationUpdates(provider, span, 0, fixes, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No permission or no such provider: no fixes from it.
            Log.w(TAG, "requestLocationUpdates " + provider, e);
        }
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            } catch (RuntimeException e) {
                Log.w(TAG, "getLastKnownLocation " + provider, e);
            }
        }
        return best;
    }

    private static boolean isGps(Location l) {
        return LocationManager.GPS_PROVIDER.equals(l.getProvider());
    }

    private void take(Location location) {
        if (last != null && isGps(last) && !isGps(location)
                && location.getTime() - last.getTime() < GPS_PREFERRED_MS)
            return;
        last = location;
        geocode(location);
        if (pendingOnce && !geocoding) {
            pendingOnce = false;
            deliver();
        }
    }

    private boolean needsAddress() {
        return "all".equals(option.addrType) || option.needLocationDescribe;
    }

    /** Looks the place up off the main thread; the answer is kept on the main thread. */
    private void geocode(final Location l) {
        if (!needsAddress() || geocoding || !Geocoder.isPresent()
                || geocodedAt != 0 && SystemClock.elapsedRealtime() - geocodedAt < GEOCODE_SPAN_MS)
            return;
        geocoding = true;
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        GEOCODER.execute(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    List<Address> list = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                    if (list != null && !list.isEmpty())
                        found = list.get(0);
                } catch (Exception e) {
                    Log.w(TAG, "geocoder", e);
                }
                final Address result = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        geocoding = false;
                        geocodedAt = SystemClock.elapsedRealtime();
                        if (result != null)
                            address = result;
                        if (pendingOnce) {
                            pendingOnce = false;
                            deliver();
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing reaches the listeners while there is no fix, and locType is only ever GPS or
     * network. Baidu's SDK also calls the listener when locating fails, with an error code in
     * locType.
     */
    private void deliver() {
        if (last == null || listeners.isEmpty())
            return;
        BDLocation loc = new BDLocation();
        loc.locType = isGps(last) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Android's coordinates go out as they come. Baidu's SDK converts them to the type set
        // through setCoorType, such as bd09ll.
        loc.latitude = last.getLatitude();
        loc.longitude = last.getLongitude();
        loc.speed = last.getSpeed() * 3.6f;
        loc.radius = last.getAccuracy();
        loc.direction = last.getBearing();
        Bundle extras = last.getExtras();
        loc.satelliteNumber = extras == null ? 0 : extras.getInt("satellites", 0);
        if (address != null) {
            if ("all".equals(option.addrType)) {
                loc.city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                loc.street = address.getThoroughfare();
                loc.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
            if (option.needLocationDescribe && address.getFeatureName() != null)
                loc.locationDescribe = "在" + address.getFeatureName() + "附近";
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
            listener.onReceiveLocation(loc);
    }
}
