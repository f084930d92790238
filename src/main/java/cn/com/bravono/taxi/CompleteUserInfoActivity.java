/*
 * Collects a driver's profile and documents and submits them. These are the avatar, city, company,
 * name, plate, colour, car level and model, and four or five document photos. Values saved in the
 * session preload the form, and the two tabs (1 taxi, 2 private car) switch which photos and
 * fields apply. Submitting runs a chain of steps: validate, compress and upload the avatar,
 * compress and upload the document photos, then send the profile by TCP. Each step starts only
 * from the previous step's success callback. On success the values are written back to the session
 * and the screen finishes.
 */
package cn.com.bravono.taxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bravono.taxi.adapter.CompleteUserInfoImgAdapter;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.CarCxBean;
import cn.com.bravono.taxi.bean.CompanyBean;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.dialog.ListSelectDialog;
import cn.com.bravono.taxi.dialog.MyDialog;
import cn.com.bravono.taxi.order.activity.CityActivity;
import cn.com.bravono.taxi.order.activity.CompanySelectActivity;
import cn.com.bravono.taxi.service.MainService;
import cn.com.bravono.taxi.util.BDLocationServer;
import cn.com.bravono.taxi.util.FileUploadUtils;
import cn.com.bravono.taxi.util.ImageDeal;
import cn.com.bravono.taxi.util.MutilFileUPload;
import cn.com.bravono.taxi.util.SysDeug;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.UiTool;
import cn.com.bravono.taxi.util.XGsonUtil;
import cn.com.bravono.taxi.util.XTCPUtil;
import cn.com.bravono.taxi.widget.CommonDialog;

import com.baidu.location.BDLocation;
import com.xc.lib.dialog.ActionSheet;
import com.xc.lib.imageloader.ImageLoader;
import com.xc.lib.layout.LayoutUtils;
import com.xc.lib.utils.ImageSelect;
import com.xc.lib.utils.Utils;
import com.xc.lib.xutils.exception.HttpException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.chexingwang.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 *
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionSheet.OnitemclickListener, ListSelectDialog.SelectListener,
        BDLocationServer.LocReceive {

    /**
     * Photo counts per tab: the taxi tab needs one more document photo than the private car tab.
     */
    public static final int NUMBER_CHUZU = 5;          //出租车照片数量
    public static final int NUMBER_ZHUANCHE = 4;          //专车
    /**
     * Distinct request codes, so onActivityResult can tell which picker, camera, crop or company
     * screen returned.
     */
    public static final int REQUEST_TAKE_PHOTO = 11;
    public static final int REQUEST_SELECT_PHOTO = 10;
    public static final int REQUEST_SELECT_PHOTO_HEAD = 12;
    public static final int REQUEST_TAKE_PHOTO_HEAD = 13;
    public static final int PHOTO_CROP = 14;//裁剪头像后
    public static final int REQUEST_SELECT_COMPANY = 19;


    /**
     * Gets the city chosen on the city screen, which is sent as a broadcast rather than an
     * activity result.
     */
    private CitySelectCompleteReceiver receiver;
    private View chuzhuche, zhuanche;
    private ImageLoader loader;
    private ImageView head;
    private ActionSheet actionsheet;
    private CompleteUserInfoImgAdapter adapter;

    /**
     * headPath is the local avatar file or the stored avatar value; headPath_url is filled only
     * after the avatar upload succeeds and is what submit sends.
     */
    private String headPath,
            headPath_url;                // 头像图片
    /**
     * Document photos in PIC_TAGS order; after upload they are replaced by the uploaded values
     * that submit reads by index.
     */
    private List<String> zhengjian_pics;
    private ListSelectDialog dialog;
    private TextView alertView, selectCity, selectCompany, carColor;
    //车牌号
    private TextView taxiNumber;
    //车级别
    private TextView taxiLv;
    //车型
    private TextView carType;
    //司机姓名
    private TextView taxiName;
    //车型行
    private View carTypeLayout;
    private View taxiLvLayout;

    private ImageSelect select;
    private GridView gridview;

    /**
     * outFile is recreated for every photo pick and serves as the camera output and the crop
     * destination; rootFile is the photo directory made in onCreate.
     */
    private File outFile;
    private File rootFile;

    /**
     * Prompt shown above the photo grid, chosen by setTab from the current tab.
     */
    private String ALERT_MSG_CZ = "请上传:身份证照片、手持身份证照片、驾驶证照片、运营证照片、行驶证照片";
    private String ALERT_MSG_ZC = "请上传:身份证照片、手持身份证照片、驾驶证照片、行驶证照片";

    /**
     * Grid position of the photo being replaced, set on grid click and used when the picked image
     * comes back.
     */
    private int pic_type = 0;
    private int what = 1;// 1出租车 2专车
    /**
     * Tab implied by the stored car level at start-up; switching back to it restores the saved
     * values instead of clearing the form.
     */
    private int initWhat = 1;

    /**
     * 出租车照片标签
     */
    public String[] PIC_TAGS = {"身份证", "手持身份证", "驾驶证", "行驶证", "运营证"};
    /**
     * 车牌号正则
     */
    private String car_regx =
            "^[\\u4E00-\\u9FA5][a-zA-Z][\\da-zA-Z]{5}$";
    /**
     * Car level: 1 is taxi, 2 to 4 are the private car levels shown in the level dialog.
     */
    private int carLv = 1;
    /**
     * 车型
     */
    private int carTypeName = 0;
    /**
     * Matches one CJK character, one ASCII letter and five letters or digits, so exactly seven
     * characters; eight characters or a digit in second place fail.
     */
    Pattern CARNUMBERPATTERN = Pattern.compile(car_regx);


    /**
     * 1 when the avatar opened the action sheet, 2 when a grid photo did; decides which request
     * codes are used.
     */
    public int itag = 0;

    /**
     * Shows the message as a toast on the looper of the thread that built the activity, so upload
     * callbacks can report errors through showMsg.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                ToastUtil.show(CompleteUserInfoActivity.this, msg.obj.toString());
            }
        }
        ;
    };
    private List<CarCxBean> cxList = null;

    private SessionAdapter sesson;
    private CompanyBean company;
    /**
     * "0" stands for no city chosen; setLocValue falls back to it when no city name is stored.
     */
    private String cityId = "0";

    private String cityName = "";
    /**
     * City name from the last location fix, handed to the city screen.
     */
    private String dingweiname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_userinfo);
        loader = new ImageLoader(TaxiApp.getMSdcarDownloadDir() + "cache");
        rootFile = new File(TaxiApp.getmPhotoDir());
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // One list dialog serves both the level picker (flag 1) and the model picker (flag 2);
        // results arrive in onSure.
        dialog = ListSelectDialog.newInstance(self);
        dialog.setSelectListener(this);
        initViews();
        // The city receiver and location listener are registered here and released in onDestroy.
        register();
        // The listener must be set before the request so the first fix reaches onReceiveLocation.
        BDLocationServer.getInstance(self).setReceiveListenern(this);
        BDLocationServer.getInstance(self).requestLocation();
    }

    /**
     * Binds views and listeners, then fills the form from the session. setLocValue must run before
     * the session reads below because it creates the session adapter.
     */
    private void initViews() {
        chuzhuche = findViewById(R.id.register_chuzuche);
        zhuanche = findViewById(R.id.register_zhuanche);
        head = (ImageView) findViewById(R.id.imagehead);
        chuzhuche.setOnClickListener(this);
        zhuanche.setOnClickListener(this);
        taxiName = (TextView) findViewById(R.id.taxi_name);
        UiTool.addFilter(taxiName, UiTool.tempFilter);
        taxiNumber = (TextView) findViewById(R.id.car_number);
        taxiLv = (TextView) findViewById(R.id.car_lv);
        taxiLvLayout = findViewById(R.id.car_lv_layout);

        alertView = (TextView) findViewById(R.id.alertMsg);
        carType = (TextView) findViewById(R.id.car_type);
        carTypeLayout = findViewById(R.id.car_type_layout);
        selectCity = (TextView) findViewById(R.id.city_select);
        selectCompany = (TextView) findViewById(R.id.info_company);
        carColor = (TextView) findViewById(R.id.car_color);
        selectCity.setOnClickListener(this);
        selectCompany.setOnClickListener(this);
        carColor.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.guize).setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.noscollGridview);
        adapter = new CompleteUserInfoImgAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        actionsheet = new ActionSheet(this, R.style.ActionSheet, 0);
        actionsheet.setData(new String[]{"从相册中选择", "拍照"}, "取消");
        actionsheet.setOnItemclickListener(this);
        taxiLvLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        head.setOnClickListener(this);
        // true makes setLocValue also pick the starting tab and record initWhat.
        setLocValue(true);
        headPath = sesson.get("_AVATAR");


        // Stored photos are one comma-joined string; for example "a,b,c,d" becomes a four-item
        // list for the grid.
        String pics = sesson.get("_zjz");
        if (!TextUtils.isEmpty(pics)) {
            zhengjian_pics = new ArrayList<>();
            zhengjian_pics.addAll(Arrays.asList(pics.split(",")));
            adapter.setDatas(zhengjian_pics);
            adapter.notifyDataSetChanged();
        }

        if (!TextUtils.isEmpty(headPath)) {
            loader.displayImage(headPath, head, R.drawable.upload_head_default);
        }
    }

    /**
     * Refills the form from the session when the user returns to the start-up tab. It differs from
     * the setup in initViews only in passing false, so the tab and initWhat are left alone.
     */
    private void resaveDb() {
        setLocValue(false);
        headPath = sesson.get("_AVATAR");

        String pics = sesson.get("_zjz");
        if (!TextUtils.isEmpty(pics)) {
            zhengjian_pics = new ArrayList<>();
            zhengjian_pics.addAll(Arrays.asList(pics.split(",")));
            adapter.setDatas(zhengjian_pics);
            adapter.notifyDataSetChanged();
        }

        if (!TextUtils.isEmpty(headPath)) {
            loader.displayImage(headPath, head, R.drawable.upload_head_default);
        }
    }

    /**
     * Copies stored profile values into the views. A company is kept only when both its name and
     * id are stored. A missing or non-numeric level counts as taxi (1); a level above 1 selects
     * the private car tab and fetches that level's models without overwriting the stored model
     * name. When init is false the tab is left as it is.
     */
    private void setLocValue(boolean init) {
        if (sesson == null)
            sesson = new SessionAdapter(this);
        String cjb = sesson.get("_cjb");
        String carNumber = sesson.get("_TAXI_NUMBER");
        String driverName = sesson.get("_TAXI_NAME");
        String car_color = sesson.get("_CAR_COLOR");
        String companyName = sesson.get("_TAXI_COMPANY");
        String companyId = sesson.get("_TAXI_COMPANYID");

        cityId = sesson.get("_CITY_ID");
        cityName = sesson.get("_CITY_NAME");

        if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(companyId)) {
            company = new CompanyBean();
            company.setId(companyId);
            company.setName(companyName);
            selectCompany.setText(companyName);
        }

        if (!TextUtils.isEmpty(car_color)) {
            carColor.setText(car_color);
        }

        if (!TextUtils.isEmpty(cityName)) {
            selectCity.setText(cityName);
        } else {
            cityId = "0";
        }
        String _cCx = sesson.get("_cxmc");
        // Default when the stored level is missing or does not parse: Integer.parseInt throws and
        // the catch keeps 1.
        int carType = 1;
        try {
            carType = Integer.parseInt(cjb);
        } catch (Exception e) {
        }
        taxiName.setText(getValue(driverName));
        // An empty stored plate gets a two-character default prefix so the user only types the
        // rest.
        if (TextUtils.isEmpty(carNumber)) {
            taxiNumber.setText("晋E");
        } else {
            taxiNumber.setText(getValue(carNumber));
        }
        carLv = carType;
        taxiLv.setText(getCarNameForInt(carLv));
        if (_cCx != null)
            this.carType.setText(_cCx);

        // For example a stored level of 3 gives initWhat 2, the private car tab and a model fetch
        // for level 3.
        if (carType > 1) {
            if (init) {
                initWhat = 2;
                setTab(2, false);
            }
            try {
                getCarCx(carLv, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (init) {
                initWhat = 1;
                setTab(1, false);
            }
        }
    }

    /**
     * Clears the form when the user switches to the tab that differs from the stored data: level
     * back to 1, text fields blanked, plate set to a default prefix and all grid photos removed.
     */
    private void resave() {
        carLv = 1;
        taxiLv.setText("");
        carType.setText("");
        taxiName.setText("");
        taxiNumber.setText("粤B");
        selectCompany.setText("");
        carColor.setText("");
        adapter.clear();
        adapter.notifyDataSetChanged();
        if (zhengjian_pics != null) {
            zhengjian_pics.clear();
        }
    }

    /**
     * Maps a car level to the name shown in the level field; any value outside 1 to 4 gives an
     * empty string.
     */
    private String getCarNameForInt(int car) {
        String result = "";
        switch (car) {
            case 1:
                result = "出租车";
                break;
            case 2:
                result = "舒适车";
                break;
            case 3:
                result = "商务车";
                break;
            case 4:
                result = "豪华车";
                break;
        }
        return result;
    }

    /**
     * Turns null or empty into "" so TextView never receives null from the session.
     */
    private String getValue(String value) {
        return (TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * 1 出租车，2 专车
     *
     * @param what
     */
    private void setTab(int what, boolean isChange) {
        // Called with isChange true only when onClick moves to the other tab, so a tap on the
        // current tab does not reset the form.
        this.what = what;
        alertView.setText(what == 1 ? ALERT_MSG_CZ : ALERT_MSG_ZC);
        adapter.setTag(what);
        adapter.notifyDataSetChanged();
        onChange(what, isChange);
        tabChange(what);
    }

    /**
     * Applies the tab's layout. Taxi hides the level and model rows and resets the level to 1.
     * Private car shows those rows and drops a fifth photo, since that tab needs only four. When
     * the tab really changed, the form is restored from the session if this is the start-up tab
     * and cleared otherwise.
     */
    private void onChange(int what, boolean isChange) {

        if (what == 1) {
            taxiLvLayout.setVisibility(View.GONE);
            carTypeLayout.setVisibility(View.GONE);
            carLv = 1;
            carType.setText("");
            taxiLv.setText("");
        } else if (what == 2) {
            taxiLvLayout.setVisibility(View.VISIBLE);
            carTypeLayout.setVisibility(View.VISIBLE);
            // 如果只有5，则干掉
            if (adapter.getRealCount() == 5) {
                adapter.removeLast();
                adapter.notifyDataSetChanged();
            }
        }
        // Example: stored level 3 makes initWhat 2. Moving to taxi clears the form, and moving
        // back to private car reloads the stored values.
        if (isChange) {
            if (initWhat == what) {
                resaveDb();
            } else {
                resave();
            }
        }
    }

    /**
     * Highlights the selected tab by swapping the two background drawables; other values of what
     * leave them unchanged.
     */
    private void tabChange(int what) {
        if (what == 1) {
            chuzhuche.setBackgroundResource(R.drawable.register_left_huang_shap);
            zhuanche.setBackgroundResource(R.drawable.register_right_gray_shap);
        } else if (what == 2) {
            chuzhuche.setBackgroundResource(R.drawable.register_left_gray_shap);
            zhuanche.setBackgroundResource(R.drawable.register_right_huang_shap);
        }
    }

    private boolean checkCarNo(String number) {
        return CARNUMBERPATTERN.matcher(number).matches();
    }

    /**
     * Checks fields in a fixed order and toasts only the first failure, returning false; the plate
     * must match CARNUMBERPATTERN, not just be non-empty.
     */
    private boolean checkValue() {
        boolean valid = false;
        if (TextUtils.isEmpty(headPath)) {
            ToastUtil.show(self, "请选择头像");
        } else if (TextUtils.isEmpty(selectCity.getText().toString().trim())) {
            ToastUtil.show(self, "请选择城市");
        } else if (TextUtils.isEmpty(selectCompany.getText().toString().trim())) {
            ToastUtil.show(self, "请选择公司");
        } else if (TextUtils.isEmpty(taxiName.getText().toString().trim())) {
            ToastUtil.show(self, "请填写司机姓名");
        } else if (!checkCarNo(taxiNumber.getText().toString().trim())) {
            ToastUtil.show(self, "请填写正确的车牌号");
        } else if (TextUtils.isEmpty(carColor.getText().toString().trim())) {
            ToastUtil.show(self, "请填写车身颜色");
        } else if (!TextUtils.isEmpty(adapter.checkPic())) {
            ToastUtil.show(self, "请添加" + adapter.checkPic() + "照片");
        } else {
            // Level and model are required only on the private car tab, and only after every
            // shared check has passed.
            if (what == 2) {
                if (TextUtils.isEmpty(taxiLv.getText().toString().trim())) {
                    ToastUtil.show(self, "请选择车级别");
                } else if (TextUtils.isEmpty(carType.getText().toString().trim())) {
                    ToastUtil.show(self, "请选择车型");
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Builds the profile request and sends it by TCP. Preconditions set by the upload chain:
     * company is non-null, headPath_url holds the uploaded avatar and zhengjian_pics has at least
     * four entries, or five for a taxi. The plate is upper-cased before sending.
     */
    private void submit() throws JSONException {
        final String carNumber = taxiNumber.getText().toString().trim().toUpperCase();
        final String name = taxiName.getText().toString().trim();
        int taxiLv = carLv;

        final String cCx = carType.getText().toString();

        String color = carColor.getText().toString();
        JSONObject jo = new JSONObject();
        jo.put("action", "userAction");
        jo.put("method", "perfectInformation");
        jo.put("id", TaxiState.Driver.id);
        //城市
        jo.put("cityId", cityId);
        jo.put("cityName", cityName);

        //公司
        jo.put("taxiCompany", company.getName());
        jo.put("companyId", company.getId());
        jo.put("taxiNumber", carNumber);
        jo.put("driverName", name);
        jo.put("carColor", color);
        jo.put("cjb", taxiLv);//车级别
        // The same level value is sent under both keys.
        jo.put("sjlx", taxiLv);
        jo.put("sfzzp", zhengjian_pics.get(0));//身份证图片
        jo.put("scsfzzp", zhengjian_pics.get(1));//手持身份证
        jo.put("jszzp", zhengjian_pics.get(2));//驾驶证证件照
        jo.put("xxzzp", zhengjian_pics.get(3));//行驶证照片
        // A private car sends its model and an empty fifth document; a taxi sends no model and the
        // fifth photo, so a taxi list shorter than five throws here.
        if (taxiLv > 1) {
            jo.put("cxmc", cCx);
            jo.put("yyzzp", "");//营运证
        } else {
            jo.put("cxmc", "");
            jo.put("yyzzp", zhengjian_pics.get(4));//营运证需要
        }
        jo.put("avatarImage", headPath_url);
        SysDeug.logD("完善信息 req : " + jo.toString());

        XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {

            @Override
            public void error(Throwable e, int errorcode) {
                super.error(e, errorcode);
                ToastUtil.show(self, "网络不稳定，提交失败");
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoadingDialog();
            }

            @Override
            public void onSuc(String result) {
                SysDeug.logD(" 完成个人信息 -> " + result);
                // Defaults to -1 so a response that cannot be parsed, or lacks "error", counts as
                // failure. cityId is read last, so a missing "cityId" keeps the old value without
                // losing the error code.
                int error = -1;
                try {
                    JSONObject jo = new JSONObject(result);
                    error = jo.getInt("error");
                    jo.getString("errormsg");
                    cityId = jo.getString("cityId");
                } catch (Exception e) {
                }
                // On success the submitted values are saved to the session before the home screen
                // and service start, so both can read the new profile.
                if (error == 0) {
                    ToastUtil.show(self, "提交成功");
                    setValue(name, carNumber, carLv + "", headPath_url,
                            getPics(zhengjian_pics), taxiLv + "", cCx, cityId, cityName);
                    if (DriverHomePageActivity.self == null) {//主页未打开时启动主页
                        startActivity(new Intent(self, DriverHomePageActivity.class));
                    }
                    // As after a login: the service makes the driver known to the server.
                    startService(new Intent(self, MainService.class).putExtra("id", TaxiState.Driver.id)
                            .putExtra("cityId", TaxiState.Driver.cityId));
                    // Closes this screen only on success; on failure it stays open with the
                    // entered values.
                    finish();
                } else {
                    ToastUtil.show(self, "注册失败");
                }
            }
        });
    }

    /**
     * Joins the list with commas, the format initViews splits again; for example ["a","b","c"]
     * gives "a,b,c", and null or an empty list gives "".
     */
    private String getPics(List<String> list) {
        String result = "";
        if (list == null) {

        } else {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    result += "," + list.get(i);
                } else {
                    result = list.get(i);
                }
            }
        }
        return result;
    }

    /**
     * 提交成功后保存用户信息
     */
    private void setValue(String driverName, String carNumber, String sjlx,
                          String headImage, String pics, String cjb, String cCx, String cityId, String cityName) {
        // Writes the submitted profile to the session under the same keys setLocValue reads, so
        // the next visit preloads it.
        sesson.set("_TAXI_NAME", driverName);
        sesson.set("_TAXI_NUMBER", carNumber);
        sesson.set("_AVATAR", headImage);

        sesson.set("_CITY_ID", cityId);
        sesson.set("_CITY_NAME", cityName);

        sesson.set("_TAXI_COMPANY", company.getName());
        sesson.set("_TAXI_COMPANYID", company.getId());

        sesson.set("_CAR_COLOR", carColor.getText().toString().trim());
        sesson.set("_sjlx", sjlx);


        sesson.set("_cjb", cjb);

        sesson.set("_cxmc", cCx);

        sesson.set("_zjz", pics);
        // If cityId is not numeric, parseInt throws before cityName and carType are set, so all
        // three driver state fields keep their old values.
        try {
            TaxiState.Driver.cityId = Integer.parseInt(cityId);
            TaxiState.Driver.cityName = cityName;
            TaxiState.Driver.carType = Integer.parseInt(cjb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and the location listener are unregistered before the base class is
        // destroyed. The session is then closed and cleared.
        unRegister();
        BDLocationServer.getInstance(self).setReceiveListenern(null);
        super.onDestroy();
        if (sesson != null)
            sesson.close();
        sesson = null;
    }

    /**
     * A company can be chosen only after a city, because the company screen gets the current
     * cityId and cityName; its result returns under REQUEST_SELECT_COMPANY.
     */
    private void selectCompany() {
        if (TextUtils.isEmpty(selectCity.getText().toString().trim())) {
            ToastUtil.show(self, "请先选择城市");
        } else {
            Intent intent = new Intent(this, CompanySelectActivity.class);
            intent.putExtra("cityId", cityId);
            intent.putExtra("cityName", cityName);
            startActivityForResult(intent, REQUEST_SELECT_COMPANY);
        }
    }

    /**
     * Routes all clicks on this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagehead:
                // Marks the action sheet as opened for the avatar, so onItemClick uses the head
                // request codes.
                itag = 1;
                actionsheet.show();
                break;
            case R.id.register_chuzuche:
                // isChange is true only when leaving the other tab, which triggers the restore or
                // clear in onChange.
                setTab(1, (what == 2) ? true : false);
                break;
            case R.id.register_zhuanche:
                setTab(2, (what == 1) ? true : false);
                break;

            case R.id.guize:
                final CommonDialog gzdialog = MyDialog
                        .comfirm(self, "接单规则", "暂时只接受出租车的订单(实时和预约)", new MyDialog.SureCallback(), false, false, true);
                gzdialog.setRightTxt("知道了");
                gzdialog.show();
                break;
            case R.id.city_select:
                Intent intent = new Intent();
                intent.putExtra("dingweiname", dingweiname);
                intent.setClass(self, CityActivity.class);
                // Started without a result; the chosen city comes back through
                // CitySelectCompleteReceiver.
                startActivity(intent);
                break;
            case R.id.info_company:
                selectCompany();
                break;
            case R.id.car_lv_layout:
                dialog.setTitle("车辆级别");
                // The dialog lists levels 2 to 4, so the level maps to index level minus 2; a taxi
                // level of 1 gives -1 and is clamped to the first entry.
                int tag = carLv - 2;
                if (tag < 0) {
                    tag = 0;
                }
                dialog.setDatas(new String[]{"舒适车", "商务车", "豪华车"}, tag);
                dialog.show(1);
                break;
            case R.id.car_type_layout:
                // The model dialog opens only after getCarCx has loaded a list; before that the
                // click does nothing.
                if (cxList != null) {
                    dialog.setTitle("车辆类型");
                    dialog.setDatas(getCxs(cxList), carTypeName);
                    dialog.show(2);
                }
                break;
            case R.id.submit:
                MyDialog.comfirm(self, "温馨提示", "信息提交后需要审核你确定提交吗？", new MyDialog.SureCallback() {

                    @Override
                    public void onClick(int tag) {
                        // Any button other than LEFT starts the upload chain; LEFT cancels.
                        if (tag != LEFT) {
                            upLoad();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Handles picker, camera, crop and company results; anything that does not return RESULT_OK,
     * such as a cancelled picker, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PHOTO:
                    // A gallery pick replaces the photo at the grid position saved in pic_type,
                    // using the file path resolved from the returned URI.
                    adapter.addItem(pic_type, Utils.uriToDir(data.getData(), self));
                    adapter.notifyDataSetChanged();
                    break;
                case REQUEST_TAKE_PHOTO:
                    // The camera wrote into outFile, so its path is used; the intent data is not
                    // read.
                    adapter.addItem(pic_type, outFile.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                    break;
                case PHOTO_CROP:
                    // The crop wrote its JPEG into outFile, which becomes the new local avatar.
                    headPath = outFile.getAbsolutePath();
                    loader.displayImage(headPath, head, 0);
                    break;
                case REQUEST_SELECT_PHOTO_HEAD:
                    // An avatar from the gallery is cropped into outFile before use.
                    startPhotoZoom(data.getData(), outFile);
                    break;
                case REQUEST_SELECT_COMPANY://选择公司
                    // The company screen returns a CompanyBean under "data"; when it is absent the
                    // previous company stays.
                    Serializable ser = data.getSerializableExtra("data");
                    if (ser != null) {
                        company = (CompanyBean) ser;
                        selectCompany.setText(company.getName());
                    }
                    break;

                case REQUEST_TAKE_PHOTO_HEAD:
                    // A camera avatar is cropped from outFile into the same file.
                    startPhotoZoom(Uri.fromFile(outFile), outFile);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tapping a grid cell records its position so the picked photo replaces that cell.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View convert, int position,
                            long id) {
        itag = 2;
        pic_type = position;
        actionsheet.show();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Runs when an action sheet entry is chosen: 0 opens the gallery and 1 the camera. itag picks
     * the avatar or document request code. A fresh timestamped file is created each time so a new
     * photo does not overwrite an earlier one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, int index) {
        if (select == null) {
            select = new ImageSelect(this);
        }

        outFile = new File(rootFile, "car_zj" + System.currentTimeMillis() + ".jpg");
        if (index == 0) {
            select.openPhotoAlbum(itag == 2 ? REQUEST_SELECT_PHOTO : REQUEST_SELECT_PHOTO_HEAD);
        } else if (index == 1) {
            select.openCamera(outFile, itag == 2 ? REQUEST_TAKE_PHOTO : REQUEST_TAKE_PHOTO_HEAD);
        }

    }

    /**
     * Starts the submit chain once checkValue passes. The avatar is compressed into the zip folder
     * and uploaded, and its success callback uploads the document photos. Each failure shows a
     * toast and closes the loading dialog, which stays open while the chain runs.
     */
    private void upLoad() {
        if (checkValue()) {
            showLoadingDialog("正在提交");
            new ImageDeal().configDstSize(80).configDstDir(TaxiApp.getmPhotoDir() + "/zip").convert(headPath, new ImageDeal.ConvertCallback() {

                @Override
                public void complete(List<String> files) {
                    // Only the first converted file is used, since a single avatar path was
                    // converted.
                    MutilFileUPload.upFile(files.get(0), new FileUploadUtils.Callback<String>() {

                        @Override
                        public void onSucess(String t) {
                            // The uploaded avatar value must be stored before the document upload,
                            // because submit reads it later.
                            headPath_url = t;
                            uploadImgs(Arrays.asList(adapter.getImgs()));
                        }

                        @Override
                        public void onFailure(HttpException e) {
                            showMsg("头像上传失败");
                            cancelLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Passes the text to the handler so the toast appears on the handler's thread whatever thread
     * the upload callback runs on.
     */
    private void showMsg(String msgs) {
        android.os.Message msg = handler.obtainMessage();
        msg.obj = msgs;
        handler.sendMessage(msg);
    }

    /**
     * Compresses the grid photos into the zip folder, then uploads them tagged with PIC_TAGS in
     * one multi-file request. Only when checkSuc passes are the results sorted by the same tags
     * into zhengjian_pics and submit called.
     */
    private void uploadImgs(List<String> files) {
        new ImageDeal().configDstSize(40).configDstDir(TaxiApp.getmPhotoDir() + "/zip").convert(files, new ImageDeal.ConvertCallback() {

            @Override
            public void complete(List<String> t) {
                MutilFileUPload mutil = new MutilFileUPload();//所使用的标签
                mutil.upFileForEntity(MutilFileUPload.convertEntity(t, PIC_TAGS), new FileUploadUtils.Callback<List<MutilFileUPload.UPEntity>>() {

                    @Override
                    public void onSucess(List<MutilFileUPload.UPEntity> t) {
                        // A request that completes but reports a failed file is treated like a
                        // network failure.
                        if (!MutilFileUPload.checkSuc(t)) {
                            showMsg("证件照上传失败");
                            cancelLoadingDialog();
                        } else {
                            try {
                                // Sorting by PIC_TAGS restores the label order submit relies on
                                // when it reads by index.
                                zhengjian_pics = MutilFileUPload.sortForEntity(t, PIC_TAGS);
                                submit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(com.xc.lib.xutils.exception.HttpException e) {
                        showMsg("证件照上传失败");
                        cancelLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to a square from
     * LayoutUtils.getRate4px(120), written as JPEG into outFile; the result returns as PHOTO_CROP.
     */
    public void startPhotoZoom(Uri uri, File outFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//可裁剪
        intent.putExtra("output", Uri.fromFile(outFile));
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", LayoutUtils.getRate4px(120));
        intent.putExtra("outputY", LayoutUtils.getRate4px(120));
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_CROP);
    }

    @Override
    public void onSelect(int flag, int tag) {
    }

    /**
     * flag 1 is the level dialog and anything else the model dialog. A new level also fetches its
     * models and shows the first one, because the old model list belongs to the previous level.
     */
    @Override
    public void onSure(int flag, int tag, String value) {
        if (flag == 1) {
            // Reverses the dialog mapping: index 0 gives level 2, index 2 gives level 4.
            carLv = tag + 2; //选择车级别
            taxiLv.setText(value);
            try {
                getCarCx(carLv, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Keeps the chosen index so reopening the model dialog preselects it.
            carTypeName = tag;
            carType.setText(value);
        }
    }

    /**
     * Builds the model names shown by the model dialog, in the same order as cxList, so a chosen
     * index maps back to cxList.
     */
    private List<String> getCxs(List<CarCxBean> cbs) {
        int len = cbs.size();
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            result.add(cbs.get(i).getCx_name());
        }
        return result;
    }

    /**
     * Fetches the models for a car level by TCP and stores them in cxList. With isSetValue true
     * the first model is shown; false keeps the model name already shown. An empty list makes
     * get(0) throw, and the catch only prints it.
     */
    private void getCarCx(int cjb, final boolean isSetValue) throws Exception {
        // The loading dialog is closed in onComplete, which covers both success and error.
        showLoadingDialog("");
        JSONObject param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "getCx");
        param.put("cjb", cjb);
        XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {

            @Override
            public void onSuc(String result) {
                SysDeug.logD("result - >carCx: " + result);
                try {
                    JSONObject joResult = new JSONObject(result);
                    int error = joResult.getInt("error");
                    if (error == 0) {
                        List<CarCxBean> cxs = XGsonUtil.getListFromJson(false, joResult.getJSONArray("cx").toString(), CarCxBean.class);
                        CompleteUserInfoActivity.this.cxList = cxs;
                        // The new list starts unselected at index 0, so a stale index from the
                        // previous level is not reused.
                        carTypeName = 0;
                        if (isSetValue)
                            carType.setText(cxs.get(0).getCx_name());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoadingDialog();
            }

        });
    }

    /**
     * Registers the city receiver once. On API 33 and above it is registered as not exported, so
     * only broadcasts from this app reach it.
     */
    private void register() {
        if (receiver == null) {
            receiver = new CitySelectCompleteReceiver();
            IntentFilter filter = new IntentFilter("com.book.cityaction");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Releases the receiver in onDestroy so the destroyed activity is not called for city
     * broadcasts.
     */
    private void unRegister() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Updates both the id sent with the form and the visible city name.
     */
    private void setCity(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
        selectCity.setText(cityName);
    }

    /**
     * Applies a city chosen on the city screen. A plate sent with the broadcast replaces the
     * current one only if the current plate fails the pattern, so a valid plate the user typed is
     * kept.
     */
    class CitySelectCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setCity(intent.getStringExtra("id"), intent.getStringExtra("name"));
            String carNumber = intent.getStringExtra("carNumber");
            if (!checkCarNo(taxiNumber.getText().toString().trim())) {
                taxiNumber.setText(carNumber);
            }
        }
    }

    /**
     * Runs for each location fix. A located city fills the form only when the session has no saved
     * city, so a stored choice is never replaced. The id is "0" because a fix gives only a name.
     * The name is always kept for the city screen.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            if (TextUtils.isEmpty(sesson.get("_CITY_NAME"))) {
                setCity("0", location.getCity());
            }
            dingweiname = location.getCity();
        }
    }
}
