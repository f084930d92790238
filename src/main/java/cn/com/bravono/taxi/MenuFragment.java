/*
 * Builds a sliding side menu as a plain click listener inside a host Activity. The constructor
 * inflates menu_frame into backView, hidden, and prepares two 300 ms slide animations. open, close
 * and toggle slide left_content in from the left edge or back out, with isOpen tracking state and
 * the view hidden only after the close slide ends. Name, phone and avatar come from the session
 * keys LoginActivity writes, and getUserInfo fills the counters from the server.
 */
package cn.com.bravono.taxi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bravono.taxi.bean.UserProfile;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.common.SessionAdapter;
import cn.com.bravono.taxi.datas.TaxiData;
import cn.com.bravono.taxi.three.activity.Message;
import cn.com.bravono.taxi.three.activity.OrderHistory;
import cn.com.bravono.taxi.util.LoginUtil;
import cn.com.bravono.taxi.util.ShareUtils;
import cn.com.bravono.taxi.util.TaxiImageLoader;

import net.chexingwang.driver.R;

public class MenuFragment implements View.OnClickListener {
	private View right_space;
	private Animation left_right;
	private Animation right_left;
	/**
	 * Flips at the start of open or close, before the animation finishes, so onBack and toggle act
	 * on the target state.
	 */
	private boolean isOpen = false;
	private View currentView;
	private Activity context;
	private ViewGroup backView;
	private View left_content;
	SessionAdapter session;
	private TextView mTv_name;
	private TextView mTv_phone;
	private TextView mMessage_num;
	private TextView mWeiyue_num;
	private TextView mTv_ordernum;
	private View my_jifen;
	public TextView number;
	private TextView myMsgNumber;
	UserProfile user;
	ImageView mImageView_head;
	
	
	public static void setNumber(String msg){
	}
	
	public MenuFragment(Activity contxt, ViewGroup backView) {
		this.context = contxt;
		this.backView = backView;
		// The host container is made visible here; showing or hiding the menu afterwards only
		// changes currentView.
		backView.setVisibility(View.VISIBLE);
		initAnim();
		initview();
	}

	private Activity getActivity() {

		return context;
	}

	private void startActivity(Intent intent) {

		context.startActivity(intent);
	}

	/**
	 * Returns false when the press was used to close the open menu, and true when the caller
	 * should handle back itself.
	 */
	public boolean onBack() {

		if (isOpen) {

			close();

			return false;
		}

		return true;
	}

	public void open() {
		// Made visible before the slide starts so the entering motion is seen.
		currentView.setVisibility(View.VISIBLE);
		isOpen = true;
		left_content.clearAnimation();
		left_content.startAnimation(left_right);
	}

	public void toggle() {
		if (isOpen) {
			close();
		} else {
			open();
		}
	}

	public void close() {
		isOpen = false;
		left_content.clearAnimation();
		left_content.startAnimation(right_left);
	}

	private void initAnim() {
		// Starts one full parent width to the left (-1) and ends in place (0); right_left runs the
		// reverse with no vertical movement.
		left_right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1F,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);

		right_left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);

		left_right.setDuration(300);
		right_left.setDuration(300);
		left_right.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		right_left.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The menu is hidden only once the slide-out ends, so the closing motion stays
				// visible.
				currentView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Scoped to the inflated menu, so it works only after initview has set currentView.
	 */
	private View findViewById(int id) {
		return currentView.findViewById(id);
	}

	private void initview() {
		session = new SessionAdapter(getActivity());
		// Inflated without a parent, then added to backView to fill it completely.
		currentView = LayoutInflater.from(context).inflate(R.layout.menu_frame,
				null);
		currentView.setVisibility(View.INVISIBLE);
		backView.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		left_content = findViewById(R.id.left_content);
		right_space = findViewById(R.id.right_space);
		
		

		// Tapping the empty area beside the panel closes the menu.
		right_space.setOnClickListener(this);
		mImageView_head = (ImageView) findViewById(R.id.imageView_head);
		
		
		mTv_name = (TextView) findViewById(R.id.tv_name);
		mTv_phone = (TextView) findViewById(R.id.tv_phone);
		mTv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		mMessage_num = (TextView) findViewById(R.id.message_num);
		mWeiyue_num = (TextView) findViewById(R.id.weiyue_num);
		

		View mMytakepart_view = findViewById(R.id.mytakepart_view);
		View mMyshort_view = findViewById(R.id.myshort_view);
		View mMybreak_view = findViewById(R.id.mybreak_view);
		View mMyidea_view = findViewById(R.id.myidea_view);
		 findViewById(R.id.mymoney_view).setOnClickListener(this);
		
		View mShare_view = findViewById(R.id.share_view);
		 myMsgNumber = (TextView) findViewById(R.id.myMsgNumber);
		 
		 number = (TextView) findViewById(R.id.tv_takepart_num);
		 // The order counter shows "0" until getUserInfo returns.
		 number.setText("0");
		 findViewById(R.id.person_info_layout).setOnClickListener(this);
		mMybreak_view.setOnClickListener(this);
		mMytakepart_view.setOnClickListener(this);
		mMyshort_view.setOnClickListener(this);
		mMyidea_view.setOnClickListener(this);
		mShare_view.setOnClickListener(this);
		my_jifen = findViewById(R.id.my_jifen);
		my_jifen.setOnClickListener(this);
		String name = session.get("_TAXI_NAME");
		// An empty or missing name falls back to a fixed default title.
		if(TextUtils.isEmpty(name)){
			mTv_name.setText("车兴出行");
		}else{
			mTv_name.setText(session.get("_TAXI_NAME") + "");
		}
		
		String phone = session.get("_TAXI_PHONE");
		if(TextUtils.isEmpty(phone)){
			mTv_phone.setText("");
		}else{
			mTv_phone.setText(session.get("_TAXI_PHONE") + "");	
		}

	}
	
	/**
	 * Starts the server stats request, then refreshes name, phone and avatar from the session at
	 * once without waiting for the reply.
	 */
	public void OnRefresh() {
		
		getUserInfo();
		
		initLocalInfo();
		
		String phone = session.get("_TAXI_PHONE");
		if(TextUtils.isEmpty(phone)){
			mTv_phone.setText("");
		}else{
			mTv_phone.setText(session.get("_TAXI_PHONE") + "");	
		}
		
	}
	
	private void initLocalInfo(){
		
		String name = session.get("_TAXI_NAME");
		if(TextUtils.isEmpty(name)){
			mTv_name.setText("车兴出行");
		}else{
			mTv_name.setText(session.get("_TAXI_NAME") + "");
		}
		
		String phone = session.get("_TAXI_PHONE");
		if(TextUtils.isEmpty(phone)){
			mTv_phone.setText("");
		}else{
			mTv_phone.setText(session.get("_TAXI_PHONE") + "");	
		}
		// The avatar loads only when a URL is stored; otherwise the image view keeps its current
		// image.
		String avatar = session.get("_AVATAR");
		if (!TextUtils.isEmpty(avatar)) {
			TaxiImageLoader.getInstance(getActivity()).display(mImageView_head,avatar);
		}

	}

	public void onDestroy() {
		// The session is closed but the field is not cleared.
		if(session!=null) session.close();
	}
	
	/**
	 * 服务器获取司机详情
	 */
	public void getUserInfo(){
		TaxiData taxiData = new TaxiData();
		taxiData.getStatByTaxiId(new LoadCallback<Result<UserProfile>>(){

			@Override
			public void handle(Result<UserProfile> t) {
				// Only an ok result updates the views. The call count fills both mTv_ordernum and
				// number, and the message count fills both mMessage_num and myMsgNumber. level is
				// turned into a string first.
				if(t.ok()){
					user = t.getData();
					mTv_ordernum.setText(user.getCallNumber());
					mWeiyue_num.setText(user.getLevel()+"");
					mMessage_num.setText(user.getMsgNumber());
					
					number.setText(user.getCallNumber());
					myMsgNumber.setText(user.getMsgNumber());
				}
			}

			@Override
			public void complete() {
				
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_space:
			
			close();
			
			break;
		case R.id.person_info_layout:
			// Profile, order history, ratings, wallet and messages open only when
			// LoginUtil.loginCheck passes; settings, share and points open without it.
			if(LoginUtil.loginCheck(getActivity())){
				personInfo();
			}
			break;
		case R.id.mytakepart_view:
			if(LoginUtil.loginCheck(getActivity())){
				startActivity(new Intent(getActivity(), OrderHistory.class));
			}
			break;
		case R.id.mybreak_view:
			if(LoginUtil.loginCheck(getActivity())){
				startActivity(new Intent(getActivity(), PingJiaActivity.class));
			}
			break;
			
		case R.id.mymoney_view:
			if(LoginUtil.loginCheck(getActivity())){
				startActivity(new Intent(getActivity(),MyQainBaoActivity.class));
			}
			
			break;
		case R.id.myshort_view:
			if(LoginUtil.loginCheck(getActivity())){
			startActivity(new Intent(getActivity(), Message.class));
			}
			break;
		case R.id.myidea_view:

			startActivity(new Intent(getActivity(), AppSetActivity.class));
			
			break;
		case R.id.share_view:

			 ShareUtils.showShare(getActivity());

			break;
		case R.id.my_jifen:
			startActivity(new Intent(getActivity(),JiFenActivity.class));
			break;
		default:
			break;
		}

	}

	private void personInfo() {		
		Intent intent = new Intent(getActivity(),CompleteUserInfoActivity.class);
		startActivity(intent);
	}
}
