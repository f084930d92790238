/*
 * Asks the server for the companies of one city and lists their names. The picked company is
 * handed back to the caller as the activity result. The request goes out when the screen is
 * created; the reply fills companies and the adapter at the same positions, so a tap position
 * picks the matching bean.
 */
package cn.com.bravono.taxi.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.bean.CompanyBean;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The companies of the city in extras cityId and cityName, from the server. A pick returns
 * RESULT_OK with the CompanyBean in extra "data".
 */
public class CompanySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled only from the server reply, in the same order as the labels.
	 */
	private List<CompanyBean> companies = new ArrayList<CompanyBean>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_select);
		((HeadView) findViewById(R.id.headView)).setTitle(getString(R.string.orders_company_title));
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		loadCompanies();
	}

	/**
	 * A failure while building the request is printed, and no request is sent.
	 */
	private void loadCompanies() {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "receivedAction");
			param.put("method", "getCompany");
			param.put("cityId", getIntent().getStringExtra("cityId"));
			param.put("cityName", getIntent().getStringExtra("cityName"));
			// The loading dialog opened here is closed in onComplete.
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// A non-zero error code shows the server's message and leaves the list
						// empty.
						if (jo.getInt("error") != 0) {
							ToastUtil.show(self, jo.optString("errormsg"));
							return;
						}
						JSONArray array = jo.getJSONArray("companys");
						List<String> names = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							// Each array element is turned back into JSON text and mapped onto
							// CompanyBean.
							CompanyBean company = TGson.getObject(array.getJSONObject(i).toString(), CompanyBean.class);
							companies.add(company);
							names.add(company.getName());
						}
						listView.setAdapter(new ArrayAdapter<String>(self, R.layout.orders_row, names));
						// With no companies, the list is hidden and the empty view is shown in its
						// place.
						if (names.isEmpty()) {
							listView.setVisibility(View.GONE);
							findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					// A network failure shows a generic retry toast; the list stays as it was.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The bean in companies at the tapped position is returned. This needs the reply to have
		// filled both lists together.
		data.putExtra("data", companies.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
