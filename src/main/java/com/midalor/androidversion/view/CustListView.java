package com.midalor.androidversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中使用的ListView：测量时展开全部行，由外层负责滚动
 */
public class CustListView extends ListView {
	/** 正在测量：适配器此时可直接返回行视图，不必绑定数据 */
	public boolean isOnmeasure = false;

	public CustListView(Context context) {
		super(context);
	}

	public CustListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，所有行都参与测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		isOnmeasure = true;
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnmeasure = false;
		super.onLayout(changed, l, t, r, b);
	}
}
