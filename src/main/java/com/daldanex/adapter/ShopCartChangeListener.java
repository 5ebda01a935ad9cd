/*
 * Callbacks through which the goods and cart adapters report cart changes: goods added with an
 * amount, goods removed, and a row's amount set.
 */
package com.daldanex.adapter;

import android.view.View;

import com.daldanex.bean.ShopCartGoodsInfo;

public interface ShopCartChangeListener {
	
	/** 加入购物车 */
	void addtoShopCart(ShopCartGoodsInfo shopCartGoodsInfo, View view, int amount);
	
	/** 从购物车移除*/
	void removeFromShopCart(ShopCartGoodsInfo shopCartGoodsInfo, int amount);
	
	/** 修改购物车里的商品数量 */
	void changeShopCartGoodsAmount(int position,int amount);
}
