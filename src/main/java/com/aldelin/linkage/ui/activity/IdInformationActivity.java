/*
 * Collects the recipient details needed to claim a points-mall exchange or a lottery prize. Each
 * launcher puts the exchange type and its data in the intent, and processIntent reads them back
 * and settles the goods type. The goods type picks which fields initView shows and prefills, which
 * fields afterTextChanged needs before the submit button becomes clickable, and which checks
 * submitCheck applies. submit reads the fields, validates them, then calls the mall exchange or
 * the lottery update endpoint by type. On success the entered details are stored on the user and
 * the success screen replaces this one.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommodityResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.CheckedFlag;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.IdCardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;

public class IdInformationActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener {

	private EditText mName;
	private EditText mIdCard;
	private EditText mAddress;
	private EditText mTelephone;
	private TextView mSubmit;
	/**
	 * Either "mall" or "lottery" as set by the launchers; any other value makes submit send
	 * nothing.
	 */
	private String mType;
	private CommodityVo commodityVo;
	private String mActivityNo;
	/**
	 * Exchange quantity, read as -1 when the intent has no goods_number, as on the lottery path.
	 */
	private long mNumber;
	private String mUserName;
	private String mUserIdCard;
	private String mUserAddress;
	private String mUserTelephone;
	/**
	 * Read as -1 when absent, and submit then skips the lottery request.
	 */
	private long mLotteryId;
	/**
	 * 0 shows the name and ID-card fields, and 1 shows name, address and telephone. It stays 0
	 * when the type is neither "mall" nor "lottery", since that is an int field's default.
	 */
	private int mGoodsType;
	private int mShippingMethod;
	private TextView mRemark;
	private TextView mTextName;
	private TextView mTextIdCard;
	private TextView mTextAddress;
	private TextView mTextTelephone;

	/**
	 * 从积分商城兑换跳转
	 *
	 * @param type     兑换类型
	 */
	public static void launchScore(Activity activity, String type, CommodityVo vo, String activityNo, long number) {
		// Null arguments are left out of the intent, so processIntent reads them back as null; the
		// quantity is always added.
		Intent intent = new Intent(activity, IdInformationActivity.class);
		if (type != null) {
			intent.putExtra("exchange_type", type);
		}
		if (vo != null) {
			intent.putExtra("commodity", vo);
		}
		if (activityNo != null) {
			intent.putExtra("activity_no", activityNo);
		}
		intent.putExtra("goods_number", number);
		activity.startActivity(intent);
	}

	/**
	 * 从开奖给予接口调专
	 *
	 * @param type      兑换类型
	 * @param lotteryId 抽奖活动id
	 */
	public static void launchLottery(Activity activity, String type, long lotteryId, int goodsType, int shippingMethod) {
		Intent intent = new Intent(activity, IdInformationActivity.class);
		if (type != null) {
			intent.putExtra("exchange_type", type);
		}
		// This launcher always adds the lottery extras. The mall launcher adds none of them, so on
		// that path the lottery id and shipping method read back as -1.
		intent.putExtra("lottery_id", lotteryId);
		intent.putExtra("lottery_goods_type", goodsType);
		intent.putExtra("shipping_method", shippingMethod);
		activity.startActivity(intent);
	}

	private void processIntent(Intent intent) {
		mType = intent.getStringExtra("exchange_type");
		commodityVo = (CommodityVo) intent.getSerializableExtra("commodity");
		mActivityNo = intent.getStringExtra("activity_no");
		mNumber = intent.getLongExtra("goods_number", -1);
		mLotteryId = intent.getLongExtra("lottery_id", -1);
		mShippingMethod = intent.getIntExtra("shipping_method", -1);
		// For "mall" the goods type comes from the commodity, and for "lottery" from the
		// lottery_goods_type extra. A value other than 0 or 1 matches no branch in initView,
		// afterTextChanged or submitCheck.
		if ((mType != null) && mType.equals("mall")) {
			mGoodsType = commodityVo.goodsType;
		} else if ((mType != null) && mType.equals("lottery")) {
			mGoodsType = intent.getIntExtra("lottery_goods_type", -1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		processIntent(getIntent());
		setTitle(R.string.id_information);
		setContentView(R.layout.activity_id_information);
		initView();
	}

	private void initView() {
		mTextName = (TextView) findViewById(R.id.text_name);
		mName = (EditText) findViewById(R.id.tv_name);
		mTextIdCard = (TextView) findViewById(R.id.text_idCard);
		mIdCard = (EditText) findViewById(R.id.tv_idCard);
		mTextAddress = (TextView) findViewById(R.id.text_address);
		mAddress = (EditText) findViewById(R.id.tv_address);
		mTextTelephone = (TextView) findViewById(R.id.text_telephone);
		mTelephone = (EditText) findViewById(R.id.tv_telephone);
		mRemark = (TextView) findViewById(R.id.tv_remark);
		mSubmit = (TextView) findViewById(R.id.tv_submit);

		mName.addTextChangedListener(this);
		mIdCard.addTextChangedListener(this);
		mAddress.addTextChangedListener(this);
		mTelephone.addTextChangedListener(this);
		mSubmit.setOnClickListener(this);
		// Setting a click listener makes a view clickable, so disabling it has to come after that
		// call. afterTextChanged enables it again once the required fields are filled.
		mSubmit.setClickable(false);
		mIdCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter on this field submits directly, whether or not the button is
				// clickable, though submitCheck still validates the input.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submit();
					return true;
				}
				return false;
			}
		});
		mTelephone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submit();
					return true;
				}
				return false;
			}
		});

		// For type 0 the name and ID card are prefilled from the user, and for type 1 the receipt
		// name, address and mobile are. The watcher is already attached, so these setText calls
		// run afterTextChanged and the button state reflects the prefilled values.
		if (mGoodsType == 0) {
			mName.setHint(R.string.hint_score_name);
			mTextIdCard.setVisibility(View.VISIBLE);
			mIdCard.setVisibility(View.VISIBLE);
			mTextAddress.setVisibility(View.GONE);
			mAddress.setVisibility(View.GONE);
			mTextTelephone.setVisibility(View.GONE);
			mTelephone.setVisibility(View.GONE);
			mRemark.setText(R.string.remark_score);
			if (!TextUtils.isEmpty(user.getName())) {
				mName.setText(user.getName());
			}
			if (!TextUtils.isEmpty(user.getIdentityCard())) {
				mIdCard.setText(user.getIdentityCard());
			}
			//实物商品打开地址详细信息
		} else if (mGoodsType == 1) {
			mName.setHint(R.string.hint_draw_name);
			mTextIdCard.setVisibility(View.GONE);
			mIdCard.setVisibility(View.GONE);
			mTextAddress.setVisibility(View.VISIBLE);
			mAddress.setVisibility(View.VISIBLE);
			mTextTelephone.setVisibility(View.VISIBLE);
			mTelephone.setVisibility(View.VISIBLE);
			mRemark.setText(R.string.remark_draw);
			if (!TextUtils.isEmpty(user.getReceiptUser())) {
				mName.setText(user.getReceiptUser());
			}
			if (!TextUtils.isEmpty(user.getReceiptAdress())) {
				mAddress.setText(user.getReceiptAdress());
			}
			if (!TextUtils.isEmpty(user.getReceiptMobile())) {
				mTelephone.setText(user.getReceiptMobile());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit() {
		mUserName = mName.getText().toString();
		// Letters in the ID card are upper-cased, so "x" and "X" are treated the same when
		// validated and sent.
		mUserIdCard = mIdCard.getText().toString().toUpperCase();
		mUserAddress = mAddress.getText().toString();
		mUserTelephone = mTelephone.getText().toString();

		// submitCheck returns true when a check fails, so a request goes out only on false. A mall
		// request also needs a commodity, and a lottery request needs an id other than -1.
		if (!submitCheck()) {
			if ((mType != null) && mType.equals("mall") && (commodityVo != null)) {
				addScoreExchange();
			} else if ((mType != null) && mType.equals("lottery") && (mLotteryId != -1)) {
				addLotteryExchange();
			}
		}
	}

	/**
	 * 支付兑换积分商品接口
	 */
	private void addScoreExchange() {
		// mUserName is passed twice: once beside the ID card and once as the recipient name beside
		// address and telephone. Department number and org name come from the application's area
		// entity.
		ApiClient.addExchangeRecord(this, user.getNickName(), Long.parseLong(user.getId()), user.getMobile(), commodityVo.goodsName,
				commodityVo.goodsType, commodityVo.exchangePoints, App.getApplication().getAreaSpecialEntity().departmentNo,
				App.getApplication().getAreaSpecialEntity().orgName, mNumber, commodityVo.id, commodityVo.goodsNo, commodityVo.quota,
				commodityVo.operators, mUserName, mUserIdCard, mActivityNo, commodityVo.shippingMethod, mUserName, mUserAddress, mUserTelephone,
				new GatewayCallback<CommodityResponse>() {
					@Override
					public void onSuccess(CommodityResponse response) {
						if (!isFinishing()) {
							if (response.isSuccess()) {
								CommodityVo betaVo = response.response.getModule();
								ToastUtil.showToast(IdInformationActivity.this, getResources().getString(R.string.score_success));
								// The local score drops by points times quantity; for example, 200
								// points times 3 gives changeScore(-600). The product is cast to
								// int before it is negated.
								App.getApplication().changeScore(-(int) (commodityVo.exchangePoints * mNumber));
								// Stored identity or receipt details are overwritten only when
								// every part of that group was entered. Hidden fields are never
								// prefilled, so a type-0 exchange leaves the receipt details alone
								// and a type-1 exchange leaves the identity alone.
								if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserIdCard)) {
									user.setName(mUserName);
									user.setIdentityCard(mUserIdCard);
								}
								if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserAddress) && !TextUtils.isEmpty(mUserTelephone)) {
									user.setReceiptUser(mUserName);
									user.setReceiptAdress(mUserAddress);
									user.setReceiptMobile(mUserTelephone);
								}
								// A CheckedFlag with checked set to true is posted on the default
								// EventBus for its subscribers.
								CheckedFlag flag = new CheckedFlag();
								flag.checked = true;
								EventBus.getDefault().post(flag);

								// The success screen gets the server's returned expiry date, goods
								// type, shipping method and exchange code, with -1 in the lottery
								// id slot.
								ScoreMallSuccessActivity.launch(IdInformationActivity.this, "mall", betaVo.exchangeOverDate,
										betaVo.goodsType, betaVo.shippingMethod, betaVo.exchangeCode, -1);
								finish();
							} else {
								toastIfResumed(response.getErrorMessage());
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMessage());
					}
				});
	}

	/**
	 * 更新开奖记录接口
	 */
	private void addLotteryExchange() {
		ApiClient.updateLotteryRecord(this, mLotteryId, mUserName, mUserIdCard, mUserName, mUserAddress, mUserTelephone,
				new GatewayCallback<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse response) {
						if (!isFinishing()) {
							if (response.isSuccess()) {
								ToastUtil.showToast(IdInformationActivity.this, getResources().getString(R.string.score_success));
								if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserIdCard)) {
									user.setName(mUserName);
									user.setIdentityCard(mUserIdCard);
								}
								if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserAddress) && !TextUtils.isEmpty(mUserTelephone)) {
									user.setReceiptUser(mUserName);
									user.setReceiptAdress(mUserAddress);
									user.setReceiptMobile(mUserTelephone);
								}
								// The lottery path passes null for the expiry date and exchange
								// code, along with its own goods type, shipping method and lottery
								// id.
								ScoreMallSuccessActivity.launch(IdInformationActivity.this, "lottery", null, mGoodsType,
										mShippingMethod, null, mLotteryId);
								finish();
							} else {
								toastIfResumed(response.getErrorMessage());
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMessage());
					}
				});
	}

	/**
	 * 提交时检查
	 */
	private boolean submitCheck() {
		// 名字检查
		if (!StringUtils.isValidName(mUserName)) {
			// A name that fails isValidName stops here. Like every failed check below, it shows a
			// toast and returns true, which is the reverse of a usual validity flag.
			ToastUtil.showToast(this, getString(R.string.name_error));
			return true;
			// 身份证校验
		} else if (mGoodsType == 0) {
			String errorMessage = null;
			try {
				errorMessage = IdCardUtils.validateIdCard(mUserIdCard);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A null or empty message from validateIdCard counts as a valid ID card.
			if (!TextUtils.isEmpty(errorMessage)) {
				ToastUtil.showToast(this, errorMessage);
				return true;
			}
			// 实物商品地址校验
		} else if (mGoodsType == 1) {
			// 实物商品地址详细
			if ((mUserAddress == null) || (mUserAddress.trim().length() == 0)) {
				ToastUtil.showToast(this, getString(R.string.address_error));
				return true;
			}
			// 实物商品电话
			if (mUserTelephone.trim().length() < 11) {
				// Only length is checked here: a trimmed entry of 10 characters fails, while any
				// entry of 11 or more passes.
				ToastUtil.showToast(this, getString(R.string.telephone_error));
				return true;
			}
		}
		// Reached when every check passes, or when the goods type is neither 0 nor 1, in which
		// case only the name was checked.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 姓名与身份证
		if (mGoodsType == 0) {
			// All four fields share this watcher, so each edit re-checks every required field for
			// the current type. Type 0 needs a non-blank name and ID card, and type 1 needs a
			// non-blank name, address and telephone. The button's background and clickability
			// always switch together.
			if ((mName.getText().toString().trim().length() > 0) && (mIdCard.getText().toString().trim().length() > 0)) {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid));
				mSubmit.setClickable(true);
			} else {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_fourth));
				mSubmit.setClickable(false);
			}
			// 实物
		} else if (mGoodsType == 1) {
			if ((mName.getText().toString().trim().length() > 0) && (mAddress.getText().toString().trim().length() > 0) &&
					(mTelephone.getText().toString().trim().length() > 0)) {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid));
				mSubmit.setClickable(true);
			} else {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_fourth));
				mSubmit.setClickable(false);
			}
		}
	}
}
