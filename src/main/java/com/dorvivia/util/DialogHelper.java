package com.dorvivia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * 对话框类
 */
public class DialogHelper {
	/**
	 * 得到一个传递view对象的Toast对象
	 * @param ctx
	 * @param view
	 * @return
	 */
	public static Toast getToast(Context ctx, View view) {
		// A custom-view toast is centred and long. The caller still has to call show().
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		return toast;
	}

	/**
	 * 得到一个传递文本的Toast对象
	 * @param ctx 上下文
	 * @param msg 文本
	 * @return Toast对象
	 */
	public static Toast getToast(Context ctx, String msg) {
		// Text and resource toasts keep the default position, not centred like the view variant.
		return Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
	}

	/**
	 * 得到一个传递资源id的Toast对象
	 * @param ctx
	 * @param resId
	 * @return
	 */
	public static Toast getToast(Context ctx, int resId) {
		return Toast.makeText(ctx, resId, Toast.LENGTH_LONG);
	}

	/**
	 * 关闭一个对话框
	 * @param alertDialog AlertDialog对象
	 */
	public static void Close(AlertDialog alertDialog) {
		// alertDialog must not be null.
		alertDialog.dismiss();
	}

	/**
	 * 得到一个没有按钮的简单Dialog
	 * @param ctx
	 * @param view
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, View view) {
		// No buttons are added. The dialog is only created, and the caller must call show().
		return new AlertDialog.Builder(ctx).setView(view).create();
	}
	
	/**
	 * 得到一个没有按钮的简单Dialog
	 * @param ctx
	 * @param layoutId
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, int layoutId){
		// Inflated with a null parent, so the layout root's own layout parameters are not applied.
		View view = LayoutInflater.from(ctx).inflate(layoutId, null);
		return new AlertDialog.Builder(ctx).setView(view).create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param view
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, String title, View view, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title != "")
			builder.setTitle(title);
		builder.setView(view);
		// Both buttons share one listener. It tells them apart by DialogInterface.BUTTON_POSITIVE
		// and BUTTON_NEGATIVE in the which argument.
		builder.setPositiveButton("确定", pl);
		builder.setNegativeButton("取消", pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param view
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, int title, int view, DialogInterface.OnClickListener pl) {
		// Also inflated with a null parent. view is a layout resource id, not a View.
		View contentview = LayoutInflater.from(ctx).inflate(view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Resource ids are positive, so passing a negative value such as -1 leaves the dialog
		// without a title.
		if (title >= 0)
			builder.setTitle(title);
		builder.setView(contentview);
		builder.setPositiveButton("确定", pl);
		builder.setNegativeButton("取消", pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param message
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialogM(Context ctx, String title, String message, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title != "")
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", pl);
		builder.setNegativeButton("取消", pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param message
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialogM(Context ctx, int title, int message, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title >= 0)
			builder.setTitle(title);
		// message is a string resource id and must refer to an existing string.
		builder.setMessage(message);
		builder.setPositiveButton("确定", pl);
		builder.setNegativeButton("取消", pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param view
	 * @param btn
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, String title, View view, String btn, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title != "")
			builder.setTitle(title);
		builder.setView(view);
		// The single button uses the negative slot, so the listener receives
		// DialogInterface.BUTTON_NEGATIVE.
		builder.setNegativeButton(btn, pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param view
	 * @param btn
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialog(Context ctx, int title, int view, int btn, DialogInterface.OnClickListener pl) {
		View contentview = LayoutInflater.from(ctx).inflate(view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title >= 0)
			builder.setTitle(title);
		builder.setView(contentview);
		// Same single-button rule: btn is a string resource id shown in the negative slot.
		builder.setNegativeButton(btn, pl);
		return builder.create();
	}
	
	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param message
	 * @param btn
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialogM(Context ctx, String title, String message, String btn, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title != "")
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(btn, pl);
		return builder.create();
	}

	/**
	 * 得到一个标准的Dialog
	 * @param ctx
	 * @param title
	 * @param message
	 * @param btn
	 * @param pl
	 * @return
	 */
	public static AlertDialog getAlertDialogM(Context ctx, int title, int message, int btn, DialogInterface.OnClickListener pl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title >= 0)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(btn, pl);
		return builder.create();
	}
}
