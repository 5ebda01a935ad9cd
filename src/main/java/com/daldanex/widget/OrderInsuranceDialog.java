/*
 * Shows a full-width dialog, pinned to the bottom of the screen, where the user enters a declared
 * value for insurance and the fee updates as they type. The constructor loads the minimum, maximum
 * and rate from preferences into static fields. initView then fills the field from the value
 * passed in and computes the first fee. After that, the text watcher sends each edit to
 * calculateResult, which clamps the value, stores it in insurance and passes the fee to setText,
 * which stores it in insure_fee. On confirm, the field text and insure_fee are multiplied by 100
 * and delivered to the listener in a Bundle.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.text.DecimalFormat;

public class OrderInsuranceDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView tv_saveprice_title, tv_saveprice_info, tv_saveprice_tips;
	/**
	 * Starting value in hundredths. initView divides it by 100 with integer division, so 12345
	 * shows as 123.
	 */
	private int data;
	private EditText et_saveprice_price;
	private Button btn_confirm, btn_cancel;
	private LinearLayout rl_saveprice_e;
	private ImageView iv_saveprice_close;
	public OnDialogListener onDialogListener;

	/**
	 * These limits are static, so each new dialog overwrites them for every instance. After the
	 * constructor runs, the minimum and maximum are in whole units.
	 */
	private static int INSURE_MIN;
	private static int INSURE_MAX;
	private static float INSURE_RATE;
	private static float INSURE_VOUCH_MAX;
	/**
	 * Fee last written by setText, in whole units with a fraction. Confirm sends it multiplied by
	 * 100 and rounded.
	 */
	private double insure_fee;

	public OrderInsuranceDialog(Context context, int data) {
		super(context, R.style.custom_dialog);
		this.data = data;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setContentView(R.layout.dialog_order_saveprice);

		INSURE_MIN = PreferencesUtils.getInt(context,
				"common_const_insure_min", 20000);
		INSURE_MAX = PreferencesUtils.getInt(context,
				"common_const_insure_max", 1000000);
		INSURE_RATE = PreferencesUtils.getFloat(context,
				"common_const_insure_rate", 0.005f);
		INSURE_VOUCH_MAX = PreferencesUtils.getFloat(context,
				"common_const_vouch_max", 0.5f);
		// Preferences hold the limits in hundredths. With the defaults 1000000 and 20000, the
		// limits become 10000 and 200.
		INSURE_MAX = INSURE_MAX / 100;
		INSURE_MIN = INSURE_MIN / 100;
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Stretch the window to the full display width and anchor it to the bottom edge.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		Point size = new Point();
		this.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int y = size.y;
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(lp);

		initView();
	}

	private void initView() {
		tv_saveprice_title = (TextView) findViewById(R.id.tv_saveprice_title);
		rl_saveprice_e = (LinearLayout) findViewById(R.id.rl_saveprice_e);
		et_saveprice_price = (EditText) findViewById(R.id.et_saveprice_price);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_saveprice_info = (TextView) findViewById(R.id.tv_saveprice_info);
		tv_saveprice_tips = (TextView) findViewById(R.id.tv_saveprice_tips);
		String strInsurance_rules = this.getContext().getResources()
				.getString(R.string.insurance_rules);
		DecimalFormat df = new DecimalFormat("#.##");
		String insure_rate = df.format(INSURE_RATE * 100);
		// The rate is shown as a percentage, so 0.005 becomes "0.5". The string resource receives
		// the minimum twice, then the rate, then the maximum.
		tv_saveprice_tips.setText(String.format(strInsurance_rules, INSURE_MIN,
				INSURE_MIN, df.format(INSURE_RATE * 100), INSURE_MAX));
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		int value = Integer.valueOf(data);
		value = value / 100;
		et_saveprice_price.setText(String.valueOf(value));
		et_saveprice_price.setSelection(et_saveprice_price.length());
		// Shows the fee for the starting value at once, because the watcher below only reacts to
		// later edits.
		calculateResult(value);

		et_saveprice_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// This also catches "0.5". Clearing re-enters this watcher with empty text,
					// which resets the value and the fee to zero.
					if (s.toString().startsWith("0")) {
						// a leading zero clears the whole input
						String temp = "";
						et_saveprice_price.setText(temp);
						et_saveprice_price.setSelection(temp.length());
					} else if (s.length() > 0) {
						// Text that Double.valueOf rejects throws here and is caught below, so
						// insurance and the fee keep their values from the previous edit.
						double value = Double.valueOf(s.toString());
						calculateResult(value);
					} else {
						// An empty field counts as zero, which is at or below the minimum, so the
						// fee shows 0.00.
						calculateResult(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Last value passed through calculateResult after clamping. The confirm check compares it with
	 * the maximum.
	 */
	private double insurance = 0;
	private static final int DECIMAL_DIGITS = 0;

	/**
	 * No fee up to and including the minimum, then the rate applies to the part above it. With the
	 * defaults, 1000 gives (1000 - 200) * 0.005 = 4.0, 200 gives 0, and 20000 is clamped to 10000
	 * for a fee of 49.0.
	 */
	private void calculateResult(double value) {
		if (value > INSURE_MAX) {
			value = INSURE_MAX;
			// From the watcher, this re-enters calculateResult with "10000.0". From initView no
			// watcher exists yet.
			et_saveprice_price.setText(value + "");
			// The toast comes after the nested pass started by setText above. That pass sees
			// 10000.0, which is not above the maximum, so it neither clamps nor shows a toast
			// again.
			ToastUtils.showTextToast(getContext(), "保价费用上限为"
					+ String.valueOf(INSURE_MAX) + "元");
		}
		// The value is stored, clamped to the maximum, and the confirm check reads it.
		insurance = value;
		if (value <= INSURE_MIN) {
			setText(0);
		} else {
			double money = (value - INSURE_MIN) * INSURE_RATE;
			setText(money);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// insurance holds the last entry, clamped to the maximum.
			if (insurance > INSURE_MAX) {
				ToastUtils.showTextToast(getContext(),
						"保价费最多为" + String.valueOf(INSURE_MAX) + "元");
			} else {
				if (null != onDialogListener) {
					Bundle mBundle = new Bundle();
					// The value is read from the field text rather than from insurance. After
					// clamping, the field holds the clamped value as well.
					String save_price = et_saveprice_price.getText().toString()
							.trim();
					double res;

					if (save_price.length() == 0) {
						res = 0;
					} else {
						try {
							res = Double.valueOf(save_price);
						} catch (NumberFormatException e) {
							// Text that does not parse, such as ".", counts as zero.
							res = 0;
							setText(0);
						}
					}
					// amounts are passed on in cents
					mBundle.putInt("result", (int) Math.round(res * 100));
					// Both amounts go out multiplied by 100 and rounded. An entry of 1000 with its
					// fee of 4.0 yields result 100000 and insure_fee 400.
					mBundle.putInt("insure_fee", (int) Math.round(insure_fee * 100));
					onDialogListener.dialog(mBundle);
				}
				// Dismissed after a confirm that passes the check, whether or not a listener is
				// set.
				dismiss();
			}

			break;
		case R.id.btn_cancel:
			// Cancel dismisses the dialog first and then notifies the listener with a fixed
			// string.
			dismiss();
			if (null != onDialogListener) {
				onDialogListener.cancel("cancled");
			}
			break;
		}
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

	/**
	 * Stores the fee for confirm and shows it with two decimals. The five-character label and the
	 * trailing unit are black, and the amount between them is red.
	 */
	public void setText(double money) {
		insure_fee = money;
		String strMoney = String.format("%.2f", money);
		tv_saveprice_info.setText("保价费用：" + strMoney + "元");
		String text = tv_saveprice_info.getText().toString();

		int len = text.length();
		SpannableStringBuilder mbuilder = new SpannableStringBuilder(text);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(this.getContext()
				.getResources().getColor(R.color.red));
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(this
				.getContext().getResources().getColor(R.color.black));
		mbuilder.setSpan(blackSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// For a fee of 4.0 the text has 10 characters: indices 0 to 4 are the label, 5 to 8 are
		// "4.00", and 9 is the unit.
		mbuilder.setSpan(redSpan, 5, len - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mbuilder.setSpan(blackSpan, len - 1, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_saveprice_info.setText(mbuilder);

	}

	InputFilter lengthfilter = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence ret = null;
			if (!source.toString().equals("")) {
				String[] splitArray = dest.toString().split("\\.");

				if (splitArray.length > 1) {
					String dotValue = splitArray[1];
					int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
					if (diff > 0) {
						LogUtils.e("" + source.subSequence(start, end - diff));
						ret = source.subSequence(start, end - diff);
					}
				}
			}

			return ret;
		}
	};
}
