/*
 * On open, each field shows the saved preference, or the current Config value when nothing is
 * saved. Submit parses both ports first and stops on bad input. It then writes the four values
 * into Config's static fields, adds a scheme to the web address if it has none, and calls
 * Config.recreate. Finally it saves all four as strings and closes.
 */
package cn.com.bravono.taxi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.bravono.taxi.common.Config;
import cn.com.bravono.taxi.util.ToastUtil;

import net.chexingwang.driver.R;

/**
 * Edits the server address, ports and web address. Values are stored in the "config" preferences and
 * override the Config defaults.
 */
public class ConfigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipconfig);

		final EditText ipLocation = (EditText) findViewById(R.id.config_ip_location);
		final EditText tcpPortLocation = (EditText) findViewById(R.id.config_port_tcp_location);
		final EditText udpPortLocation = (EditText) findViewById(R.id.config_port_udp_location);
		final EditText ipWeb = (EditText) findViewById(R.id.config_web_location);

		View submit = findViewById(R.id.config_submit);

		final SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);

		ipLocation.setText(prefs.getString("ip_location", Config.SERVER_IP + ""));
		tcpPortLocation.setText(prefs.getString("tcp_port_location", Config.SERVER_TCP_PORT + ""));
		udpPortLocation.setText(prefs.getString("udp_port_location", Config.SERVER_UDP_PORT + ""));
		ipWeb.setText(prefs.getString("ip_web", Config.WEB_SERVER_IP + ""));

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-numeric port text changes and saves nothing.
				int tcpPort, udpPort;
				try {
					// Integer.valueOf rejects only non-integer text, so negative values or values
					// above 65535 are accepted.
					tcpPort = Integer.valueOf(tcpPortLocation.getText().toString());
					udpPort = Integer.valueOf(udpPortLocation.getText().toString());
				} catch (NumberFormatException e) {
					ToastUtil.show(ConfigActivity.this, "请输入正确的端口");
					return;
				}
				// The server address text is not checked; whatever is typed, including nothing, is
				// assigned and saved.
				Config.SERVER_IP = ipLocation.getText().toString();
				Config.SERVER_TCP_PORT = tcpPort;
				Config.SERVER_UDP_PORT = udpPort;
				
				String ipWebStr = ipWeb.getText().toString();
				if (!ipWebStr.startsWith("http://") && !ipWebStr.startsWith("https://"))
					ipWebStr = "http://" + ipWebStr;
				Config.WEB_SERVER_IP = ipWebStr;

				// Runs after the new address, ports and web address are assigned and before they are saved.
				Config.recreate();

				SharedPreferences.Editor edt = prefs.edit();
				edt.putString("ip_location", Config.SERVER_IP + "");
				edt.putString("tcp_port_location", Config.SERVER_TCP_PORT + "");
				edt.putString("udp_port_location", Config.SERVER_UDP_PORT + "");
				edt.putString("ip_web", Config.WEB_SERVER_IP + "");
				edt.commit();

				finish();

				// The toast is shown after finish has been requested, so it appears as the screen
				// closes.
				ToastUtil.show(ConfigActivity.this, "修改成功");
			}
		});
	}
	
}
