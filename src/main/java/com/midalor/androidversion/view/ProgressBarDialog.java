package com.midalor.androidversion.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 上传进度框：主进度为上传的单据类别，子进度（某类单据中的第几张）显示在进度条上方的提示文字中。
 */
public class ProgressBarDialog extends ProgressDialog {
	private int sonMax;
	private boolean sonShow;

	public ProgressBarDialog(Context context, int theme) {
		super(context, theme);
		// 先放入空提示，子进度文字才有位置显示
		setMessage("");
	}

	/** 隐藏子进度 */
	public void setSonHint() {
		sonShow = false;
		setMessage("");
	}

	/** 显示子进度 */
	public void setSonShow() {
		sonShow = true;
		sonMax = 0;
		setMessage("");
	}

	public void setSonMax(int max) {
		sonMax = max;
	}

	public void setSonProgress(int progress) {
		if (sonShow) {
			setMessage("单据：" + progress + "/" + sonMax);
		}
	}
}
