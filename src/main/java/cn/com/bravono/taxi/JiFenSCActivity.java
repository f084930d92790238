/*
 * Overrides WebActivity's title and URL so that neither comes from intent extras; the URL carries
 * the driver's id as taxiId.
 */
package cn.com.bravono.taxi;

import cn.com.bravono.taxi.common.Config;

/**
 * 积分商城: the web server's mall page for the signed-in driver.
 */
public class JiFenSCActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "积分商城";
	}

	@Override
	protected String getUrl() {
		return Config.WEB_SERVER_IP + "/mall?taxiId=" + TaxiState.Driver.id;
	}
}
