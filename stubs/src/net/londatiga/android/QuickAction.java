package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuickAction popup library (not the real library): shows its action items in
 * a row in a popup below the anchor view. Clicking an item calls the item's own listener, then the
 * OnActionItemClickListener with its position and id, then closes the popup; the OnDismissListener
 * hears only of a popup closed without a chosen item (Calculator clears its column on it).
 * getShowing() and getItemView(pos) let a test reach the popup on screen.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private static QuickAction showing;

	private final Context context;
	private View anchor;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private final List<View> itemViews = new ArrayList<View>();
	private final LinearLayout track;
	private final PopupWindow window;
	private OnActionItemClickListener onActionItemClickListener;
	private OnDismissListener onDismissListener;
	private boolean itemChosen;
	private int animStyle;

	public QuickAction(View anchor) {
		this(anchor.getContext());
		this.anchor = anchor;
	}

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		window = new PopupWindow(track, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (showing == QuickAction.this) {
					showing = null;
				}
				if (onDismissListener != null && !itemChosen) {
					onDismissListener.onDismiss();
				}
			}
		});
	}

	public static QuickAction getShowing() {
		return showing;
	}

	public void addActionItem(ActionItem item) {
		addActionItem(item, false, false, false);
	}

	/**
	 * first and last mark the ends of the row (no effect on this plain popup); separator puts a
	 * thin line after the item.
	 */
	public void addActionItem(final ActionItem item, boolean first, boolean last, boolean separator) {
		final int pos = items.size();
		items.add(item);
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(12, 8, 12, 8);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.onClickListener != null) {
					item.onClickListener.onClick(v);
				}
				if (onActionItemClickListener != null) {
					onActionItemClickListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
				itemChosen = true;
				dismiss();
			}
		});
		itemViews.add(view);
		track.addView(view);
		if (separator) {
			View line = new View(context);
			line.setBackgroundColor(Color.GRAY);
			track.addView(line, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
		}
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	public View getItemView(int pos) {
		return itemViews.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		onActionItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	/** The library's popup animation choice; this plain popup shows without animation. */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		show(anchor);
	}

	public void show(View anchor) {
		this.anchor = anchor;
		showing = this;
		itemChosen = false;
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
