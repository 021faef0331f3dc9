/*
 * Shows one rental order taken from a list passed in the Intent and pays for it through the Alipay
 * SDK. Tapping the pay button posts the user's token to the order's payment URL. The "parameter"
 * field of the JSON reply is handed to PayTask on a new thread. The raw result string comes back
 * to the main thread as a message to mHandler, which turns its status into a toast and closes the
 * screen on success. The Intent must carry a "LIST" serializable and a "POS" string that parses to
 * a valid index into it.
 */
package com.garnorex.yz.manger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.alipay.PayResult;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.http.HttpUtil;
import com.garnorex.yz.moudle.MyRentInfo;
import com.garnorex.yz.tools.CommonUtil;
import com.garnorex.yz.tools.UserService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝获取支付数据，然后调用。
 *
 */
public class ALiPayActivity extends BaseActivity {

	/**
	 * Tag for a message whose obj is the raw result string from PayTask.pay, decoded in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * mHandler shows msg.obj in a toast for messages carrying this tag.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	private TextView tvAliPay;
	private RelativeLayout layout_back;

	private List<MyRentInfo> mySendList;
	/**
	 * The order at position POS in mySendList; its id builds the payment URL and its fields fill
	 * the summary views.
	 */
	private MyRentInfo sendInfo;

	private ImageView imgProduct;
	private TextView textName;
	private TextView tvDesc;
	private TextView tvZuJin;
	private TextView tvZuJinTime;
	private TextView tvTotal;
	private TextView tvRentTime;
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ali_pay_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		user = UserService.getInstance(mContext);
		tvAliPay = (TextView) findViewById(R.id.tvAliPay);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		mySendList = (List<MyRentInfo>) getIntent().getSerializableExtra("LIST");
		// POS arrives as a string and is parsed, so a non-numeric or out-of-range value throws
		// here while the view is being set up.
		sendInfo = mySendList.get(Integer.parseInt(getIntent().getStringExtra("POS")));

		imgProduct = (ImageView) findViewById(R.id.imgProduct);
		textName = (TextView) findViewById(R.id.textName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvZuJin = (TextView) findViewById(R.id.tvZuJin);
		tvZuJinTime = (TextView) findViewById(R.id.tvZuJinTime);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvRentTime = (TextView) findViewById(R.id.tvRentTime);

		// product_urls holds comma-separated image URLs and only the first is shown, e.g.
		// "a.jpg,b.jpg" displays a.jpg.
		CommonUtil.displayImage(sendInfo.product_urls.split(",")[0], imgProduct);
		textName.setText(sendInfo.product_name);
		tvDesc.setText(sendInfo.product_desc);
		tvZuJin.setText("租金：¥" + sendInfo.actual_rental);
		tvZuJinTime.setText("押金：¥" + sendInfo.actual_pledge);
		tvRentTime.setText("租借时长：" + sendInfo.duration + sendInfo.timing_unit_name);
		tvTotal.setText("合计金额：¥" + sendInfo.actual_amount);

	}

	@Override
	protected void initListener() {
		super.initListener();
		tvAliPay.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvAliPay:
			ALiPay();
			break;
		default:
			break;
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private void ALiPay() {
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		showProgress();
		// The order id is appended to the payment path, e.g. id 42 posts to payOrder + "/42". The
		// progress dialog shown just before is cancelled in both callbacks.
		HttpUtil.post(Constants.payOrder + "/" + sendInfo.id, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgress();
				if (arg2 != null) {
					String str = new String(arg2);
					System.out.println("获取到的支付数据是"+str);
					 JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(str);
						// A reply that is not valid JSON is only logged, with no toast, and the
						// payment screen is never opened.
						payAli(jsonObj.optString("parameter"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				cancelProgress();
				CommonUtil.toast("网络请求失败", mContext);
			}
		});
		
		
	}
	/**
	 * 支付
	 */
	private void payAli(final String payInfo) {
		Log.e("TAG", payInfo);
		// The SDK call is made on a separate thread, and the result is handed to mHandler instead
		// of touching views from that thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ALiPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo,true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// mHandler belongs to the main thread, so the result is processed there.
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw SDK string into memo, result and status, and all three
				// are logged.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签

				Log.e("TAG", payResult.getMemo());
				String resultInfo = payResult.getResult();
				Log.e("TAG", resultInfo);
				String resultStatus = payResult.getResultStatus();
				Log.e("TAG", resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtil.toast("支付成功", mContext);
					// Only status "9000" closes the screen; any other status leaves it open after
					// the toast, so the user can tap pay again.
					ALiPayActivity.this.finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						CommonUtil.toast("支付结果确认中", mContext);

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						CommonUtil.toast("支付失败", mContext);

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				CommonUtil.toast("检查结果为：" + msg.obj,mContext);
				break;
			}
			default:
				break;
			}
		};
	};
}
