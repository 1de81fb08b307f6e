package com.midalor.androidversion.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 盖在 Activity 内容之上的弹出层：半透明底色，内容按位置摆放，点底色处关闭。
 */
public class PopupLayout extends FrameLayout {
	public static final int POSITION_CENTER = 0;

	public interface DismissListener {
		void onDismiss();
	}

	private final Activity activity;
	private final View content;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private DismissListener dismissListener;

	private PopupLayout(Activity activity, View content) {
		super(activity);
		this.activity = activity;
		this.content = content;
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 内容区的点击不关闭弹出层
		content.setClickable(true);
		content.setBackgroundColor(Color.WHITE);
	}

	public static PopupLayout init(Activity activity, View content) {
		return new PopupLayout(activity, content);
	}

	/**
	 * @param width 内容宽度，不超过屏幕宽度的九成
	 * @param isDp  true 时 width 按 dp 计
	 */
	public void setWidth(int width, boolean isDp) {
		int px = isDp ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
				getResources().getDisplayMetrics()) : width;
		this.width = Math.min(px, getResources().getDisplayMetrics().widthPixels * 9 / 10);
	}

	/** 目前只有居中（POSITION_CENTER） */
	public void show(int position) {
		if (getParent() != null) {
			return;
		}
		if (content.getParent() == null) {
			addView(content, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		root.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setDismissListener(DismissListener listener) {
		dismissListener = listener;
	}

	public void dismiss() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		}
	}
}
