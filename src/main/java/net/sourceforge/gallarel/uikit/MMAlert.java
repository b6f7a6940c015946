/*
 * Builds a title-less dialog pinned to the bottom of the window. Its content is one vertical list:
 * an optional title row, one row per item, then a cancel row. Each item row dismisses the dialog
 * before reporting its index to the callback.
 */
package net.sourceforge.gallarel.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.sourceforge.gallarel.R;

/**
 * 底部弹出的列表对话框：标题、选项和取消。
 */
public class MMAlert {

	public interface OnAlertSelectId {
		/**
		 * @param whichButton index of the chosen item
		 */
		void onClick(int whichButton);
	}

	/**
	 * Shows the dialog. title may be null or empty (no title row); every caller passes a null exit.
	 * Cancel only closes the dialog.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		final Dialog dialog = new Dialog(context);
		// This must run before setContentView, or the platform rejects the window feature request.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.alert_dialog_menu_layout, null);
		LinearLayout list = (LinearLayout) root.findViewById(R.id.content_list);

		if (title != null && title.length() > 0) {
			addRow(inflater, list, R.layout.alert_dialog_menu_list_layout_title, title);
		}
		// An empty items array leaves only the title and cancel rows, and a null array throws
		// here.
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than the
			// shared loop variable.
			final int which = i;
			View row = addRow(inflater, list, R.layout.alert_dialog_menu_list_layout, items[i]);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					alertDo.onClick(which);
				}
			});
		}
		View cancel = addRow(inflater, list, R.layout.alert_dialog_menu_list_layout_cancel,
				context.getString(R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		// Tapping outside closes the sheet the same way cancel does, without calling the callback.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	private static View addRow(LayoutInflater inflater, LinearLayout list, int layoutId, String text) {
		// Inflating against the list without attaching lets the row keep the layout params from
		// its XML. addView then attaches it.
		View row = inflater.inflate(layoutId, list, false);
		((TextView) row.findViewById(R.id.popup_text)).setText(text);
		list.addView(row);
		return row;
	}
}
