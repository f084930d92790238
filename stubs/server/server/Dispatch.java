// Stand-in for the taxi dispatch server: its state and the answers to every request (in memory).
package server;

import cn.com.bravono.taxi.common.Const;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The protocol of the stand-in: a request (JSON with "action", "method") gives a reply (JSON with
 * "error", "errormsg" and data). One lock: requests and UDP packets are handled one at a time.
 */
class Dispatch {
	/** Pushes of the order states (UDP_BOOK_STATE_CHANGED "state"). */
	static final String SCHEDULING = "SCHEDULING", HANDLE = "HANDLE", CANCEL = "CANCEL", YSC = "YSC", YXC = "YXC",
			ENDING = "ENDING";
	/** The platform's information fee of each completed order, fen: an expense bill, not taken from the balance. */
	static final int ORDER_FEE = 100;

	static class Driver {
		long id;
		String phone = "", name = "", cityId = "", cityName = "", companyId = "", company = "", taxiNumber = "",
				carColor = "", cjb = "", sjlx = "", cxmc = "", sfzzp = "", scsfzzp = "", jszzp = "", xxzzp = "",
				yyzzp = "", avatar = "", drivingPermit = "";
		/** 2 no profile yet, 1 profile under review, 0 approved, 3 rejected. */
		int blackState = 2;
		/** 1 on duty, 2 off duty. */
		int isWork = 2;
		long balance, onSince;
		int points, lat, lng, speed, lastTrackId;
		final List<long[]> duty = new ArrayList<long[]>();
		final List<long[]> track = new ArrayList<long[]>();
		String[] bank;
		InetSocketAddress addr;
	}

	static class Order {
		long id, bookFlags, replyTimeout, useTime, holder, endTime, fare;
		int bookType, bookState = 1, priceMode, points = 1, cityId, call_number;
		int startLongitude, startLatitude, endLongitude, endLatitude, price = -1;
		Integer evaluate;
		String bookNum, startAddress = "", endAddress = "", forecastDistance, timeLong, onlinePayment = "false",
				audioName, passengerPhone = "";
		final Set<Long> dispatched = new LinkedHashSet<Long>();
	}

	/** A bill row: taxiId, time, money (fen, negative for an expense), name. */
	static class Bill {
		long taxiId, time, money;
		String name;
	}

	private final DispatchServer server;
	final Map<Long, Driver> drivers = new LinkedHashMap<Long, Driver>();
	final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	final List<Bill> bills = new ArrayList<Bill>();
	/** Messages: id, taxiId, createTime, content. */
	final List<Object[]> messages = new ArrayList<Object[]>();
	/** Evaluations: taxiId, orderId, plResult, passenger name, time. */
	final List<Object[]> evaluations = new ArrayList<Object[]>();
	/** Feedback and usage log entries: taxiId, time, text. */
	final List<Object[]> feedback = new ArrayList<Object[]>(), behavior = new ArrayList<Object[]>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	/** The update on offer: newVersion, force, msg; null when none. */
	JsonObject update;
	byte[] updateApk;
	private long nextId = 1000;

	Dispatch(DispatchServer server) {
		this.server = server;
	}

	synchronized JsonObject handle(JsonObject req, long frameId) {
		String action = s(req, "action"), method = s(req, "method");
		if ("proxyAction".equals(action) && "query".equals(method)) {
			method = s(req, "op");
		}
		Driver d = drivers.get(l(req, "taxiId", frameId));
		switch (action + "/" + method) {
		case "proxyAction/getWelcome": {
			JsonObject pic = new JsonObject();
			pic.addProperty("_PIC_URL", server.webUrl() + "/welcome.png");
			return ok("datas", array(pic));
		}
		case "userAction/regTaxi": {
			long id = l(req, "id", frameId);
			if (id <= 0) {
				return err(1, "请输入正确的手机号码");
			}
			Driver n = drivers.get(id);
			if (n == null) {
				n = new Driver();
				n.id = id;
				n.phone = n.drivingPermit = String.valueOf(id);
				drivers.put(id, n);
			}
			// The profile only with the code that sendMms texted to this number.
			String code = s(req, "code");
			return code != null && code.equals(smsCodes.get(String.valueOf(id))) ? ok("taxi", taxi(n)) : ok();
		}
		case "userAction/getTaxiInfo": {
			for (Driver n : drivers.values()) {
				if (n.drivingPermit.equals(s(req, "drivingPermit"))) {
					return ok("taxi", taxi(n));
				}
			}
			return ok();
		}
		case "userAction/sendMms":
			smsCodes.put(s(req, "mobile"), String.format("%04d", random.nextInt(10000)));
			System.out.println("SMS to " + s(req, "mobile") + ": " + smsCodes.get(s(req, "mobile")));
			return ok();
		case "userAction/checkUpdate":
			return update == null ? ok() : ok("update", update);
		case "behaviorAction/upload":
			for (JsonElement e : req.has("datas") ? req.getAsJsonArray("datas") : new JsonArray()) {
				behavior.add(new Object[] { l(req, "taxiId", 0), System.currentTimeMillis(), e.toString() });
			}
			return ok();
		case "receivedAction/getCx": {
			JsonArray cx = new JsonArray();
			for (Object[] t : Seed.CAR_TYPES) {
				if (t[1].equals(i(req, "cjb", 0))) {
					cx.add(obj("id", t[0], "cx_name", t[2]));
				}
			}
			return ok("cx", cx);
		}
		case "receivedAction/getCompany": {
			int cityId = i(req, "cityId", 0);
			String cityName = s(req, "cityName");
			for (Object[] c : Seed.CITIES) {
				if (cityId == 0 && cityName != null && cityName.startsWith((String) c[1])) {
					cityId = (Integer) c[0];
				}
			}
			JsonArray list = new JsonArray();
			for (Object[] c : Seed.COMPANIES) {
				if (c[1].equals(cityId)) {
					list.add(obj("id", c[0], "name", c[2]));
				}
			}
			return ok("companys", list);
		}
		case "adminAction/createOrder":
			return createOrder(req);
		case "adminAction/getOrder": {
			Order o = orders.get(l(req, "id", 0));
			if (o == null) {
				return err(1, "订单不存在");
			}
			JsonObject r = ok("book", book(o, true));
			r.addProperty("holder", o.holder);
			r.add("dispatched", DispatchServer.GSON.toJsonTree(o.dispatched));
			return r;
		}
		case "adminAction/offerUpdate": {
			update = obj("fullUrl", server.webUrl() + "/update/driver-" + i(req, "newVersion", 0) + ".apk",
					"patchUrl", str(req, "patchUrl"), "newVersion", i(req, "newVersion", 0), "force", "true".equals(s(req, "force")),
					"msg", s(req, "msg") == null ? "" : s(req, "msg"));
			updateApk = server.readApk(s(req, "apkPath"));
			return ok();
		}
		case "adminAction/getSmsCode":
			return ok("code", smsCodes.get(s(req, "mobile")));
		}
		Order o = orders.get(l(req, "bookId", l(req, "id", 0)));
		if ("adminAction".equals(action)
				&& Arrays.asList("cancelOrder", "evaluate", "remind", "passengerState").contains(method)) {
			return o == null ? err(1, "订单不存在") : orderAdmin(method, o, req);
		}
		if (d == null) {
			d = drivers.get(l(req, "id", frameId));
		}
		if (d == null) {
			return err(18, "司机不存在");
		}
		return driverAction(action + "/" + method, d, o, req);
	}

	private JsonObject driverAction(String what, Driver d, Order o, JsonObject req) {
		switch (what) {
		case "userAction/perfectInformation":
			d.cityId = str(req, "cityId");
			d.cityName = str(req, "cityName");
			for (Object[] c : Seed.CITIES) {
				// Only located ("0"): the city named.
				if (parseInt(d.cityId, 0) == 0 && d.cityName.startsWith((String) c[1])) {
					d.cityId = String.valueOf(c[0]);
				}
			}
			d.company = str(req, "taxiCompany");
			d.companyId = str(req, "companyId");
			d.taxiNumber = str(req, "taxiNumber");
			d.name = str(req, "driverName");
			d.carColor = str(req, "carColor");
			d.cjb = str(req, "cjb");
			d.sjlx = str(req, "sjlx");
			d.cxmc = str(req, "cxmc");
			d.sfzzp = str(req, "sfzzp");
			d.scsfzzp = str(req, "scsfzzp");
			d.jszzp = str(req, "jszzp");
			d.xxzzp = str(req, "xxzzp");
			d.yyzzp = str(req, "yyzzp");
			d.avatar = str(req, "avatarImage");
			d.blackState = 1;
			return ok("cityId", d.cityId);
		case "receivedAction/getTaxiIsWork": {
			JsonObject r = ok("isWork", d.isWork);
			r.addProperty("blackState", d.blackState);
			return r;
		}
		case "receivedAction/outIn": {
			int work = i(req, "isWork", 2);
			if (work == 1 && d.blackState != 0) {
				return err(19, "您还未通过审核");
			}
			long now = System.currentTimeMillis();
			if (work == 1 && d.isWork != 1) {
				d.onSince = now;
			} else if (work == 2 && d.isWork == 1) {
				d.duty.add(new long[] { d.onSince, now });
			}
			d.isWork = work;
			return ok();
		}
		case "userAction/getStatByTaxiId":
			return ok("stat", stat(d));
		case "userAction/feedback":
			feedback.add(new Object[] { d.id, System.currentTimeMillis(), str(req, "content") });
			return ok();
		case "messageAction/getMessages": {
			JsonArray list = new JsonArray();
			for (Object[] m : messages) {
				if (m[1].equals(d.id)) {
					list.add(obj("id", m[0], "content", m[3], "createTime", m[2]));
				}
			}
			return ok("datas", list);
		}
		case "bookAction/getScoreByTaxiId":
			return ok("score", String.valueOf(d.points * 100));
		case "bookAction/getEvaluate": {
			JsonArray list = new JsonArray();
			for (int k = evaluations.size() - 1; k >= 0; k--) {
				Object[] e = evaluations.get(k);
				if (e[0].equals(d.id)) {
					list.add(obj("plResult", e[2], "passenger_name", e[3], "assess_time", time((Long) e[4])));
				}
			}
			return ok("datas", list);
		}
		case "bookAction/getActiveBook": {
			JsonArray list = new JsonArray();
			for (Order b : orders.values()) {
				if (b.bookState == 1 && b.dispatched.contains(d.id) && d.isWork == 1
						|| (b.bookState == 5 || b.bookState == 6) && b.holder == d.id) {
					list.add(book(b, b.holder == d.id));
				}
			}
			return ok("books", list);
		}
		case "bookAction/getHistoryBook": {
			JsonArray list = new JsonArray();
			List<Order> all = new ArrayList<Order>(orders.values());
			Collections.reverse(all);
			for (Order b : all) {
				if (b.holder == d.id) {
					list.add(book(b, true));
				}
			}
			return ok("books", list);
		}
		case "bookAction/handleBook":
			return handleBook(d, o);
		case "bookAction/updateBookState":
			if (o == null || o.holder != d.id || o.bookState != 5 || i(req, "state", 0) != 6) {
				return err(1, "订单状态不能更改");
			}
			o.bookState = 6;
			return ok();
		case "bookAction/getPrice":
			if (o == null || o.holder != d.id) {
				return err(1, "订单不存在");
			}
			return ok("price", price(d, o));
		case "bookAction/submitPrice":
			return submitPrice(d, o, req);
		case "withdrawAction/saveWathdrawMessage":
			d.bank = new String[] { str(req, "bankId"), str(req, "idCard"), str(req, "name"), str(req, "bankAccount") };
			return ok();
		case "withdrawAction/haveWathdrawMessage": {
			String[] b = d.bank == null ? new String[] { "", "", "", "" } : d.bank;
			JsonObject r = d.bank == null ? err(1, "未绑定银行卡") : ok();
			r.addProperty("bankId", b[0]);
			r.addProperty("idCard", b[1]);
			r.addProperty("name", b[2]);
			r.addProperty("bankAccount", b[3]);
			return r;
		}
		case "withdrawAction/recharge":
			d.balance += l(req, "money", 0);
			return ok("balance", d.balance);
		case "withdrawAction/getWeekMoneyAndAccount":
			return weekBills(d, req);
		case "withdrawAction/getWeekMoneyList": {
			JsonArray list = new JsonArray();
			for (long monday : weeks(d)) {
				list.add(week(d, monday));
			}
			return ok("datas", list);
		}
		case "withdrawAction/getWithdrawByWeek": {
			if (d.bank == null) {
				return err(1, "未绑定银行卡");
			}
			long monday = l(req, "weekId", 0);
			if (!weeks(d).contains(monday)) {
				return err(2, "该周没有收入");
			}
			return ok("data", obj("name", d.bank[2], "shenfenz", d.bank[1], "yinhangka", d.bank[0], "tixianjine",
					week(d, monday).get("paidMoney").getAsLong(), "weekid", String.valueOf(monday)));
		}
		case "adminAction/approveDriver":
		case "adminAction/rejectDriver":
			d.blackState = what.endsWith("approveDriver") ? 0 : 3;
			if (d.blackState == 3 && d.isWork == 1) {
				driverAction("receivedAction/outIn", d, o, obj("isWork", 2));
			}
			return ok();
		case "adminAction/setBalance":
			d.balance = l(req, "balance", 0);
			return ok();
		case "adminAction/sendMessage": {
			Object[] m = { nextId++, d.id, System.currentTimeMillis(), str(req, "content") };
			messages.add(m);
			server.push(d, Const.UDP_MESSAGE, obj("id", m[0], "content", m[3], "createTime", m[2]));
			return ok("id", m[0]);
		}
		case "adminAction/sendParam":
			server.push(d, Const.UDP_PARAM, req.getAsJsonObject("params"));
			return ok();
		case "adminAction/getDriver": {
			JsonObject r = ok("taxi", taxi(d));
			for (Object[] v : new Object[][] { { "blackState", d.blackState }, { "isWork", d.isWork },
					{ "balance", d.balance }, { "points", d.points }, { "lat", d.lat }, { "lng", d.lng },
					{ "speed", d.speed }, { "trackPoints", d.track.size() }, { "registered", d.addr != null } }) {
				r.add((String) v[0], DispatchServer.GSON.toJsonTree(v[1]));
			}
			JsonArray fb = new JsonArray();
			for (Object[] f : feedback) {
				if (f[0].equals(d.id)) {
					fb.add((String) f[2]);
				}
			}
			r.add("feedback", fb);
			JsonArray log = new JsonArray();
			for (Object[] e : behavior) {
				if (e[0].equals(d.id)) {
					log.add(JsonParser.parseString((String) e[2]));
				}
			}
			r.add("behavior", log);
			return r;
		}
		}
		return err(404, "未知请求 " + what);
	}

	// ---- orders

	private JsonObject createOrder(JsonObject req) {
		Order o = new Order();
		o.id = nextId++;
		o.cityId = i(req, "cityId", (Integer) Seed.CITIES[0][0]);
		o.bookType = i(req, "bookType", 0);
		o.useTime = parseTime(s(req, "useTime"), System.currentTimeMillis() + (o.bookType % 2 == 1 ? 3600000 : 0));
		o.startAddress = str(req, "startAddress");
		o.endAddress = str(req, "endAddress");
		o.startLatitude = i(req, "startLatitude", 0);
		o.startLongitude = i(req, "startLongitude", 0);
		o.endLatitude = i(req, "endLatitude", 0);
		o.endLongitude = i(req, "endLongitude", 0);
		o.passengerPhone = str(req, "passengerPhone");
		o.price = i(req, "price", -1);
		o.priceMode = i(req, "priceMode", 0);
		o.points = i(req, "points", 1);
		o.replyTimeout = l(req, "replyTimeout", 0);
		o.onlinePayment = "true".equals(s(req, "onlinePayment")) ? "true" : "false";
		o.audioName = s(req, "audioName");
		double km = o.endLatitude == 0 ? -1 : distanceKm(o.startLatitude, o.startLongitude, o.endLatitude, o.endLongitude);
		o.forecastDistance = km < 0 ? "未知" : String.format("%.1f", km);
		o.timeLong = km < 0 ? "0" : String.valueOf(Math.round(km * 2 + 5));
		int trips = 0;
		for (Order p : orders.values()) {
			trips += p.passengerPhone.equals(o.passengerPhone) ? 1 : 0;
		}
		o.bookNum = String.valueOf(trips + 1);
		orders.put(o.id, o);
		for (Driver d : drivers.values()) {
			if (String.valueOf(o.cityId).equals(d.cityId) && d.isWork == 1 && d.blackState == 0 && d.addr != null) {
				o.dispatched.add(d.id);
				pushState(d, SCHEDULING, o);
			}
		}
		JsonObject r = ok("id", o.id);
		r.add("dispatched", DispatchServer.GSON.toJsonTree(o.dispatched));
		return r;
	}

	private JsonObject orderAdmin(String method, Order o, JsonObject req) {
		Driver holder = drivers.get(o.holder);
		switch (method) {
		case "cancelOrder":
			if (o.bookState >= 7 || o.bookState == 3 || o.bookState == 4) {
				return err(1, "订单已结束");
			}
			o.bookState = 4;
			for (Long id : o.dispatched) {
				if (id != o.holder) {
					pushState(drivers.get(id), CANCEL, o);
				}
			}
			pushState(holder, CANCEL, o);
			return ok();
		case "passengerState": {
			int state = i(req, "state", 0);
			if (holder == null || state < 6 || state > 7 || o.bookState < 5 || o.bookState >= state) {
				return err(1, "订单状态不能更改");
			}
			o.bookState = state;
			pushState(holder, state == 6 ? YSC : YXC, o);
			return ok();
		}
		case "evaluate": {
			if (holder == null || o.bookState < 7 || o.evaluate != null) {
				return err(1, "订单不能评价");
			}
			o.evaluate = Math.max(1, Math.min(5, i(req, "evaluate", 5)));
			o.bookState = 11;
			int plResult = o.evaluate >= 4 ? 1 : o.evaluate == 3 ? 2 : 3;
			String name = s(req, "passenger_name");
			evaluations.add(new Object[] { holder.id, o.id, plResult, name == null ? "乘客" : name,
					System.currentTimeMillis() });
			pushState(holder, ENDING, o);
			return ok();
		}
		case "remind":
			if (holder == null) {
				return err(1, "订单未被接");
			}
			String content = s(req, "content");
			if (content == null) {
				content = "您有一个预约订单将于" + new SimpleDateFormat("HH:mm").format(new Date(o.useTime)) + "出发，请准时接驾";
			}
			server.push(holder, Const.UDP_REMIND_MESSAGE, obj("content", content, "book", book(o, true)));
			return ok();
		}
		return err(404, "未知请求 " + method);
	}

	private JsonObject handleBook(Driver d, Order o) {
		if (o == null) {
			return err(1, "订单不存在");
		}
		if (d.balance < 0) {
			return err(3, "余额不足，请充值");
		}
		int result = 0;
		if (d.blackState != 0) {
			result = 19;
		} else if (o.bookState == 3 || o.bookState == 4) {
			result = 3;
		} else if (o.bookState != 1 && (o.holder != d.id || o.bookState > 6)) {
			result = 1;
		} else if (o.bookState == 1 && o.bookType % 2 == 0) {
			for (Order b : orders.values()) {
				if (b.holder == d.id && (b.bookState == 5 || b.bookState == 6)) {
					result = 20;
				}
			}
		}
		if (result != 0) {
			return ok("result", result);
		}
		if (o.bookState == 1) {
			o.bookState = 5;
			o.holder = d.id;
			int calls = 0;
			for (Order b : orders.values()) {
				calls += b.holder == d.id ? 1 : 0;
			}
			o.call_number = calls;
			for (Long id : o.dispatched) {
				if (id != d.id) {
					pushState(drivers.get(id), HANDLE, o);
				}
			}
		}
		JsonObject r = ok("result", 0);
		r.add("book", book(o, true));
		return r;
	}

	private JsonObject price(Driver d, Order o) {
		int[] t = Seed.TARIFF[Math.max(0, Math.min(2, parseInt(d.cjb, 2) - 2))];
		double km = o.forecastDistance.equals("未知") ? 0 : Double.parseDouble(o.forecastDistance);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(o.useTime);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		long lcf = Math.round(Math.max(0, km - Seed.START_KM) * t[1]);
		long dsf = Math.round(parseInt(o.timeLong, 0) * Seed.SLOW_SHARE * t[2]);
		long ytf = Math.round(Math.max(0, km - Seed.LONG_KM) * t[3]);
		long yjf = hour >= 23 || hour < 5 ? (t[0] + lcf) * t[4] / 100 : 0;
		return obj("qbj", t[0], "lcf", lcf, "dsf", dsf, "ytf", ytf, "yjf", yjf);
	}

	private JsonObject submitPrice(Driver d, Order o, JsonObject req) {
		if (o == null || o.holder != d.id || o.bookState != 6 && o.bookState != 7 || o.endTime != 0) {
			return err(1, "订单状态不能结算");
		}
		long zfy = l(req, "zfy", 0);
		if (zfy <= 0) {
			return err(2, "请输入正确的金额");
		}
		o.bookState = 7;
		o.fare = zfy;
		o.price = (int) (zfy / 100);
		o.endTime = System.currentTimeMillis();
		d.points += o.points;
		addBill(d.id, o.endTime, zfy, "订单收入");
		addBill(d.id, o.endTime, -ORDER_FEE, "信息服务费");
		return ok();
	}

	private void addBill(long taxiId, long time, long money, String name) {
		Bill b = new Bill();
		b.taxiId = taxiId;
		b.time = time;
		b.money = money;
		b.name = name;
		bills.add(b);
	}

	private void pushState(Driver d, String state, Order o) {
		if (d != null) {
			server.push(d, Const.UDP_BOOK_STATE_CHANGED, obj("state", state, "book", book(o, o.holder == d.id)));
		}
	}

	/** UDP from the app: registration, position, track batches (acked with their id). */
	synchronized void onUdp(int cmd, long taxiId, byte[] b, InetSocketAddress from) {
		Driver d = drivers.get(taxiId);
		if (d == null) {
			return;
		}
		d.addr = from;
		if (cmd == Const.UDP_LOCATION_UP && b.length >= 40) {
			d.lng = DispatchServer.int32(b, 0);
			d.lat = DispatchServer.int32(b, 4);
			d.speed = DispatchServer.int32(b, 24);
		} else if (cmd == Const.UDP_TAXI_TRACK_UP && b.length >= 4) {
			int batch = DispatchServer.int32(b, 0);
			if (batch != d.lastTrackId) {
				d.lastTrackId = batch;
				for (int p = 4; p + 32 <= b.length; p += 32) {
					d.track.add(new long[] { DispatchServer.int32(b, p), DispatchServer.int32(b, p + 4),
							DispatchServer.int32(b, p + 8), DispatchServer.int64(b, p + 24) });
				}
			}
			server.push(d, Const.UDP_TAXI_TRACK_UP, new byte[] { b[0], b[1], b[2], b[3] });
		}
	}

	// ---- money

	private JsonObject weekBills(Driver d, JsonObject req) {
		long from = parseTime(s(req, "startDate"), 0), to = parseTime(s(req, "endDate"), Long.MAX_VALUE);
		int type = i(req, "type", 0), page = i(req, "pageNo", 0), size = i(req, "pageSize", 10);
		List<Bill> rows = new ArrayList<Bill>();
		long paid = 0;
		for (Bill b : bills) {
			if (b.taxiId == d.id && b.time >= from && b.time <= to) {
				paid += Math.max(0, b.money);
				if (type == 0 || type == 1 && b.money > 0 || type == 2 && b.money < 0) {
					rows.add(b);
				}
			}
		}
		Collections.reverse(rows);
		JsonArray list = new JsonArray();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		for (int k = page * size; k < rows.size() && k < (page + 1) * size; k++) {
			Bill b = rows.get(k);
			long dayMoney = 0;
			for (Bill c : rows) {
				dayMoney += day.format(new Date(c.time)).equals(day.format(new Date(b.time))) ? c.money : 0;
			}
			list.add(obj("name", b.name, "createTime", time(b.time), "money", String.valueOf(b.money), "dayallmoney",
					String.valueOf(dayMoney)));
		}
		JsonObject data = obj("paidMoney", String.valueOf(paid));
		data.add("datas", list);
		return ok("data", data);
	}

	/** The Mondays (yyyyMMdd) of the weeks with completed orders, newest first. */
	private List<Long> weeks(Driver d) {
		List<Long> list = new ArrayList<Long>();
		for (Order o : orders.values()) {
			long monday = monday(o.endTime);
			if (o.holder == d.id && o.endTime != 0 && !list.contains(monday)) {
				list.add(monday);
			}
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	private JsonObject week(Driver d, long monday) {
		long start = parseTime(monday + "", 0), end = start + 7 * 86400000L - 1000;
		int count = 0;
		long paid = 0;
		for (Order o : orders.values()) {
			if (o.holder == d.id && o.endTime >= start && o.endTime <= end) {
				count++;
				paid += o.fare;
			}
		}
		Calendar c = mondayCalendar(start);
		return obj("id", monday, "weekNumber", c.get(Calendar.WEEK_OF_YEAR), "startTime", time(start),
				"endTime", time(end), "createTime", time(end), "orderNumber", count, "paidMoney", paid);
	}

	private static Calendar mondayCalendar(long t) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTimeInMillis(t);
		return c;
	}

	private static long monday(long t) {
		Calendar c = mondayCalendar(t);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
	}

	private JsonObject stat(Driver d) {
		int done = 0, failed = 0, rated = 0, rating = 0, msgs = 0;
		for (Order o : orders.values()) {
			if (o.holder == d.id) {
				done += o.endTime != 0 ? 1 : 0;
				failed += o.bookState == 8 ? 1 : 0;
				rated += o.evaluate != null ? 1 : 0;
				rating += o.evaluate != null ? o.evaluate : 0;
			}
		}
		for (Object[] m : messages) {
			msgs += m[1].equals(d.id) ? 1 : 0;
		}
		long income = 0, now = System.currentTimeMillis();
		for (Bill b : bills) {
			income += b.taxiId == d.id ? Math.max(0, b.money) : 0;
		}
		List<long[]> duty = new ArrayList<long[]>(d.duty);
		if (d.isWork == 1) {
			duty.add(new long[] { d.onSince, now });
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"), month = new SimpleDateFormat("yyyyMM");
		long today = 0, thisMonth = 0;
		Set<String> days = new LinkedHashSet<String>();
		for (long[] p : duty) {
			String pd = day.format(new Date(p[0]));
			today += pd.equals(day.format(new Date(now))) ? p[1] - p[0] : 0;
			thisMonth += pd.startsWith(month.format(new Date(now))) ? p[1] - p[0] : 0;
			days.add(pd);
		}
		JsonObject r = obj("_CALLED_NUMBER", done + "", "_MSG_NUMBER", msgs + "", "_WEIYUE_NUMBER", failed + "",
				"_YD_MONEY", d.balance + "", "_YD_SCORE", d.points + "", "_RMB", income + "",
				"_ONLINE_MINUTE_OF_TODAY", today / 60000 + "", "_ONLINE_HOURS_OF_MONTH", thisMonth / 3600000 + "",
				"_ONLINE_DAYS", days.size() + "");
		r.addProperty("_LEVEL", rated == 0 ? 0 : Math.round(rating * 10.0 / rated) / 10.0);
		return r;
	}

	// ---- JSON of the app's beans

	private JsonObject taxi(Driver d) {
		JsonObject t = obj("_ID", d.id, "_CITY_ID", d.cityId, "_TAXI_COMPANYID", d.companyId, "_CITY_NAME",
				d.cityName, "_PHONE", d.phone, "_DRIVER_NAME", d.name, "_CAR_COLOR", d.carColor, "_TAXI_NUMBER",
				d.taxiNumber, "_TAXI_COMPANY", d.company, "_DRIVING_PERMIT", d.drivingPermit, "_AVATAR_IMAGE", d.avatar);
		JsonObject more = obj("cjb", d.cjb, "cxmc", d.cxmc, "sfzzp", d.sfzzp, "xxzzp", d.xxzzp, "jszzp", d.jszzp,
				"yyzzp", d.yyzzp, "scsfzzp", d.scsfzzp, "sjlx", d.sjlx, "_DRIVERTYPE", parseInt(d.cjb, 1) > 1 ? 2 : 1);
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			t.add(e.getKey(), e.getValue());
		}
		return t;
	}

	/** An order as BookBean's keys; the passenger's phone only for its holder. */
	private JsonObject book(Order o, boolean forHolder) {
		JsonObject b = obj("id", o.id, "bookType", o.bookType, "bookState", o.bookState, "useTime", time(o.useTime),
				"bookNum", o.bookNum, "startAddress", o.startAddress, "endAddress", o.endAddress, "startLongitude",
				o.startLongitude, "startLatitude", o.startLatitude, "endLongitude", o.endLongitude);
		JsonObject more = obj("endLatitude", o.endLatitude, "price", o.price, "priceMode", o.priceMode,
				"forecastDistance", o.forecastDistance, "timeLong", o.timeLong, "bookFlags", o.bookFlags,
				"replyTimeout", o.replyTimeout, "onlinePayment", o.onlinePayment, "points", o.points,
				"call_number", o.call_number);
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			b.add(e.getKey(), e.getValue());
		}
		if (o.evaluate != null) {
			b.addProperty("evaluate", o.evaluate);
		}
		if (o.audioName != null) {
			b.addProperty("audioName", o.audioName);
		}
		if (forHolder) {
			b.addProperty("passengerPhone", o.passengerPhone);
		}
		return b;
	}

	// ---- helpers

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : DispatchServer.GSON.toJsonTree(v));
		}
		return o;
	}

	private static JsonArray array(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = obj("error", 0, "errormsg", "");
		for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	static JsonObject err(int code, String msg) {
		return obj("error", code, "errormsg", msg);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String str(JsonObject o, String k) {
		String v = s(o, k);
		return v == null ? "" : v;
	}

	static long l(JsonObject o, String k, long def) {
		try {
			return Long.parseLong(s(o, k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static int i(JsonObject o, String k, int def) {
		return (int) l(o, k, def);
	}

	private static int parseInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** "yyyy-MM-dd HH:mm:ss" or "yyyyMMdd"; def when absent or unreadable. */
	private static long parseTime(String v, long def) {
		try {
			return new SimpleDateFormat(v.length() == 8 ? "yyyyMMdd" : "yyyy-MM-dd HH:mm:ss").parse(v).getTime();
		} catch (ParseException | RuntimeException e) {
			return def;
		}
	}

	/** Great-circle distance of two micro-degree points, km. */
	private static double distanceKm(int lat1, int lng1, int lat2, int lng2) {
		double a1 = Math.toRadians(lat1 / 1e6), a2 = Math.toRadians(lat2 / 1e6);
		double dl = Math.toRadians((lng2 - lng1) / 1e6);
		double c = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl);
		return 6371.0 * Math.acos(Math.max(-1, Math.min(1, c)));
	}
}
