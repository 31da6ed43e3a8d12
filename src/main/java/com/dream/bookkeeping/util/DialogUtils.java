/*
 * Builds and shows custom dialogs from layout files with the dialog_style theme. Each method
 * returns early when the activity is null or finishing, inflates a layout, wires one click
 * listener that switches on the clicked view's id, and shows the dialog. Any exception while
 * building is printed and no dialog appears. The confirm and input dialogs share the mj_dialog
 * layout, and the agreement and option dialogs cannot be dismissed by back presses or outside
 * touches.
 */
package com.dream.bookkeeping.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.ui.mine.AgreementActivity;

public class DialogUtils {

	/**
	 * Receives the edit field's text, possibly empty, when the positive button is pressed.
	 */
	public static interface InputCallback {
		void onInput(String text);
	}

	// 显示询问对话框
	public static void showConfirmDialog(final Activity activity, String title, String content, final DialogInterface.OnClickListener listener) {
		try {
			if (activity == null || activity.isFinishing())
				return;

			LayoutInflater inflater = LayoutInflater.from(activity);
			View inflatView = inflater.inflate(R.layout.mj_dialog, null);
			final Dialog dialog = new Dialog(activity, R.style.dialog_style);
			dialog.setContentView(inflatView);
			dialog.setOwnerActivity(activity);
			dialog.setContentView(inflatView);

			TextView title_txt = dialog.findViewById(R.id.txt_msg_title);
			title_txt.setText(title);
			TextView content_txt = dialog.findViewById(R.id.txt_msg_content);
			content_txt.setText(content);
			content_txt.setVisibility(View.VISIBLE);
			// The shared layout's input field is hidden so the dialog shows only the message.
			EditText editText = dialog.findViewById(R.id.edit_address);
			editText.setVisibility(View.GONE);

			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_neg:
						if (null != listener) {
							// The listener runs before dismiss and gets the dialog and a
							// which-button constant, as in a standard DialogInterface callback;
							// with a null listener the button just closes the dialog.
							listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
						break;
					case R.id.btn_pos:
						if (null != listener) {
							listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
						break;
					}
				}
			};

			dialog.findViewById(R.id.btn_neg).setOnClickListener(clickListener);
			dialog.findViewById(R.id.btn_pos).setOnClickListener(clickListener);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 显示输入对话框
	public static void showInputDialog(final Activity activity, final InputCallback listener) {
		try {
			if (activity == null || activity.isFinishing())
				return;

			LayoutInflater inflater = LayoutInflater.from(activity);
			View inflatView = inflater.inflate(R.layout.mj_dialog, null);
			final Dialog dialog = new Dialog(activity, R.style.dialog_style);
			dialog.setContentView(inflatView);
			dialog.setOwnerActivity(activity);
			dialog.setContentView(inflatView);

			final EditText editText = dialog.findViewById(R.id.edit_address);

			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_neg:
						// Negative closes without calling the callback.
						dialog.dismiss();
						break;
					case R.id.btn_pos:
						if (null != listener) {
							// The text is read only on the positive click, untrimmed and
							// unchecked.
							listener.onInput(editText.getText().toString());
						}
						dialog.dismiss();
						break;
					}
				}
			};

			dialog.findViewById(R.id.btn_neg).setOnClickListener(clickListener);
			dialog.findViewById(R.id.btn_pos).setOnClickListener(clickListener);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 同意协议
	public static void showAgreementDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
		try {
			if (activity == null || activity.isFinishing())
				return;

			LayoutInflater inflater = LayoutInflater.from(activity);
			View inflatView = inflater.inflate(R.layout.mj_privacy_dlg, null);
			final Dialog dialog = new Dialog(activity, R.style.dialog_style);
			dialog.setContentView(inflatView);
			dialog.setOwnerActivity(activity);
			dialog.setContentView(inflatView);
			// The dialog stays up until code dismisses it, and among its buttons only the agree
			// button does so.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_view:
						// Viewing the agreement opens AgreementActivity over the still-showing
						// dialog.
						activity.startActivity(new Intent(activity, AgreementActivity.class));
						break;
					case R.id.btn_btn:
						// Disagree reports BUTTON_NEGATIVE but leaves the dialog open; it closes
						// only if the listener dismisses it.
						if (listener != null) {
							listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						break;
					case R.id.btn_ok:
						// Agree dismisses first, then reports BUTTON_POSITIVE.
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						break;

					default:
						break;
					}

				}
			};

			TextView txtview = dialog.findViewById(R.id.btn_view);
			// The view label is the back_string resource rendered as HTML, with newlines turned
			// into line breaks.
			ViewUtils.setHtmlText(txtview, activity.getString(R.string.back_string));
			// 查看
			txtview.setOnClickListener(clickListener);
			// 不同意
			dialog.findViewById(R.id.btn_btn).setOnClickListener(clickListener);
			// 同意
			dialog.findViewById(R.id.btn_ok).setOnClickListener(clickListener);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示存在选项对话框
	public static void showOptionDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
		try {
			if (activity == null || activity.isFinishing())
				return;

			LayoutInflater inflater = LayoutInflater.from(activity);
			View inflatView = inflater.inflate(R.layout.mj_account_dialog, null);
			final Dialog dialog = new Dialog(activity, R.style.dialog_style);
			dialog.setContentView(inflatView);
			dialog.setOwnerActivity(activity);
			dialog.setContentView(inflatView);
			// Not cancelable, so the dialog closes only through the cancel button or the listener.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_close:
						// Close reports BUTTON_NEGATIVE without dismissing, while btn_can
						// dismisses without telling the listener.
						if (listener != null) {
							listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						break;
					case R.id.btn_can:
						dialog.dismiss();
						break;

					default:
						break;
					}

				}
			};

			// 关闭
			dialog.findViewById(R.id.btn_close).setOnClickListener(clickListener);
			// 取消
			dialog.findViewById(R.id.btn_can).setOnClickListener(clickListener);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
