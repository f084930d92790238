/*
 * Reads the route plan node from the launching intent and, when there is one, writes its name and
 * its latitude and longitude on two lines into the node view. With no node, the view keeps its
 * layout text.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.bravono.taxi.custom.HeadView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import net.chexingwang.driver.R;

/**
 * The navigation guide screen that BaiDuNaviUtil opens once a route is planned. It shows the
 * start node of extra "routePlanNode".
 */
public class BNDemoGuideActivity extends BaseActivity {
	private HeadView headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bn_guide);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("导航");
		headView.setRightIcon(0);
		// A missing extra gives null, so the screen still opens.
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		if (node != null) {
			((TextView) findViewById(R.id.node)).setText(
					node.getName() + "\n" + node.getLatitude() + ", " + node.getLongitude());
		}
	}
}
