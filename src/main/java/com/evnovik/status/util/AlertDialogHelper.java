/*
 * Builds an alert dialog from a custom layout and shows it during construction. Callers then fill
 * it in through chained setters that each return the same helper. Each setter finds a view by its
 * ResourceIds id in the inflated layout, makes the view visible and sets its text. The button
 * setters also install a click handler that runs the caller's listener, if any, and then dismisses
 * the dialog.
 */
package com.evnovik.status.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnovik.status.R;
import com.evnovik.status.ResourceIds;

public final class AlertDialogHelper {
	private Context context;

	private AlertDialog.Builder alertBuilder;

	private AlertDialog alertDialog;

	private View view;

	public AlertDialogHelper(Context context) {
		this.context = context;
		createDialog();
	}

	// The dialog is shown right away; the setters below fill in the already visible layout.
	private final void createDialog() {
		alertBuilder = new AlertDialog.Builder(context);
		View inflate = LayoutInflater.from(context).inflate(R.layout.layout_my_alert, null);
		view = inflate;
		alertBuilder.setView(view);
		setupLayout();
		// show() creates and displays the dialog in one step. Its result is the only reference
		// that the button handlers, setCancelable and getAlertDialog use.
		alertDialog = alertBuilder.show();
	}

	private final void setupLayout() {

	}

	public final AlertDialogHelper setMessage(String message) {
		// findViewById returns null if the layout lacks this id, which would make the next line
		// throw.
		TextView textView = view.findViewById(ResourceIds.Id.messageTv);
		textView.setVisibility(View.VISIBLE);
		textView.setText(message);
		return this;
	}

	public final AlertDialogHelper setOkButton(String okButtonString, View
			.OnClickListener onClickListener) {
		Button okBtn = view.findViewById(ResourceIds.Id.okBtn);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText(okButtonString);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// A null listener is allowed, and the button then only closes the dialog.
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
				// Dismissing comes after the caller's listener, so the dialog is still showing
				// while that listener runs.
				alertDialog.dismiss();
			}

		});
		return this;
	}

	public final AlertDialogHelper setCancelButton(String cancelButtonString, View
			.OnClickListener onClickListener) {
		Button cancelBtn = view.findViewById(ResourceIds.Id.cancelBtn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(cancelButtonString);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
				alertDialog.dismiss();
			}

		});
		return this;
	}

	public final AlertDialogHelper setCancelable(boolean b) {
		alertBuilder.setCancelable(b);
		// The builder has already shown the dialog, so apply it to the dialog as well.
		alertDialog.setCancelable(b);
		return this;
	}

	public final AlertDialogHelper setTitle(String titleString) {
		TextView textView = view.findViewById(ResourceIds.Id.titleTv);
		textView.setVisibility(View.VISIBLE);
		textView.setText(titleString);
		return this;

	}

	public static final class Factory {
		private Factory() {
		}

		public final AlertDialogHelper create(Context context) {
			return new AlertDialogHelper(context);
		}
	}

	/**
	 * Gives callers the already shown dialog, so they can dismiss or adjust it directly.
	 */
	public static final AlertDialog getAlertDialog(AlertDialogHelper helper) {
		return helper.alertDialog;
	}

	public static final Factory factory = new Factory();
}
