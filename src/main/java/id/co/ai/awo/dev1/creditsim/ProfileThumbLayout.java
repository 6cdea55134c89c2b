/*
 * Builds a fixed-width tile that stacks a thumbnail image over a one-line scrolling caption, with
 * a small mark image pinned to the top-right corner. Once setDragArea is called, a touch held on
 * the tile past the tap and long-press timeouts posts a message to the tile's handler. That
 * handler starts a drag in the DragArea, carrying the tile's flag string and a snapshot of the
 * tile taken from its drawing cache. turnOn and turnOff animate the corner mark in and out, and
 * isOn reports whether it shows.
 */
package id.co.ai.awo.dev1.creditsim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.DrawableDragShadowBuilder;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.doffman.dragarea.DragArea;
import com.doffman.dragarea.DragEvent;

import id.co.ai.awo.dev1.R;

/**
 * The annotation silences the lint check for the anonymous Handler below, which keeps a reference
 * to this view.
 */
@SuppressLint("HandlerLeak")
public class ProfileThumbLayout extends RelativeLayout {
	private static final int MSG_LONG_PRESS = 1;

	private static final long tapTime = ViewConfiguration.getTapTimeout();
	private static final long longPressTime = ViewConfiguration.getLongPressTimeout();

	/**
	 * This string is sent in the drag bundle under the key "number" when a long press starts a
	 * drag.
	 */
	private String flag;

	private DragArea parentDrag;
	/**
	 * This is a private copy of the last touch-down event, used as the drag shadow's anchor point.
	 */
	private MotionEvent startXY;

	private void initDraggableDot() {
		// The width is widthDIP converted to pixels, so 100 dip at density 2.0 gives 200 px.
		LayoutParams relLayout = new LayoutParams(getPixelsFromDIP(widthDIP), LayoutParams.WRAP_CONTENT);
		setLayoutParams(relLayout);

		// The cache must be on, because handleLongPress builds the drag shadow from
		// getDrawingCache.
		setDrawingCacheEnabled(true);
		flag = "user1";

		thumb = new LoaderImageViewCache(getContext(), "");
		RelativeLayout.LayoutParams thumbLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				getPixelsFromDIP(60)
				);
		thumb.setGravity(Gravity.CENTER);
		thumb.setBackgroundResource(R.drawable.simplepanelwhite);
		thumb.setImageDrawableIfNotFound("no_creditcar.png");
		// The BELOW rule on the caption's layout params refers to this id.
		thumb.setId(10);
		thumb.setLayoutParams(thumbLayout);
		thumb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation pressedZoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.pressed_zoomout);
					thumb.clearAnimation();
					thumb.startAnimation(pressedZoomOut);
				}
				// Returning false leaves the event unconsumed, so the press animation plays while
				// normal click handling still runs.
				return false;
			}
		});
		thumb.setClickable(true);
		

		markProfile = new ImageView(getContext());
		markProfile.setImageResource(R.drawable.mark_profile);
		// The size is in raw pixels, not dip.
		RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(20,20);
		markProfile.setLayoutParams(mp);
		mp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		markProfile.setVisibility(View.INVISIBLE);

		caption = new TextView(getContext());
		caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		caption.setTextColor(Color.WHITE);
		caption.setShadowLayer(1, (float)0.5, (float)0.5, Color.BLACK);
		RelativeLayout.LayoutParams captionLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT
				);
		captionLayout.setMargins(0, 5, 0, 0);
		captionLayout.addRule(RelativeLayout.BELOW, thumb.getId());
		captionLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		captionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		caption.setLayoutParams(captionLayout);
		caption.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// A limit of -1 repeats the marquee without end; the caption only scrolls while it is
		// selected, as set below.
		caption.setMarqueeRepeatLimit(-1);
		caption.setFocusable(true);
		caption.setFocusableInTouchMode(true);
		caption.setSingleLine();
		caption.setSelected(true);
		caption.setBackgroundDrawable(null);

		addView(thumb);
		addView(markProfile);
		addView(caption);
	}

	public ProfileThumbLayout(Context context) {
		super(context);
		initDraggableDot();
	}

	public ProfileThumbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDraggableDot();
	}

	public void setDragArea(final DragArea dragArea, final TextView dropZoneText) {
		this.parentDrag = dragArea;
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN makes this view keep receiving the rest of the
				// gesture.
				boolean ret = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The framework may reuse the event object, so a copy is kept and the previous
					// copy is recycled first.
					if (startXY != null) {
						startXY.recycle();
					}
					startXY = MotionEvent.obtain(event);
					// Clearing any pending timer first leaves at most one long-press message
					// queued.
					messageHandler.removeMessages(MSG_LONG_PRESS);
					// If the tap timeout were 100 ms and the long-press timeout 500 ms, the
					// message would fire 600 ms after touch-down; both times use the uptime clock.
					messageHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS, event.getDownTime() + tapTime + longPressTime);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling before the timer fires removes it, so a short press
					// never starts a drag.
					messageHandler.removeMessages(MSG_LONG_PRESS);
					ret = false;
					break;

				default:
					ret = false;
					break;
				}
				return ret;
			}
		});

		com.doffman.dragarea.OnDragListener listener;
		listener = new com.doffman.dragarea.OnDragListener() {
			@Override
			public void onDrag(View target, DragEvent ev) {
				switch (ev.getAction()) {
				case 3:

					// Reads the value that handleLongPress stored under "number".
					CharSequence number = ev.getBundle().getCharSequence("number");
					break;
				}
			}
		};

		// Registers this tile as a target, so it receives drag events from the area.
		dragArea.addDragListener(this, listener);
	}

	/**
	 * The Handler attaches to the looper of the thread that creates the view, so handleLongPress
	 * runs there; any message other than MSG_LONG_PRESS throws.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LONG_PRESS:
				handleLongPress();
				break;
			default:
				throw new RuntimeException("handleMessage: unknown message " + msg);
			}
		}
	};

	// Starts dragging a snapshot of this view, anchored at the touch-down position
	private void handleLongPress() {
		Bundle data = new Bundle();
		data.putCharSequence("number", flag);

		// The shadow's touch point is the stored down position minus the left and top padding.
		parentDrag.startDrag(data, new DrawableDragShadowBuilder(this, new BitmapDrawable(getDrawingCache()), new Point((int) startXY.getX() - getPaddingLeft(), (int) startXY.getY()
				- getPaddingTop())));
	}

	public boolean isOn() {
		// isShown is true only while the mark and all of its ancestors are visible.
		return markProfile.isShown();
	}

	public void turnOff() {
		Animation ledSlide = AnimationUtils.loadAnimation(this.getContext(), R.anim.led_hide);
		ledSlide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		markProfile.clearAnimation();
		// The view is hidden before the animation starts, and a parent still draws a child with a
		// running animation, so the hide effect plays out.
		markProfile.setVisibility(View.INVISIBLE);
		markProfile.startAnimation(ledSlide);
	}

	public void turnOn() {
		Animation ledSlide = AnimationUtils.loadAnimation(this.getContext(), R.anim.led_show);
		ledSlide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		// The mark is made visible before its show animation starts, so it stays shown when the
		// animation ends.
		markProfile.setVisibility(View.VISIBLE);
		markProfile.clearAnimation();
		markProfile.startAnimation(ledSlide);

	}

	public ImageView markProfile;
	public TextView caption;
	public LoaderImageViewCache thumb;
	/**
	 * The field is static, so a change affects every tile created afterward.
	 */
	public static int widthDIP = 100;

	public int getPixelsFromDIP(int dip) {
		Resources r = getResources();
		// The result is truncated, while dipToPixels rounds: 11 dip at density 1.5 gives 16 here
		// but 17 there.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	public int dipToPixels(float dip) {
		float scale = getResources().getDisplayMetrics().density;
		return Math.round(dip * scale);
	}

	/**
	 * This method converts Pixels to dip(Screen Density).
	 */
	public float pixelsToDip(int pixel) {
		// This is the inverse of dipToPixels without rounding, so 90 px at density 1.5 gives 60.0.
		float dip = pixel / getResources().getDisplayMetrics().density;
		return dip;
	}
}
