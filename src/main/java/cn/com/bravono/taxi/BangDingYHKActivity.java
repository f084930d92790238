/*
 * Screen where a driver binds a bank card for withdrawals. On creation it asks the server (method
 * haveWathdrawMessage) for a saved record for TaxiState.Driver.id. When the reply has error 0,
 * setiscun pre-fills the form. The bank name can only be set from that record or from the
 * KaiHuHangActivity picker, which returns via onActivityResult. Submitting validates the fields in
 * a fixed order, then saveTixian sends saveWathdrawMessage. mProgressDialog is shown while that
 * save is in flight.
 */
package cn.com.bravono.taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.bravono.numCheck.BankCardCheck;
import cn.com.bravono.numCheck.CheckIDFormat;
import cn.com.bravono.taxi.custom.HeadView;
import cn.com.bravono.taxi.util.ToastUtil;
import cn.com.bravono.taxi.util.XTCPUtil;

import net.chexingwang.driver.R;

import org.json.JSONObject;

/**
 * 绑定银行卡activity
 */
public class BangDingYHKActivity extends BaseActivity implements View.OnClickListener{
    private HeadView headView;
    /**
     * A plain TextView, not an EditText. Its text comes only from the saved record or from the
     * picker result.
     */
    private TextView et_kaihuhang;
    private EditText mEt_name;
    private EditText mEt_shenfenz;
    private EditText mEt_yinhangk;
    /**
     * Holds the picker Intent. A new one is built on every tap of the bank field.
     */
    private Intent intent;
    private Button btn;
    /**
     * Created in onCreate. It is shown only by saveTixian and cancelled in that request's
     * onComplete or on a send exception.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangdingyhk);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请求数据...");
        initHead();
        init();
        // Starts the prefill lookup right away. If the reply has error 0, setiscun overwrites
        // whatever the four fields hold at that moment.
        getiscuanzai(TaxiState.Driver.id);
    }
 
    private void initHead() {
        headView = (HeadView) findViewById(R.id.headView);
        headView.setTitle("绑定银行卡");
        headView.setRightIcon(0);
    }
    private void init() {
        et_kaihuhang = (TextView) findViewById(R.id.et_kaihuhang);
        mEt_name = (EditText) findViewById(R.id.et_name);
        mEt_shenfenz = (EditText) findViewById(R.id.et_shenfenz);
        mEt_yinhangk = (EditText) findViewById(R.id.et_yinhangk);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        et_kaihuhang.setOnClickListener(this);
    }
    /**
     * Checks bank, name, ID number and card in that order. The first failing check shows a toast
     * and stops, so nothing is sent until all of them pass.
     */
    private void bangding() {
        String kaihuhang = et_kaihuhang.getText().toString();
        String name = mEt_name.getText().toString();    
        String shenfenz = mEt_shenfenz.getText().toString();
        String yinhangka = mEt_yinhangk.getText().toString();
        if(TextUtils.isEmpty(kaihuhang)){
            ToastUtil.show(this,"请选择开户行");
        }else if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this,"请输入姓名");
        }else if (TextUtils.isEmpty(shenfenz)) {
            ToastUtil.show(this,"请输入身份证号");
        }else  {
            try {
                // A false result from IDCardValidate shows a toast and returns. If the validator
                // throws instead, the exception is only printed and the flow goes on to the card
                // checks.
                if(false == CheckIDFormat.IDCardValidate(shenfenz)){
                    ToastUtil.show(this,"请输入正确的身份证号");
                    return ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // TaxiId, bankId(银行卡号), idCard(身份证号), bankAccount(开户行),name(姓名)
            if (TextUtils.isEmpty(yinhangka)) {
                ToastUtil.show(this,"请输入银行卡号");
            }else if (!BankCardCheck.checkBankCard(yinhangka)) {
                ToastUtil.show(this, "请输入正确的卡号");
            }else{
                // Argument order is card, ID, name, bank, matching saveTixian's bankId, idCard,
                // name, bankAccount. The bank name is sent as bankAccount.
                saveTixian(TaxiState.Driver.id, yinhangka, shenfenz,name,kaihuhang);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.et_kaihuhang:
            // Request code 1 must match the case 1 branch in onActivityResult, which reads the
            // chosen bank name.
            intent = new Intent(this,KaiHuHangActivity.class);
            startActivityForResult(intent,1);
            break;
        case R.id.btn://绑定接口
            bangding();//用这个接口做判断
            break;
        default:
            break;
        }
    }

    /**
     * Shows the progress dialog, then builds a JSON request with action withdrawAction and the
     * five fields named in the parameters. On a parsed reply, error 0 closes the screen and shows
     * a success toast; any other value shows a failure toast. A reply that does not parse, or has
     * no "error" key, is only printed.
     */
    private void saveTixian(long taxiId,String bankId,String idCard,String name,String bankAccount) {
        mProgressDialog.show();
        // TaxiId, bankId(银行卡号), idCard(身份证号), bankAccount(开户行),name(姓名)
      try {
          JSONObject param=new JSONObject();
          param.put("action", "withdrawAction");
          param.put("method", "saveWathdrawMessage");
          param.put("taxiId", taxiId);
          param.put("bankId", bankId);
          param.put("idCard", idCard);
          param.put("bankAccount", bankAccount);
          param.put("name", name);
          XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
            
            @Override
            public void onSuc(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    int error=object.getInt("error");
                    // The toast uses this activity as its context even though finish() was called
                    // on the line before.
                    if(error==0){
                        finish();
                        ToastUtil.show(BangDingYHKActivity.this,"已成功绑定银行卡");
                    }else{
                        ToastUtil.show(BangDingYHKActivity.this,"失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onComplete() {
                // Cancels the dialog once the request completes, whatever its outcome.
                mProgressDialog.cancel();
            }
            
            @Override
            public void error(Throwable e, int errorcode) {
                
            }
        });
      } catch (Exception e) {
          e.printStackTrace();
          // Also cancels the dialog here, so an exception while building or sending the request
          // does not leave it on screen.
          mProgressDialog.cancel();
      }
      
    }
    /**
     * 判断是以前是否填写了
     */
    private void getiscuanzai(long taxiId) {
        try {
            JSONObject param=new JSONObject();
            param.put("action", "withdrawAction");
            param.put("method", "haveWathdrawMessage");
            param.put("taxiId", taxiId);
            XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
                
                @Override
                public void onSuc(String result) {
                    try {
                        JSONObject object=new JSONObject(result);
                        int error=object.getInt("error");
                        String bankid=object.getString("bankId");
                        String idcard=object.getString("idCard");
                        String name=object.getString("name");
                        String kaihuhang=object.getString("bankAccount");
                        setiscun(error,bankid,idcard,name,kaihuhang);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onStart() {
                    
                }
                
                @Override
                public void onComplete() {
                    
                }
                
                @Override
                public void error(Throwable e, int errorcode) {
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only error 0 fills the form: bankId goes to the card field and bankAccount to the bank-name
     * view. Any other code leaves the fields as they are.
     */
    private void setiscun(int error,String bankid,String idcard,String name,String kaihuhang) {
        switch (error) {
        case 0:
            mEt_name.setText(name);
            mEt_shenfenz.setText(idcard);
            mEt_yinhangk.setText(bankid);
            et_kaihuhang.setText(kaihuhang);
            break;
        
        default:
            break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and resultCode is not checked. A null Intent or an empty
        // "name" extra keeps the current bank text.
        switch (requestCode) {
        case 1:
            if(data!=null){
                String bankName = data.getStringExtra("name");
                if(TextUtils.isEmpty(bankName)){
                }else{
                    et_kaihuhang.setText(bankName);
                }
            }
            break;
        
        default:
            break;
        }
    }
}
