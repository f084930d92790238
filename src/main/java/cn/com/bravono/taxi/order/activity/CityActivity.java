/*
 * Shows the cities stored in the session as a list, with the located city moved to the top and
 * labelled. A tap broadcasts the picked city inside this app's own package and closes the screen.
 * The list of cities and the list of labels share positions, so a tap position indexes straight
 * into cities.
 */
package cn.com.bravono.taxi.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.custom.Cities;
import cn.com.bravono.taxi.custom.HeadView;

import java.util.ArrayList;
import java.util.List;

import net.chexingwang.driver.R;

/**
 * The cities the session keeps. Extra "dingweiname" (the located city) puts that city first. A
 * pick is sent as broadcast com.book.cityaction with extras id, name and carNumber (the city's
 * plate prefix), and the screen closes.
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * This list is reordered in place, so its positions match the labels in the adapter.
	 */
	private List<Cities.City> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		((HeadView) findViewById(R.id.headView)).setTitle(getString(R.string.orders_city_title));

		SessionAdapter sessionAdapter = new SessionAdapter(this);
		cities = sessionAdapter.getCityList();
		// The adapter is closed as soon as the list is read. The list is then used as a plain
		// in-memory copy.
		sessionAdapter.close();

		// The located name may carry a suffix ("晋城市" for "晋城").
		String located = getIntent().getStringExtra("dingweiname");
		int first = -1;
		if (!TextUtils.isEmpty(located)) {
			// The first city whose name is a prefix of the located name wins, and the loop stops
			// there. For example, "晋城市" matches the city named "晋城".
			for (int i = 0; i < cities.size() && first < 0; i++) {
				if (located.startsWith(cities.get(i).name)) {
					first = i;
				}
			}
		}
		// If first is 0 the city is already on top. If first is -1 nothing matched, and the order
		// stays as stored.
		if (first > 0) {
			cities.add(0, cities.remove(first));
		}

		List<String> names = new ArrayList<String>();
		for (Cities.City city : cities) {
			names.add(city.name + "（" + city.provice + "）");
		}
		if (first >= 0) {
			// The label prefix is added only when a match was found. By then that city sits at
			// index 0.
			names.set(0, "定位城市：" + names.get(0));
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.orders_row, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cities.City city = cities.get(position);
		Intent intent = new Intent("com.book.cityaction");
		// Setting the package limits the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("id", String.valueOf(city.id));
		intent.putExtra("name", city.name);
		intent.putExtra("carNumber", city.cityNameSimple);
		sendBroadcast(intent);
		finish();
	}
}
