/*
 * Wraps a LinearLayout track in a focusable PopupWindow with a white background that can be
 * dismissed by an outside touch. Each added item becomes a TextView whose click reports the item's
 * index and action id to the single item listener, then closes the popup. Any dismissal, whether
 * from an item click, an outside touch or dismiss, is forwarded to the optional dismiss listener.
 * addItem and setOnItemClickListener only delegate to addActionItem and
 * setOnActionItemClickListener.
 */
package ui.widget.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup menu anchored to a view: a list of ActionMenuItems; a click hands the item's position and
 * id to the listener and closes the popup. Orientation 1 is vertical, 0 horizontal.
 */
public class ActionMenu {
	/**
	 * pos is the item's index in the order items were added; actionId is the id given to that
	 * ActionMenuItem.
	 */
	public interface ItemClickListener {
		void onItemClick(ActionMenu source, int pos, int actionId);
	}

	/**
	 * Adds no methods, so its implementations can be passed anywhere an ItemClickListener is
	 * accepted.
	 */
	public interface OnActionItemClickListener extends ItemClickListener {
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private ItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public ActionMenu(Context context) {
		this(context, 1);
	}

	public ActionMenu(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		// Any value other than 1, not only 0, gives a horizontal track.
		track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		window.setOutsideTouchable(true);
		// Installed once here; dismissListener is read at dismissal time, so a listener set later
		// is still called.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionMenuItem item) {
		// The child count before adding becomes the index, so the first item is 0, the second 1,
		// and so on.
		final int pos = track.getChildCount();
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		// The icon sits to the left of the title.
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(20, 20, 20, 20);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs while the popup is still shown, then dismiss closes it and
				// fires the dismiss listener, in that order.
				if (itemClickListener != null)
					itemClickListener.onItemClick(ActionMenu.this, pos, item.getActionId());
				dismiss();
			}
		});
		track.addView(view);
	}

	public void addItem(ActionMenuItem item) {
		addActionItem(item);
	}

	public void setOnActionItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		setOnActionItemClickListener(listener);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * The callers' animation choice; the popup keeps the platform's default animation.
	 */
	public void setAnimStyle(int animStyle) {
	}

	public void show(View anchor) {
		// Places the popup below the anchor, aligned to its left edge.
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
