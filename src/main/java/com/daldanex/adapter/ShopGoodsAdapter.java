/*
 * Lists goods for sale and turns taps on each row into shopping cart calls. getView binds the
 * image, name, description, prices and stock, then picks one of two controls. Goods with standard
 * attributes get a select button that opens a shared attribute dialog. Other goods get a plus
 * button that turns into an amount editor once bought. Each change updates the row's
 * BuyGoodsInfo.buy_num and, when a ShopCartChangeListener is set, reports it as a
 * ShopCartGoodsInfo built by ConvertGoodsInfo. Goods with zero stock get disabled images and no
 * click handlers.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.bean.BuyGoodsInfo;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AmountView;
import com.daldanex.widget.BuyGoodsAttributeDialog;

import java.util.List;

public class ShopGoodsAdapter extends Common2Adapter<BuyGoodsInfo> {

	private ShopCartChangeListener mShopCartChangeListener;
	/**
	 * Created on the first select tap and reused for every row afterwards, so its listener and
	 * goods are reset on each tap.
	 */
	private BuyGoodsAttributeDialog mGoodsAttributesDialog;// 选择商品规格和口味Dialog

	public ShopGoodsAdapter(Context context, List<BuyGoodsInfo> mDatas) {
		super(context, mDatas);
	}

	// 把BuyGoodsInfo转换成ShopCartGoodsInfo
	private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo buyGoodsInfo) {
		// Copies only shop, name, id, price, amount and stock; goods_id becomes id and price
		// becomes goods_price, and the other fields keep what new ShopCartGoodsInfo() gives them.
		ShopCartGoodsInfo shopCartGoodsInfo = new ShopCartGoodsInfo();
		shopCartGoodsInfo.shop_id = buyGoodsInfo.shop_id;
		shopCartGoodsInfo.goods_name = buyGoodsInfo.goods_name;
		shopCartGoodsInfo.id = buyGoodsInfo.goods_id;
		shopCartGoodsInfo.goods_price = buyGoodsInfo.price;
		shopCartGoodsInfo.num = buyGoodsInfo.buy_num;
		shopCartGoodsInfo.stock_num = buyGoodsInfo.stock_num;
		return shopCartGoodsInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_buy_goods_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView); // 注入view和事件
			convertView.setTag(holder); // 给View添加一个格外的数据
		} else {
			holder = (ViewHolder) convertView.getTag(); // 把数据取出来
		}

		final BuyGoodsInfo buyGoodsInfo = mDatas.get(position);
		// Both finals are captured by the click and amount callbacks below, which run after
		// getView has returned.
		final ViewHolder holder1 = holder;

		// Any exception while binding is logged, and the row is returned as far as it was
		// bound.
		try {
			// 显示商品缩略图
			ImageLoaderUtils.displayImage(buyGoodsInfo.goods_thumb, holder.iv_goods_thumb,
					R.drawable.shop_default_img);

			// 显示商品名称
			holder.tv_goods_name.setText(buyGoodsInfo.goods_name);

			// 显示商品描述
			if (TextUtils.isEmpty(buyGoodsInfo.describe)) {
				holder.tv_goods_describe.setText("");
			} else {
				holder.tv_goods_describe.setText("" + buyGoodsInfo.describe);
			}
			holder.tv_goods_price.setText(Utils.fen2yuan(buyGoodsInfo.price));
			holder.tv_goods_purchase_price.setText(Utils.fen2yuanpre(buyGoodsInfo.purchase_price));
			// OR-ing in the flag keeps the paint's other flags while striking through the old
			// price.
			holder.tv_goods_purchase_price.getPaint().setFlags(holder.tv_goods_purchase_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间划一条线

			// 设置商品的库存
			holder.av_edit_num.setGoods_storage(buyGoodsInfo.stock_num);
			// 设置商品购买的数量
			holder.av_edit_num.setAmount(buyGoodsInfo.buy_num);

			// 如果有规格属性
			if (buyGoodsInfo.standard != null && buyGoodsInfo.standard.length > 0) {
				// 隐藏加号和数量编辑，显示选择规格；有购买数量时显示数量，否则不显示
				holder.addto_shopcart.setVisibility(View.GONE);
				holder.av_edit_num.setVisibility(View.GONE);
				holder.tv_select_standard.setVisibility(View.VISIBLE);
				// With attributes, amounts are chosen in the dialog, so the count is shown only as
				// text and is hidden at 0.
				if (buyGoodsInfo.buy_num == 0) {
					holder.tv_buy_num.setVisibility(View.GONE);
				} else {
					holder.tv_buy_num.setVisibility(View.VISIBLE);
					holder.tv_buy_num.setText("" + buyGoodsInfo.buy_num);
				}
			} else {// 无规格属性
				holder.tv_select_standard.setVisibility(View.GONE);
				holder.tv_buy_num.setVisibility(View.GONE);
				// Without attributes, 0 bought shows the plus button, and any other amount shows
				// the editor in its place.
				if (buyGoodsInfo.buy_num == 0) {
					holder.av_edit_num.setVisibility(View.GONE);
					holder.addto_shopcart.setVisibility(View.VISIBLE);
				} else {
					holder.av_edit_num.setVisibility(View.VISIBLE);
					holder.av_edit_num.setAmount(buyGoodsInfo.buy_num);
					holder.addto_shopcart.setVisibility(View.GONE);
				}
			}
			if (buyGoodsInfo.stock_num == 0) {// 库存为0
				holder.addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase_disabled);
				// Removing the listener stops a reused view from keeping a click handler bound to
				// a row that had stock.
				holder.addto_shopcart.setOnClickListener(null);
			} else {
				// 默认设置为大于0的背景
				holder.addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase);
				holder.addto_shopcart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 隐藏加号，显示添加列表
						holder1.addto_shopcart.setVisibility(View.GONE);
						// A first tap always buys one: the editor is shown at 1, and buy_num is
						// only set when a listener is there to take the add.
						int amount = 1;
						holder1.av_edit_num.setAmount(amount);
						holder1.av_edit_num.setVisibility(View.VISIBLE);
						if (mShopCartChangeListener != null) {
							buyGoodsInfo.buy_num = amount;
							mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo), holder1.addto_shopcart,
									amount);
						}
					}
				});
			}

			holder.av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
				@Override
				public void onAmountChange(View view, int amount) {
					// Going to 0 swaps the editor back for the plus button and reports a removal
					// with amount 0.
					if (amount == 0) {
						holder1.av_edit_num.setVisibility(View.GONE);
						holder1.addto_shopcart.setVisibility(View.VISIBLE);

						if (mShopCartChangeListener != null) {
							buyGoodsInfo.buy_num = 0;
							mShopCartChangeListener.removeFromShopCart(ConvertGoodsInfo(buyGoodsInfo), amount);
						}
					} else {
						if (mShopCartChangeListener != null) {
							// A rise passes the plus button view to addtoShopCart and a drop
							// passes null; e.g. buy_num 2 to 3 passes the view, 3 to 2 passes
							// null. Both pass the new total as the amount.
							if (buyGoodsInfo.buy_num < amount) {
								buyGoodsInfo.buy_num = amount;
								mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo),
										holder1.addto_shopcart, amount);
							} else {
								buyGoodsInfo.buy_num = amount;
								mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo), null, amount);
							}
						}
					}
				}
			});

			// 设置选择规格的背景
			if (buyGoodsInfo.stock_num == 0) {
				holder.tv_select_standard.setBackgroundResource(R.drawable.bg_buy_select_attributes_disabled);
				holder.tv_select_standard.setOnClickListener(null);
			} else {
				holder.tv_select_standard.setBackgroundResource(R.drawable.bg_buy_select_attributes);
				holder.tv_select_standard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mGoodsAttributesDialog == null) {
							mGoodsAttributesDialog = new BuyGoodsAttributeDialog(mContext);
						}
						// 每次都重新设置监听，保证数量加到当前点击的商品上
						mGoodsAttributesDialog.setOnDialogListener(new OnDialogListener() {
							@Override
							public void dialog(Bundle bundle) {
								if (bundle != null) {
									// Reads the picked goods under "shopcartgoodsinfo" and the
									// count under "amount". buy_num grows by the count even when
									// no goods come back or no listener is set, e.g. 2 plus 3
									// gives 5, while the cart is told only when both exist.
									ShopCartGoodsInfo shopCartGoodsInfo = bundle.getParcelable("shopcartgoodsinfo");
									int amount = bundle.getInt("amount");
									buyGoodsInfo.buy_num = buyGoodsInfo.buy_num + amount;
									if (shopCartGoodsInfo != null) {
										if (mShopCartChangeListener != null) {
											mShopCartChangeListener.addtoShopCart(shopCartGoodsInfo, null, amount);
										}
									}
								}
							}

							@Override
							public void cancel(String data) {
							}
						});
						// init runs after the listener is set and before show, so the dialog opens
						// on this row's goods.
						mGoodsAttributesDialog.init(buyGoodsInfo); // 商品规格属性
						mGoodsAttributesDialog.show();
					}
				});
			}

		} catch (Exception e) {
			Log.e("ShopGoodsAdapter", "getView bind failed at position " + position, e);
		}

		return convertView;
	}

	public void setShopCartChangeListener(ShopCartChangeListener shopcartchangeListener) {
		mShopCartChangeListener = shopcartchangeListener;
	}

	public final class ViewHolder {
		@ViewInject(R.id.iv_goods_thumb)
		private ImageView iv_goods_thumb;
		@ViewInject(R.id.tv_goods_name)
		private TextView tv_goods_name;
		@ViewInject(R.id.tv_goods_describe)
		private TextView tv_goods_describe;
		@ViewInject(R.id.tv_goods_price)
		private TextView tv_goods_price;
		@ViewInject(R.id.tv_goods_purchase_price)
		private TextView tv_goods_purchase_price;
		@ViewInject(R.id.av_edit_num)
		private AmountView av_edit_num;
		@ViewInject(R.id.tv_select_standard)
		private TextView tv_select_standard;
		@ViewInject(R.id.addto_shopcart)
		private ImageView addto_shopcart;
		@ViewInject(R.id.tv_buy_num)
		private TextView tv_buy_num;
		int position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public BuyGoodsInfo getItem(int position) {
		return mDatas.get(position);
	}

}
