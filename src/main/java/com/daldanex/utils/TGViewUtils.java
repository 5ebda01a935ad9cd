/*
 * Produces layout params that give a view a chosen width and height, using the params type its
 * container needs: a RelativeLayout, LinearLayout or FrameLayout parent, or an AbsListView for
 * list items. Neither method assigns the result to the view, so callers pass it to
 * setLayoutParams.
 */
package com.daldanex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 方便设置按钮参数
 */
public class TGViewUtils {
	/**
	 * 设置对象参数
	 */
	public static ViewGroup.LayoutParams getLayoutParams(View v, int w, int h) {
		ViewParent p = v.getParent();
		ViewGroup.MarginLayoutParams params = null;
		// No parent, or a parent of any other type, falls through to return null.
		if (p != null)
			if (p instanceof RelativeLayout) {
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				params = imgParams;
				// A view with no params gets new params of the parent's type; otherwise the
				// existing object is changed in place and returned, e.g. w=200, h=100 sets width
				// 200 and height 100 on it.
				if (params == null) {
					imgParams = new RelativeLayout.LayoutParams(w, h);
					return imgParams;
				} else {
					imgParams.width = w;
					imgParams.height = h;
					return params;
				}
			} else if (p instanceof LinearLayout) {
				LinearLayout.LayoutParams imgParams = (android.widget.LinearLayout.LayoutParams) v
						.getLayoutParams();
				params = imgParams;
				if (params == null) {
					imgParams = new LinearLayout.LayoutParams(w, h);
					return imgParams;
				} else {
					imgParams.width = w;
					imgParams.height = h;
					return params;
				}
			} else if (p instanceof FrameLayout) {
				FrameLayout.LayoutParams imgParams = (android.widget.FrameLayout.LayoutParams) v
						.getLayoutParams();
				params = imgParams;
				if (params == null) {
					imgParams = new FrameLayout.LayoutParams(w, h);
					return imgParams;
				} else {
					imgParams.width = w;
					imgParams.height = h;
					return params;
				}
			}
		return null;
	}

	public static ViewGroup.LayoutParams getAbsLayoutParams(View v,int w,int h){
		// The cast throws ClassCastException if the view holds another params type.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
		// w and h apply only to newly created params; existing params are returned as they are.
		if(params==null){
			params = new AbsListView.LayoutParams(w,h);
		}
		return params;
	}
}
