/*
 * Sets a ListView's height to fit every row at a fixed row height plus the dividers.
 */
package com.hp.marykay.mycustomer.view.table;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UtilTools {

	// 动态设置ListView的高度
	public static void setListViewHeightBasedOnChildren(ListView listView,int Itemheight) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = Itemheight * listAdapter.getCount();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 5 items of 40 px with 2 px dividers give 200 + 8 = 208. An empty adapter
		// gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
