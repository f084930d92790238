/*
 * Sends the driver's feedback text to the server and closes the screen once the server accepts it.
 * The submit button stays disabled from the send until the reply completes, so one tap gives one
 * request. A refused or failed send keeps the screen and the text so the driver can try again.
 */
package cn.com.bravono.taxi.three.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.bravono.taxi.BaseActivity;
import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * 意见反馈: sends the typed text to the server and closes on success.
 */
public class Feedback extends BaseActivity {
	private HeadView headView;
	private EditText contentEditText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("意见反馈");
		headView.setRightIcon(0);
		contentEditText = (EditText) findViewById(R.id.feedback_content);
		submitButton = (Button) findViewById(R.id.feedback_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so text made only of spaces is refused like empty text.
				String content = contentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(Feedback.this, "请输入反馈内容");
				} else {
					// The driver id is taken when the button is tapped.
					send(TaxiState.Driver.id, content);
				}
			}
		});
	}

	private void send(long taxiId, String content) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "userAction");
			param.put("method", "feedback");
			param.put("taxiId", taxiId);
			param.put("content", content);
			showLoadingDialog("提交中...");
			// Disabled before sending, so repeated taps cannot send twice.
			submitButton.setEnabled(false);
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("error") == 0) {
							ToastUtil.show(Feedback.this, "提交成功，感谢您的反馈");
							// The screen closes only on error 0.
							finish();
						} else {
							// The typed text stays for another try.
							ToastUtil.show(Feedback.this, jo.getString("errormsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					ToastUtil.show(Feedback.this, "网络连接失败,请稍后重试");
				}

				@Override
				public void onComplete() {
					super.onComplete();
					// Re-enabled after every reply, success included, before the dialog is closed.
					submitButton.setEnabled(true);
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			// If building or sending the request throws, the button and dialog are restored here,
			// because onComplete will never run.
			e.printStackTrace();
			submitButton.setEnabled(true);
			cancelLoadingDialog();
		}
	}
}
