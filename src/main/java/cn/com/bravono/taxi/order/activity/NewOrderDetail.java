/*
 * Shows one order and lets the driver work it through to the end. Every report to the server goes
 * through request, which builds the common fields, and send, which runs a step only when the
 * server returns error 0. Each state change then goes through setState, which updates this screen
 * and the held copy and posts the order on the event bus. The same bus also delivers pushed states
 * to stateObserver, which is registered in onCreate and removed in onDestroy.
 */
package cn.com.bravono.taxi.order.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.bean.GetPriceBean;
import cn.com.bravono.taxi.bean.PriceBean;
import cn.com.bravono.taxi.common.Callback;
import cn.com.bravono.taxi.common.Window;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.dialog.PriceChuDialog;
import cn.com.bravono.taxi.dialog.PriceDialog;
import cn.com.bravono.taxi.eventbus.EventBus;
import cn.com.bravono.taxi.eventbus.EventObserver;
import cn.com.bravono.taxi.order.Adapter.OrderListAdapter;
import cn.com.bravono.taxi.util.BaiDuNaviUtil;
import cn.com.bravono.taxi.util.BookAlarmUtil;
import cn.com.bravono.taxi.util.BookUtil;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.TimeTool;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.Util;
import cn.com.bravono.taxi.util.XTCPUtil;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.text.SimpleDateFormat;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * One order (extra "order"; extra "voice" speaks it). While the driver holds it: call the
 * passenger, navigate to the pick-up point (then to the destination), report the passenger on
 * board (state 6), and at arrival take the fare and report it, which ends the order (state 7).
 */
public class NewOrderDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * When the driver holds this order, this is the held instance itself, so state writes reach
	 * the held set directly.
	 */
	private BookBean book;
	private TextView stateView;
	private Button callButton, naviButton, actionButton;
	private PriceDialog priceDialog;
	private PriceChuDialog priceChuDialog;

	/**
	 * A state pushed for this order (data: the BookBean) is shown at once. Accepted or on board
	 * by a driver other than this one shows as locked (2).
	 */
	private EventObserver stateObserver = new EventObserver() {
		@Override
		public void update(Object data) {
			// data != book ignores this screen's own posts from setState, which send book itself.
			// Only a bean with the same id is taken.
			if (data != book && data instanceof BookBean && book.getId().equals(((BookBean) data).getId())) {
				int state = ((BookBean) data).getBookState();
				// If state 5 or 6 arrives while this driver holds no copy, the order was taken by
				// someone else.
				if ((state == 5 || state == 6) && TaxiApp.bds.getHandledBookById(book.getId()) == null) {
					state = 2;
				}
				book.setBookState(state);
				showState();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order_detail);
		((HeadView) findViewById(R.id.headView)).setTitle(getString(R.string.orders_detail_title));
		book = (BookBean) getIntent().getSerializableExtra("order");
		// The held copy is the one the server answered with, the passenger's phone included.
		BookBean held = TaxiApp.bds.getHandledBookById(book.getId());
		// From here on, book and the held copy are one object.
		if (held != null) {
			book = held;
		}
		stateView = (TextView) findViewById(R.id.order_state);
		callButton = (Button) findViewById(R.id.btn_call);
		naviButton = (Button) findViewById(R.id.btn_navi);
		actionButton = (Button) findViewById(R.id.btn_action);
		callButton.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		showOrder();
		showState();
		// Registered after the views exist, because the observer calls showState.
		EventBus.getInstance().addObserver("book_state_change_UI", stateObserver);
		BaiDuNaviUtil.init(this);
		// The spoken text joins the order summary, its state and the passenger's trip count.
		if (getIntent().getBooleanExtra("voice", false) && TaxiApp.isVoiceTTSPlayer) {
			TaxiApp.getPla().play(BookUtil.createTTSNEW(book) + "，" + OrderListAdapter.getOrderState(book)
					+ "，乘客出行" + book.getBookNum() + "次");
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the observer stops pushes from reaching a destroyed screen.
		EventBus.getInstance().deleteObserver("book_state_change_UI", stateObserver);
		super.onDestroy();
	}

	private void showOrder() {
		((TextView) findViewById(R.id.order_type)).setText(OrderListAdapter.isJishi(book.getBookType()) ? "即时订单" : "预约订单");
		((TextView) findViewById(R.id.order_time)).setText("用车时间："
				+ new SimpleDateFormat(TimeTool.f_no_second).format(book.getUseTime()));
		((TextView) findViewById(R.id.start_address)).setText(book.getStartAddress());
		((TextView) findViewById(R.id.end_address)).setText(TextUtils.isEmpty(book.getEndAddress()) ? "未填写" : book.getEndAddress());
		StringBuilder info = new StringBuilder();
		if (isKnown(book.getForecastDistance())) {
			info.append("预计里程 ").append(book.getForecastDistance()).append("公里  ");
		}
		if (isKnown(book.getTimeLong())) {
			info.append("预计时间 ").append(book.getTimeLong()).append("分钟  ");
		}
		// A price of -1 shows meter billing. A positive price shows the estimate. Null or 0 adds
		// nothing.
		if (book.getPrice() != null && book.getPrice() == -1) {
			info.append("打表计费");
		} else if (book.getPrice() != null && book.getPrice() > 0) {
			info.append("预估车费 ").append(book.getPrice()).append("元");
		}
		((TextView) findViewById(R.id.order_info)).setText(info.toString());
		String passenger = "乘客出行" + book.getBookNum() + "次";
		// The phone is shown only when the order carries one, which is the case for the held copy.
		if (!TextUtils.isEmpty(book.getPassengerPhone())) {
			passenger += "  电话 " + book.getPassengerPhone();
		}
		((TextView) findViewById(R.id.passenger)).setText(passenger);
	}

	private static boolean isKnown(String value) {
		// Examples: "12.5" counts as known; "", "0" and "未知" do not.
		return !TextUtils.isEmpty(value) && !"0".equals(value) && !"未知".equals(value);
	}

	/**
	 * The buttons follow the state: calling and the next step only while the driver holds the
	 * order (5 accepted, 6 on board).
	 */
	private void showState() {
		// A null state is treated as 0, which hides every button.
		int state = book.getBookState() == null ? 0 : book.getBookState();
		stateView.setText(OrderListAdapter.getOrderState(book));
		boolean holding = state == 5 || state == 6;
		callButton.setVisibility(holding ? View.VISIBLE : View.GONE);
		// Navigation is also offered in state 1, when no call or action is possible.
		naviButton.setVisibility(holding || state == 1 ? View.VISIBLE : View.GONE);
		actionButton.setVisibility(holding ? View.VISIBLE : View.GONE);
		// The text only matters in states 5 and 6, the only ones in which the button is visible.
		actionButton.setText(state == 5 ? "乘客已上车" : "到达目的地，收费");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			if (TextUtils.isEmpty(book.getPassengerPhone())) {
				ToastUtil.show(self, "没有乘客的电话");
			} else {
				Util.isCall(self, book.getPassengerPhone(), false, 1);
			}
			break;
		case R.id.btn_navi:
			navigate();
			break;
		case R.id.btn_action:
			// The action button is visible only in 5 or 6, so any other value here means state 6.
			if (book.getBookState() == 5) {
				reportOnBoard();
			} else {
				takeFare();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * From the driver's position to the pick-up point, or to the destination once the passenger
	 * is on board.
	 */
	private void navigate() {
		// In state 6 the route goes to the destination. In any other state it goes to the pick-up
		// point.
		boolean toEnd = book.getBookState() == 6;
		Integer lng = toEnd ? book.getEndLongitude() : book.getStartLongitude();
		Integer lat = toEnd ? book.getEndLatitude() : book.getStartLatitude();
		// A driver latitude of 0 is taken to mean the driver's position is not yet known.
		if (lng == null || lat == null || TaxiApp.self.lat == 0) {
			ToastUtil.show(self, "位置未知，无法导航");
			return;
		}
		// Positions are stored in micro-degrees. For example, 112345678 / 1e6 gives 112.345678
		// degrees, in BD09LL.
		BNRoutePlanNode from = new BNRoutePlanNode(TaxiApp.self.lng / 1e6, TaxiApp.self.lat / 1e6, "我的位置", null,
				BNRoutePlanNode.CoordinateType.BD09LL);
		BNRoutePlanNode to = new BNRoutePlanNode(lng / 1e6, lat / 1e6,
				toEnd ? book.getEndAddress() : book.getStartAddress(), null, BNRoutePlanNode.CoordinateType.BD09LL);
		BaiDuNaviUtil.routeplanToNavi(self, from, to, new Callback<String>() {
			@Override
			public void handle(String param) {
			}

			@Override
			public void error(Throwable e) {
				ToastUtil.show(self, e.getMessage());
			}
		});
	}

	/**
	 * Builds the fields every order report shares. Callers add their own fields to the returned
	 * object.
	 */
	private JSONObject request(String method) throws Exception {
		JSONObject param = new JSONObject();
		param.put("action", "bookAction");
		param.put("method", method);
		param.put("taxiId", TaxiState.Driver.id);
		param.put("bookId", book.getId());
		return param;
	}

	private void reportOnBoard() {
		try {
			JSONObject param = request("updateBookState");
			param.put("state", 6);
			// State 6 is set only after the server accepts the report.
			send(param, new Runnable() {
				@Override
				public void run() {
					setState(6);
					ToastUtil.show(self, "乘客已上车，请安全驾驶");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A taxi enters its fare; 专车 gets the fare the server computed, adding the extra fees.
	 */
	private void takeFare() {
		// carType 1 takes the fare the driver types into PriceChuDialog. Every other type asks the
		// server with getPrice first.
		if (TaxiState.Driver.carType == 1) {
			priceChuDialog = new PriceChuDialog(self, Window.THEME, new PriceChuDialog.chucallback() {
				@Override
				public void callback() {
					try {
						// These getters parse the driver's entries. A bad amount raises
						// NumberFormatException, which shows a toast and sends nothing.
						int xcf = priceChuDialog.getxingchef();
						int qtf = priceChuDialog.getotherprice();
						JSONObject param = request("submitPrice");
						param.put("xcf", xcf);
						param.put("tcf", priceChuDialog.getprice());
						param.put("qtf", qtf);
						param.put("zfy", xcf + qtf);
						submitFare(param);
					} catch (NumberFormatException e) {
						ToastUtil.show(self, "请输入正确的金额");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void canlcallback() {
				}
			});
			priceChuDialog.show();
			return;
		}
		try {
			showLoadingDialog("正在计算车费...");
			// The dialog shown before the request is closed in onComplete. On success, PriceDialog
			// opens with the server's price.
			XTCPUtil.send(request("getPrice"), new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") != 0) {
							ToastUtil.show(self, jo.optString("errormsg"));
							return;
						}
						PriceBean price = TGson.getObject(jo.getJSONObject("price").toString(), PriceBean.class);
						showPriceDialog(price);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					ToastUtil.show(self, "网络不给力，请稍后重试");
				}

				@Override
				public void onComplete() {
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPriceDialog(PriceBean price) {
		priceDialog = new PriceDialog(self, Window.THEME, price, new PriceDialog.DialogCallBack() {
			@Override
			public void callback() {
				try {
					// Fees come from the dialog's fields after the driver has edited them. A bad
					// number is caught below, as above.
					GetPriceBean fee = priceDialog.getPriceBean();
					JSONObject param = request("submitPrice");
					param.put("tcf", fee.getTcf());
					param.put("glf", fee.getGlf());
					param.put("qtf", fee.getQtf());
					param.put("gsf", fee.getGsf());
					param.put("zfy", fee.getZfy());
					submitFare(param);
				} catch (NumberFormatException e) {
					ToastUtil.show(self, "请输入正确的金额");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancall() {
			}
		});
		priceDialog.show();
	}

	private void submitFare(final JSONObject param) throws Exception {
		// zfy is read before sending so the callback can use it. Amounts are in hundredths: 2350
		// is shown as "车费23.50元".
		final int zfy = param.getInt("zfy");
		send(param, new Runnable() {
			@Override
			public void run() {
				// setState runs first, while the held copy still exists, so that copy and the
				// lists get state 7. Only then is the order removed and its alarm cancelled.
				setState(7);
				TaxiApp.bds.removeHandledBookById(book.getId());
				BookAlarmUtil.cancel(TaxiApp.getInstance(), book.getId());
				String msg = String.format("订单已完成，车费%.2f元", zfy / 100.0);
				ToastUtil.show(self, msg);
				if (TaxiApp.isVoiceTTSPlayer) {
					TaxiApp.getPla().play(msg);
				}
			}
		});
	}

	/**
	 * Sends a report about this order; onOk runs when the server took it.
	 */
	private void send(JSONObject param, final Runnable onOk) {
		// The loading dialog is closed in onComplete, whatever the outcome.
		showLoadingDialog("提交中...");
		XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
			@Override
			public void onSuc(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// onOk runs only on error 0. Any other code leaves the state unchanged and
					// shows the server's message.
					if (jo.getInt("error") == 0) {
						onOk.run();
					} else {
						ToastUtil.show(self, jo.optString("errormsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(Throwable e, int errorcode) {
				ToastUtil.show(self, "网络不给力，请稍后重试");
			}

			@Override
			public void onComplete() {
				cancelLoadingDialog();
			}
		});
	}

	/**
	 * The new state goes into this screen, the held copy and the lists.
	 */
	private void setState(int state) {
		book.setBookState(state);
		// When book is the held copy, this writes the same object a second time and changes
		// nothing.
		BookBean held = TaxiApp.bds.getHandledBookById(book.getId());
		if (held != null) {
			held.setBookState(state);
		}
		showState();
		// stateObserver ignores this post because data is book, but the order lists receive it.
		EventBus.getInstance().notifyObservers("book_state_change_UI", book);
	}
}
