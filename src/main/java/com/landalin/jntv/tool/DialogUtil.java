/*
 * Builds two standard dialogs: a loading spinner the caller shows and dismisses, and a two-button
 * confirmation that shows itself at once.
 */
package com.landalin.jntv.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用对话框。
 */
public class DialogUtil {

	/**
	 * 加载中的进度框，由调用者 show()/dismiss()。
	 */
	public static Dialog createLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		// Touching outside does not close the spinner, but the back key still can, since
		// cancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 确认框：点 okText 执行 onOk，另有取消按钮。直接显示。
	 */
	public static void oneOperationDialog(Context context, DialogInterface.OnClickListener onOk, String message,
			String okText) {
		// The negative button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton(okText, onOk)
				.setNegativeButton("取消", null)
				.show();
	}
}
