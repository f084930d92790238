/*
 * Shared base for the order tests: a StandIn JUnit rule s answers the app's calls, and helpers
 * register and sign in drivers, start MainService, create orders and wait for the pop-up, home
 * list and detail screens. setUp runs before each test and resets the statics that survive between
 * Robolectric tests. The helpers are used in order: driver, signIn, a startService call, service;
 * after that, order, popUp, list, row and accept read the screens. tearDown destroys the service
 * that service() built.
 */
package cn.com.bravono.taxi.order;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bravono.taxi.DriverHomePageActivity;
import cn.com.bravono.taxi.StandIn;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.datas.BookData;
import cn.com.bravono.taxi.dialog.activity.Dialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.order.activity.NewOrderDetail;
import cn.com.bravono.taxi.service.MainService;

import net.chexingwang.driver.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The order tests' world: the stand-in, signed-in drivers of 晋城 and the running service. */
@RunWith(RobolectricTestRunner.class)
public abstract class Orders {
    @Rule public StandIn s = new StandIn();
    Application app;
    /**
     * Set only by service(); it stays null when a test never starts the service, which tearDown
     * checks.
     */
    ServiceController<MainService> svc;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics that outlive a test: only this test's app observers stay on the bus.
        for (Map.Entry<String, List<Object>> e : ((Map<String, List<Object>>) get(EventBus.class, EventBus.getInstance(), "observers")).entrySet()) {
            List<Object> l = e.getValue();
            l.subList(0, e.getKey().endsWith("_LOGIC") ? Math.max(0, l.size() - 1) : l.size()).clear();
        }
        ((Map<?, ?>) get(BookData.class, null, "handled")).clear();
        TaxiApp.newOrderList.clear();
        TaxiApp.pendingList.clear();
        TaxiApp.handledList.clear();
        // popUp reuses Dialog.context when it is set, so it is nulled here to keep a pop-up from
        // an earlier test from being picked.
        Dialog.context = null;
    }

    /**
     * Reads a declared, possibly private field by reflection; pass null as the object for a static
     * field. Only fields declared on c itself are found, not inherited ones.
     */
    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A driver registered with a profile (cjb: 1 taxi, 2.. 专车), approved or not. */
    long driver(long id, int cjb, boolean approve) throws Exception {
        // The plate is built from the id's last four digits: 13900000001 % 10000 = 1 gives 晋EA1.
        // The returned id is whatever s.driver returns.
        return s.driver(id, approve, "driverName", "张师傅", "taxiNumber", "晋EA" + id % 10000, "cjb", cjb,
                "taxiCompany", "晋城出租");
    }

    /** Signs the driver in on this phone as LoginActivity does. */
    void signIn(long id, int cjb) {
        // Writes the session keys for id, phone, name, city 140500 and car type, then sets the
        // TaxiState.Driver statics to the same values.
        SessionAdapter se = new SessionAdapter(app);
        String[] kv = { "_TAXI_ID", "" + id, "_TAXI_PHONE", "" + id, "_TAXI_NAME", "张师傅", "_CITY_ID", "140500", "_cjb", "" + cjb };
        // kv holds key, value pairs, so the loop steps by two.
        for (int i = 0; i < kv.length; i += 2) {
            se.set(kv[i], kv[i + 1]);
        }
        se.close();
        TaxiState.Driver.id = id;
        TaxiState.Driver.cityId = 140500;
        TaxiState.Driver.carType = cjb;
    }

    /** Runs the service that the app asked for and waits until the stand-in knows the driver's address. */
    void service(long id) throws Exception {
        // Takes the intent the app queued with startService, so its id and cityId extras reach the
        // service's start command; this must follow a startService call, otherwise the intent is
        // null.
        Intent in = shadowOf(app).getNextStartedService();
        svc = Robolectric.buildService(MainService.class, in).create().startCommand(0, 1);
        // Waiting on registered makes sure s knows the driver before any order is created for
        // dispatch.
        StandIn.until(() -> s.admin("getDriver", "taxiId", id).getBoolean("registered"));
    }

    /** An approved driver signed in, on duty, with the service running. */
    long onDuty(long id, int cjb) throws Exception {
        driver(id, cjb, true);
        signIn(id, cjb);
        // The duty state is set both at s, through outIn with isWork 1, and locally through
        // TaxiState.Driver.state, so no click is needed to go on duty.
        s.call("receivedAction", "outIn", "taxiId", id, "isWork", 1);
        TaxiState.Driver.state = 1;
        app.startService(new Intent(app, MainService.class).putExtra("id", id).putExtra("cityId", 140500));
        service(id);
        return id;
    }

    /**
     * Creates an order through s and returns its id. The default start and end pairs come first
     * and the caller's pairs follow, so order("bookType", 1) sends six entries; a caller's
     * startAddress is sent a second time after the default rather than replacing it in the array.
     */
    long order(Object... kv) throws Exception {
        Object[] a = new Object[kv.length + 4];
        System.arraycopy(new Object[] { "startAddress", "火车站", "endAddress", "人民医院" }, 0, a, 0, 4);
        System.arraycopy(kv, 0, a, 4, kv.length);
        return s.admin("createOrder", a).getLong("id");
    }

    /**
     * The order's book object as s holds it, used to check bookState at the server.
     */
    JSONObject book(long id) throws Exception {
        return s.admin("getOrder", "id", id).getJSONObject("book");
    }

    /** The next started activity of that class, built and shown. */
    <T extends Activity> T next(Class<T> type) throws Exception {
        // Drains started-activity intents until one names the wanted class; intents skipped on the
        // way are consumed and lost to later calls. With none left, the test fails instead of
        // returning null.
        Intent i;
        do {
            i = shadowOf(app).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())));
        if (i == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    DriverHomePageActivity home() throws Exception {
        DriverHomePageActivity h = Robolectric.buildActivity(DriverHomePageActivity.class).setup().get();
        StandIn.until(((Button) h.findViewById(R.id.order_do))::isEnabled);
        return h;
    }

    /** The pop-up that the dispatch opened, once it lists n orders. */
    Dialog popUp(int n) throws Exception {
        StandIn.until(() -> TaxiApp.newOrderList.size() == n);
        // A pop-up that is already open is reused through Dialog.context; otherwise the next
        // started Dialog activity is built.
        Dialog d = Dialog.context != null ? Dialog.context : next(Dialog.class);
        list(d, n);
        return d;
    }

    void list(Activity a, int n) throws Exception {
        ListView l = a.findViewById(R.id.listview);
        // Both the adapter count and the laid-out child count must reach n, so that row(a, i)
        // finds a real view; the adapter count alone could reach n before the rows are laid out.
        StandIn.until(() -> l.getAdapter().getCount() == n && l.getChildCount() == n);
    }

    View row(Activity a, int i) {
        // Returns null when fewer than i + 1 rows are laid out.
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i);
    }

    /** The order dispatched to the driver, accepted in the pop-up: its detail screen. */
    NewOrderDetail accept() throws Exception {
        Dialog pop = popUp(1);
        // Two clicks are needed: the row's take-order button, then the confirm button of the
        // dialog it opens. The pop-up finishing marks the acceptance as done.
        row(pop, 0).findViewById(R.id.btn_jiedan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_receive_order).performClick();
        StandIn.until(pop::isFinishing);
        return next(NewOrderDetail.class);
    }

    static String text(Object v, int id) {
        // Looks up a TextView under an Activity, a View or an android.app.Dialog; any other object
        // gives a ClassCastException.
        return ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : v instanceof View
                ? ((View) v).findViewById(id) : ((android.app.Dialog) v).findViewById(id))).getText().toString();
    }

    @After
    public void tearDown() {
        if (svc != null) {
            svc.destroy();
        }
    }
}
