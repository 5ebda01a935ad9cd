package com.daldanex.widget.dropdownmenu;

import android.widget.ScrollView;

/**
 * 下拉容器
 */
public interface DropdownContainer {
	/**
	 * 显示
	 * 
	 * @param scrollView
	 *            容器显示的内容视图
	 */
	public void show(ScrollView scrollView);

	/**
	 * 隐藏
	 */
	public void hide();
}
