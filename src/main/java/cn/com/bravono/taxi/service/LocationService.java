/*
 * Collects position fixes from the Baidu location client and pushes them to the server over the
 * UDP channel held statically by MainService. The constructor sets the client to report about once
 * a second and registers onReceiveLocation as the callback; start begins reporting and stop ends
 * it. Each usable fix is saved to preferences, copied into the shared TaxiApp.self fields and
 * scaled to microdegree integers. At most once per 9 seconds a location packet is sent; the
 * current batch of queued track points is sent whenever it is non-empty; and fixes with positive
 * coordinates are broadcast and queued in Savedate.
 */
package cn.com.bravono.taxi.service;

import android.content.Context;
import android.content.Intent;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.Const;
import cn.com.bravono.taxi.common.MyLog;
import cn.com.bravono.taxi.common.SendMsgBean;
import cn.com.bravono.taxi.common.SocketUtil;
import cn.com.bravono.taxi.util.LocalPreference;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 采集地理位置信息
 *
 */
public class LocationService implements BDLocationListener {


    /**
     * Preference keys that saveLastLoc writes and getLastLoc reads; both values are stored as
     * decimal strings.
     */
    public static final String LASTLAT="medi_sj_lastlat";
    public static final String LASTLNG="meidi_sj_lastlng";

    /**
     * City ID passed to start and written into every location packet.
     */
    private int cityId;
    private MainService mainService;

    private String cityName;

    LocationClient locationClient;
    private int udpid = 1;
    /**
     * Time in ms of the last location packet sent; starting at 0 lets the first usable fix send at
     * once.
     */
    private long preSysTime = 0;

    private int SPACE_TIME = 5000;

    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Queue of track points that sendGuiJi reads batches from; other classes reach it through
     * getSavedate.
     */
    private Savedate savedate;




    /**
     * The listener is registered here, but no fixes arrive until start is called.
     */
    public LocationService(MainService mainService) {
        this.mainService = mainService;
        savedate=new Savedate();
        locationClient = new LocationClient(mainService);
        locationClient.registerLocationListener(this); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开gps
        option.setCoorType("bd09ll");     //设置坐标类型
        // Interval in ms between location callbacks, which paces both the packet throttle and the
        // track queue.
        option.setScanSpan(1000);
        option.disableCache(false);
        //高精度加上固定位置获取地址信息
        option.setAddrType("all");
        option.setIsNeedLocationDescribe(true);// 可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        locationClient.setLocOption(option);

    }
    /**
     * The city ID is stored before the client starts, so the first packet already carries it;
     * requestLocation asks for a fix right away.
     */
    public void start(int cityId) {
        this.cityId = cityId;
        locationClient.start();
        locationClient.requestLocation();
    }
    /**
     * A null location is ignored. String concatenation stores, for example, 39.915 as "39.915".
     */
    private void saveLastLoc(BDLocation loc){
        if(loc!=null){
        LocalPreference.getInstance(mainService).setString(LASTLAT, loc.getLatitude()+"");
        LocalPreference.getInstance(mainService).setString(LASTLNG, loc.getLongitude()+"");
           }
    }

    /**
     * Returns null when either key is missing or cannot be parsed: parseDouble throws, the
     * exception is printed and ll stays null, so callers must check for null.
     */
    public static LatLng getLastLoc(Context context){
        String lat = LocalPreference.getInstance(context).getString(LASTLAT, "");
        String lng = LocalPreference.getInstance(context).getString(LASTLNG, "");
        LatLng ll =null;
        try{
            ll= new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        }catch(Exception e){
            e.printStackTrace();
        }
        return ll;
    }
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only GPS, network and offline fixes are handled. Any other result restarts the client if
        // it has stopped, or otherwise asks for a new fix.
        if(location.getLocType()==BDLocation.TypeGpsLocation || location.getLocType()==BDLocation.TypeNetWorkLocation || location.getLocType()==BDLocation.TypeOffLineLocation)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            MyLog.v("", "latitude:"+location.getLatitude()+";longtitude:"+location.getLongitude()+"-----"+sdf.format(new Date()));

            saveLastLoc(location);

            try {
                // Degrees are scaled to microdegrees and truncated toward zero, e.g. 31.2304167
                // becomes 31230416. The packets, the broadcast and the queued point all use these
                // ints.
                int lat = ((int) (location.getLatitude() * 1e6));
                int lng = ((int) (location.getLongitude() * 1e6));
                long sysTime = Calendar.getInstance().getTimeInMillis();
                TaxiApp.self.lat=lat;
                TaxiApp.self.lng=lng;
                TaxiApp.self.cityName=location.getCity();
                TaxiApp.self.jiedao=location.getStreet();
                TaxiApp.self.biaozhi=location.getLocationDescribe();
                // When the address is null or contains the text "null", the previous
                // TaxiApp.self.adress is kept.
                if(location.getAddrStr()!=null && !location.getAddrStr().contains("null")){
                TaxiApp.self.adress=location.getAddrStr();}

                // With fixes arriving about every second, this sends roughly one packet every 9 to
                // 10 s. preSysTime is set before the packet is built, so a failed write still
                // waits a full interval.
                if (sysTime - preSysTime >= 9000) {
                    preSysTime = sysTime;

                    // Fields are written in this order: longitude, latitude, the constant 0xFF,
                    // app state, city ID, driver state, speed×1000 (12.5 gives 12500), source flag
                    // (1 for GPS, 2 otherwise), radius×1000 and direction×1000.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    bout.write(SocketUtil.toHH(lng));
                    bout.write(SocketUtil.toHH(lat));
                    bout.write(SocketUtil.toHH(0xFF));
                    bout.write(SocketUtil.toHH(TaxiState.state));
                    bout.write(SocketUtil.toHH(cityId));
                    bout.write(SocketUtil.toHH(TaxiState.Driver.state));
                    bout.write(SocketUtil.toHH((int) (location.getSpeed() * 1000)));
                    bout.write(SocketUtil.toHH(location.getLocType() == BDLocation.TypeGpsLocation ? 1 : 2));
                    bout.write(SocketUtil.toHH((int) (location.getRadius() * 1000)));
                    bout.write(SocketUtil.toHH((int) (location.getDirection() * 1000)));
                    MainService.udpChannelService.sendMessage(new SendMsgBean(Const.UDP_LOCATION_UP, bout.toByteArray()));
                }

                // Runs before the current point is queued below, so this fix can only appear in a
                // later batch.
                sendGuiJi();

                if (lat > 0 && lng > 0) {// 如果不开启定位，有可能为0
                    Intent intent = new Intent("cn.com.bravono.magi.system.location");
                    intent.putExtra("time", sysTime);
                    intent.putExtra("type", location.getLocType());
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longitude", lng);
                    intent.putExtra("radius", location.getRadius());
                    intent.putExtra("direction", location.getDerect());
                    intent.putExtra("speed", location.getSpeed());
                    intent.putExtra("satellite", location.getSatelliteNumber());
                    // Only receivers that hold the named permission get this broadcast.
                    mainService.sendBroadcast(intent, "cn.com.bravono.taxi.permission.book");


                    // The queued point uses the same scaled values as the location packet. Its
                    // time comes from a separate clock reading, not from sysTime.
                    dateBean d =new dateBean();
                    d.setLatitude(lat);
                    d.setLongitude(lng);
                    d.setSpeed((int) (location.getSpeed() * 1000));
                    d.setLocation_type(location.getLocType() == BDLocation.TypeGpsLocation ? 1 : 2);
                    d.setRadius((int) (location.getRadius() * 1000));
                    d.setDirection((int) (location.getDirection() * 1000));
                    d.setNewtime(System.currentTimeMillis());

                    savedate.addList(d);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }else{
            if (!locationClient.isStarted()) {
                locationClient.start();
            } else {
                locationClient.requestLocation();
            }
        }

    }


    /**
     * Sends the batch that Savedate currently holds (up to 20 points). The batch ID is written
     * first, then seven fields per point. Nothing is sent while no points are queued.
     */
    private void sendGuiJi(){
        List<dateBean> beans=savedate.getNear20();
        if(beans.size()>0){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(SocketUtil.toHH(savedate.getCurrentUpID()));
            for(int i=0;i<beans.size();i++){
                bout.write(SocketUtil.toHH(beans.get(i).getLongitude()));
                bout.write(SocketUtil.toHH(beans.get(i).getLatitude()));
                bout.write(SocketUtil.toHH(beans.get(i).getSpeed()));
                bout.write(SocketUtil.toHH(beans.get(i).getLocation_type()));
                bout.write(SocketUtil.toHH(beans.get(i).getRadius()));
                bout.write(SocketUtil.toHH(beans.get(i).getDirection()));
                bout.write(SocketUtil.toHH(beans.get(i).getNewtime()));
            }
            MainService.udpChannelService.sendMessage(new SendMsgBean(Const.UDP_TAXI_TRACK_UP,bout.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
       }

    }

    /**
     * Does nothing if the client is null; it is only assigned in the constructor.
     */
    public void stop() {
        if (locationClient != null)
            locationClient.stop();
    }


    public Savedate getSavedate() {
        return savedate;
    }



}
