/*
 * Builds a quantity stepper from an inflated layout: a decrease button, a number field and an
 * increase button, sized and styled from attributes read in the constructor. The current value is
 * kept in amount, which onClick, setAmount and afterTextChanged all write, so the field's text and
 * the number stay in step. Clicks move the value by one, never below zero or past goods_storage,
 * and then report it to the optional OnAmountChangeListener. Text changes are only capped at
 * goods_storage and are not reported.
 */
package com.daldanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldanex.R;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

@SuppressWarnings("unused,unchecked")
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

    public static final String TAG = "AmountView";
    /**
     * Current quantity, shared by the click, text and setter paths; starting at zero does not
     * write the field.
     */
    private int amount = 0;
    /**
     * Upper limit: clicks stop here, and text above it is rewritten to this value.
     */
    private int goods_storage = 100000;

    private Context mContext;
    private Button btnDecrease;
    private Button btnIncrease;
    private EditText etAmount;
    private OnAmountChangeListener mListener;

    public AmountView(Context context) {
        this(context, null);
    }

    /**
     * Changes only the limit; an amount already above the new value stays until the text changes
     * again.
     */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        // Inflating with this view as the root attaches the children, so the findViewById calls
        // below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_amount, this);

        etAmount = (EditText) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnIncrease.setOnClickListener(this);
        btnDecrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);
        // The field cannot take focus, so its text normally changes through the buttons and
        // setAmount.
        etAmount.setFocusable(false);

        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);

        // attribute indices within R.styleable.AmountView
        Drawable btnDecreaseBg = t.getDrawable(4);
        Drawable btnIncreaseBg = t.getDrawable(5);

        // Defaults are pixel values: buttons wrap their content, the field is 80 px wide and both
        // text sizes fall back to 11 px.
        int btnWidth = t.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int btnTextSize = t.getDimensionPixelSize(3, 11);

        int tvWidth = t.getDimensionPixelSize(1, 80);
        int tvTextSize = t.getDimensionPixelSize(2, 11);
        // All values are read before recycling, since the array must not be used afterwards.
        t.recycle();

        // One params object gives both buttons the configured width and this layout's full height.
        ViewGroup.LayoutParams btnParams = new LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnParams);
        btnIncrease.setLayoutParams(btnParams);

        if (btnDecreaseBg != null) {
            btnDecrease.setBackground(btnDecreaseBg);
        }
        if (btnIncreaseBg != null) {
            btnIncrease.setBackground(btnIncreaseBg);
        }
        // A zero size keeps the layout's own text size; otherwise it is applied as raw pixels,
        // e.g. the default 11 becomes 11 px, not 11 sp.
        if (btnTextSize != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        }

        // The field gets its own params, with equal left and right margins from
        // Utils.dp2px(context, 5).
        ViewGroup.LayoutParams amountParams = new LayoutParams(tvWidth, LayoutParams.MATCH_PARENT);
        ((LayoutParams) amountParams).setMargins(Utils.dp2px(context, 5), 0, Utils.dp2px(context, 5), 0);
        etAmount.setLayoutParams(amountParams);
        if (tvTextSize != 0) {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
        }
    }

    /**
     * The setText call re-enters afterTextChanged, which parses and caps the number again; the
     * listener is not called.
     */
    public void setAmount(int amount) {
        this.amount = amount;
        etAmount.setText(amount + "");
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Empty text leaves amount unchanged. With the default limit, text 120000 first sets
        // amount to 120000; setText("100000") then re-enters this method, and amount becomes
        // 100000.
        if (!s.toString().isEmpty()) {
            amount = Integer.valueOf(s.toString());
            if (amount > goods_storage) {
                etAmount.setText(goods_storage+"");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnDecrease) {
            // The at-least-one check keeps the value from going below zero.
            if (amount >= 1) {
                amount--;
                etAmount.setText(amount + "");
            }

        } else if (i == R.id.btnIncrease) {
            // At the limit the value stays put and a toast is shown instead.
            if (amount < goods_storage){
                amount++;
                etAmount.setText(amount + "");
            }else {
                ToastUtils.showTextToast(getContext(), "库存不足!");
            }

        }
        etAmount.clearFocus();
        // Runs after every click on either button, even when a bound left the value unchanged.
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public void setOnAmountChangeListener(AmountView.OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
