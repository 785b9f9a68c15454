/*
 * Builds a popup menu out of one inflated container. Each added ActionItem becomes a row appended
 * to that container, and the row's click handler reports the item to the click listener and then
 * dismisses the window unless the item is sticky. The PopupWindow is created once in the
 * constructor and reused by every show call. Every dismissal, whatever its cause, is relayed to
 * the dismiss listener. Both listeners are read only when a tap or a dismissal happens, so they
 * may be set before or after items are added.
 */
package com.misalor.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalor.dearsanta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu anchored to a view, listing each added ActionItem with its icon and title. A tap on
 * an item reports its position and action id, then closes the popup unless the item is sticky.
 */
public class QuickAction implements PopupWindow.OnDismissListener {
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	/**
	 * The inflated quickaction layout is both the popup's content and the parent of every item
	 * row, so a row's child index equals its item position.
	 */
	private ViewGroup mTrack;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mInflater = LayoutInflater.from(context);
		mTrack = (ViewGroup) mInflater.inflate(R.layout.quickaction, null);

		// Passing true makes the popup focusable, so it takes key events such as back.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup or the back key close it
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		// The position is read before the add, so the first item gets 0 and the second gets 1;
		// rows are appended in the same order, which keeps position and child index equal.
		final int pos = actionItems.size();
		actionItems.add(action);

		// The track is passed as parent so the row gets its layout params, but it is not attached
		// here; addView below attaches it.
		View container = mInflater.inflate(R.layout.action_item, mTrack, false);
		((ImageView) container.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item is looked up at tap time, so a setSticky call made after adding still
				// takes effect.
				ActionItem item = actionItems.get(pos);
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				if (!item.isSticky()) {
					mWindow.dismiss();
				}
			}
		});

		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it where there is no room below.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/**
	 * The PopupWindow calls this for every dismissal, whether from a non-sticky tap, an outside
	 * touch or the back key.
	 */
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
