package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.DrawableDragShadowBuilder;
import com.cyrotor.android.lib.PercentWatcher;
import com.cyrotor.android.lib.RupiahWatcher;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Variants;
import com.zenvevex.android.table.T_Profile_CreditSim;
import com.doffman.dragarea.DragArea;
import com.doffman.dragarea.DragEvent;

import id.co.ai.awo.dev1.R;

/**
 * A draggable column showing the fields of one credit simulation profile.
 */

public class DraggableColumnProfile extends LinearLayout {
	/**
	 * The only message id the handler accepts; any other value makes handleMessage throw.
	 */
	private static final int MSG_LONG_PRESS = 1;
	private static final long tapTime = ViewConfiguration.getTapTimeout();
	/**
	 * One extra second on top of the platform long-press timeout. With a 100 ms tap timeout and a
	 * 500 ms long-press timeout, the drag starts 1600 ms after the finger goes down.
	 */
	private static final long longPressTime = ViewConfiguration.getLongPressTimeout() + 1000;
	
	public TextView carInfo;
	public ImageView thumb;
	public Button config;
	public EditText field_price;
	public EditText field_dpPercent;
	public EditText field_city;
	public EditText field_dpFirst;
	public EditText field_rate;
	public EditText field_acp;
	public EditText field_title;
	public EditText field_tenor;
	public EditText field_install;;
	public TextView field_total;
	public String  field_brandName ;
	public String  field_modelName;
	public String  field_imageUrl ;
	public String  field_variantName;
	public String field_idProfile;
	
	/**
	 * Always the inverse of the last setReadOnly argument.
	 */
	public boolean editing = false;
	
	/**
	 * Keep track of the source of the start event of this draggable object
	 */
	private MotionEvent startXY;
	/**
	 * The text representation of this object
	 */
	private String flag;
	/**
	 * The parent drag area for this draggable object
	 */
	private DragArea parentDrag;

	/**
	 * Constructor. Simply call init code.
	 * 
	 * @param context
	 */
	public DraggableColumnProfile(Context context) {
		super(context);
		initDraggableDot();
	}


	/**
	 * Resets the column to its empty look. The ACP field gets the literal "ACP", and the name
	 * strings become "" rather than null. field_idProfile is not touched, so getBean after clear
	 * still carries the previous id.
	 */
	public void clear(){
		thumb.setImageResource(R.drawable.no_creditcar);
		carInfo.setText(getResources().getString(R.string.label_hint_variant));
		field_city.setText(null);
		field_acp.setText("ACP");
		field_dpPercent.setText(null);
		field_dpFirst.setText(null);
		field_rate.setText(null);
		field_tenor.setText(null);
		field_install.setText(null);
		field_price.setText(null);
		field_total.setText(null);
		field_title.setText(null);
		field_brandName = "";
		field_modelName = "";
		field_variantName = "";
		field_imageUrl = "";
		
	}
	/**
	 * true disables the detail fields. The title and total fields are never enabled or disabled
	 * here.
	 */
	public void setReadOnly(boolean b){
		editing = !b;
		carInfo.setEnabled(!b);
		field_city.setEnabled(!b);
		field_acp.setEnabled(!b);
		field_dpPercent.setEnabled(!b);
		field_dpFirst.setEnabled(!b);
		field_rate.setEnabled(!b);
		field_tenor.setEnabled(!b);
		field_install.setEnabled(!b);
		field_price.setEnabled(!b);
		
	}
	/**
	 * Constructor. Simply call init code.
	 * 
	 * @param context
	 * @param attrs
	 */
	public DraggableColumnProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDraggableDot();
	}

	/**
	 * Initialize the view. Enables the drawing cache and inflates the header and detail rows.
	 */
	private void initDraggableDot() {
		// Needed because handleLongPress builds the drag shadow from getDrawingCache().
		setDrawingCacheEnabled(true);
		setBackgroundColor(getContext().getResources().getColor(R.color.app_background));
		setOrientation(VERTICAL);

		// Insert header view
		flag = "eric1";
		LayoutInflater li = LayoutInflater.from(getContext());
		// Inflated with a null parent and then added, so the row's own XML layout_ attributes are
		// not applied.
		View row = li.inflate(R.layout.creditrows_header, null);
		
		field_title = ((EditText) row.findViewById(R.id.title));
		thumb = ((ImageView) row.findViewById(R.id.thumb));
		thumb.setImageResource(R.drawable.no_creditcar);
		config = ((Button) row.findViewById(R.id.config));
		addView(row);
		
		// Insert data view
		row = li.inflate(R.layout.creditrows, null);
		carInfo = (TextView) row.findViewById(R.id.carInfo);
		carInfo.setClickable(true);
		field_city= (EditText)row.findViewById(R.id.city);
		field_acp = (EditText)row.findViewById(R.id.acp);
		field_dpPercent = (EditText)row.findViewById(R.id.dpPercent);
		// The watchers format text as it is typed; the get_ methods below parse it back to bare
		// values.
		field_dpPercent.addTextChangedListener(new PercentWatcher(field_dpPercent));
		field_dpFirst = (EditText)row.findViewById(R.id.dpFirst);
		field_dpFirst.addTextChangedListener(new RupiahWatcher(field_dpFirst));
		field_rate = (EditText)row.findViewById(R.id.rate);
		field_rate.addTextChangedListener(new PercentWatcher(field_rate));
		field_tenor = (EditText)row.findViewById(R.id.tenor);
		field_install = (EditText)row.findViewById(R.id.install); 
		field_install.addTextChangedListener(new RupiahWatcher(field_install));
		field_price = (EditText)row.findViewById(R.id.price);	
		field_price.addTextChangedListener(new RupiahWatcher(field_price));
		field_total = (TextView)row.findViewById(R.id.total);
		field_total.addTextChangedListener(new RupiahWatcher(field_total));
		addView(row);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets the parent drag area for this object so we know when we can initiate a drag. We also watch for
	 * touch events and setup a long press timer.
	 * 
	 * @param dragArea
	 */
	public void setDragArea(DragArea dragArea, final TextView reportView) {

		parentDrag = dragArea;

		// Consumes only ACTION_DOWN. Each down cancels any pending long press and schedules a new
		// one on the same uptime clock as getDownTime(). Lifting the finger cancels it, as do the
		// next down, a drop or a drag end.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_DOWN starts the long-press timer
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Save the x y coords in an instance var so we can access
					// them later on.
					if (startXY != null) {
						startXY.recycle();
					}
					startXY = MotionEvent.obtain(event);

					// Make sure there are no previous messages present
					messageHandler.removeMessages(MSG_LONG_PRESS);

					// Send ourself a message to start the drag after specified time
					messageHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
							event.getDownTime() + tapTime + longPressTime);

					// Inform the runtime that we handled this event
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					messageHandler.removeMessages(MSG_LONG_PRESS);
				}

				// Didn't handle this event
				return false;
			}
		});

		// We want to listen for drag end event to tidy up the Message queue
		dragArea.addDragListener(this, new com.doffman.dragarea.OnDragListener() {

			@Override
			public void onDrag(View dragView, DragEvent dragEvent) {
				// Actions are compared as raw codes. A drop (3) falls through to the drag-ended
				// (4) cleanup.
				switch (dragEvent.getAction()) {

				case 3: // drop
					dragEvent.getBundle().getCharSequence("number");

					// falls through to the drag-ended handling

				case 4: // drag ended
					// Remove any pending long press messages as we terminated
					// the drag
					messageHandler.removeMessages(MSG_LONG_PRESS);

					break;
				}
			}
		});
	}

	/**
	 * Handle long press messages by starting the drag.
	 */
	private void handleLongPress() {

		// The drop listener reads back this "number" key.
		Bundle dragData = new Bundle();
		dragData.putCharSequence("number", flag);

		// The shadow's touch point is the down position minus the left and top padding, so the
		// shadow stays under the finger.
		parentDrag.startDrag(dragData, new DrawableDragShadowBuilder(this,
				new BitmapDrawable(getDrawingCache()), new Point((int) startXY
						.getX()
						- getPaddingLeft(), (int) startXY.getY()
						- getPaddingTop())));
	}

	/**
	 * Message handler to process long press messages. We could handle any messages, but we only care
	 * about long presses at the moment.
	 */
	private Handler messageHandler = new Handler() {
		/**
		 * Processes incoming messages.
		 * 
		 * @param msg
		 *            The Message object.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Any message other than MSG_LONG_PRESS throws.
			switch (msg.what) {
			case MSG_LONG_PRESS:
				handleLongPress();
				break;
			default:
				throw new RuntimeException("handleMessage: unknown message "
						+ msg);
			}
		}
	};


	/**
	 * carInfo shows brand, model and variant joined by single spaces. field_brandName,
	 * field_modelName and field_variantName are not set here. getBean returns whatever
	 * setBrandModelVariant or clear last stored. If loading the image fails, this only logs it,
	 * and thumb keeps its previous image.
	 */
	public void assign(T_Profile_CreditSim data) {
		
		field_idProfile = data.idProfile;
		field_imageUrl = data.imageURL;
		field_title.setText(data.title); 
		carInfo.setText(data.brand+" "+data.model+" "+data.variant);
		field_city.setText(data.city);
		field_acp.setText(data.acp);
		field_dpPercent.setText(data.dpPercent);
		field_dpFirst.setText(data.dpFirst);
		field_rate.setText(data.rate);
		field_tenor.setText(data.tenor);
		field_install.setText(data.installment);
		field_price.setText(data.price);
		field_total.setText(data.total);
		
		try {
			thumb.setImageDrawable(Utility.getDrawableFromUrl(data.imageURL));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills sample values. They still pass through the text watchers.
	 */
	public void test_fillFields() {
		
		field_title.setText("Credit Program 4"); 
		field_city.setText("Jakarta");
		field_acp.setText("Non ACP");
		field_dpPercent.setText("20");
		field_dpFirst.setText("32000000");
		field_rate.setText("6");
		field_tenor.setText("36 months");
		field_install.setText("3800000");
		field_price.setText("180000000");
		field_total.setText("47000000");		
	}
	/**
	 * Title, city and ACP go in as typed. Money and percent fields go through the parsing getters,
	 * and the last argument is always null.
	 */
	public T_Profile_CreditSim getBean() {
		
		T_Profile_CreditSim bean = new T_Profile_CreditSim(
			field_idProfile,
			field_title.getText().toString(),
			field_brandName,
			field_modelName,
			field_variantName,
			field_city.getText().toString(),
			field_acp.getText().toString(),
			get_dpPercent(),
			get_dpFirst(),
			get_rate(),
			get_tenor(),
			get_install(),
			get_price(),
			get_total(),
			field_imageUrl,
			null
		);
		
		return bean;
	}


	public String get_dpPercent() {
		return PercentWatcher.parsePercent(field_dpPercent.getText().toString());
	}

	public String get_dpFirst() {
		return RupiahWatcher.parseMoney(field_dpFirst.getText().toString());
	}
	

	public String get_install() {
		return RupiahWatcher.parseMoney(field_install.getText().toString());
	}

	public String get_price() {
		return RupiahWatcher.parseMoney(field_price.getText().toString());
	}

	public String get_total() {
		return RupiahWatcher.parseMoney(field_total.getText().toString());
	}
	
	public String get_tenor() {
		
		// Strips every character in the set m,o,n,t,h,s, comma, period and space, not the word
		// "months". "36 months" becomes "36".
		return field_tenor.getText().toString().replaceAll("[months,. ]", "");		
	}

	public String get_rate() {
		return PercentWatcher.parsePercent(field_rate.getText().toString());
	}
	
	/**
	 * Copies names only. The variant's type is used as its name.
	 */
	public void setBrandModelVariant(T_Brand brand, T_Model model, T_Model_Variants var) {
		field_brandName = brand.brandName;
		field_modelName = model.modelName;
		field_variantName = var.type;
		
	}
	
	
	
	/**
	 * Same alternating dark/light order as useRightBorder, but using the no-right-edge backgrounds
	 * and the rounded config button. Keep both lists in step when adding rows.
	 */
	public void removeRightBorder() {
		
		// llHeader is in the header row inflated by initDraggableDot.
		LinearLayout llHeader = (LinearLayout)findViewById(R.id.llHeader);		
		llHeader.setBackgroundResource(R.drawable.cs_profile_row_dark);
		config.setBackgroundResource(R.drawable.btn_configprofile_round);
		
		carInfo.setBackgroundResource(R.drawable.cs_profile_row_light);
		field_city.setBackgroundResource(R.drawable.cs_profile_row_dark);
		field_acp.setBackgroundResource(R.drawable.cs_profile_row_light);
		field_dpPercent.setBackgroundResource(R.drawable.cs_profile_row_dark);
		field_dpFirst.setBackgroundResource(R.drawable.cs_profile_row_light);
		field_rate.setBackgroundResource(R.drawable.cs_profile_row_dark);
		field_tenor.setBackgroundResource(R.drawable.cs_profile_row_light);
		field_install.setBackgroundResource(R.drawable.cs_profile_row_dark);
		field_price.setBackgroundResource(R.drawable.cs_profile_row_light);
		field_total.setBackgroundResource(R.drawable.cs_profile_row_dark);

	}
	public void useRightBorder() {
		
		LinearLayout llHeader = (LinearLayout)findViewById(R.id.llHeader);		
		llHeader.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
		config.setBackgroundResource(R.drawable.btn_configprofile);
		
		carInfo.setBackgroundResource(R.drawable.cs_profile_row_light_right);
		field_city.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
		field_acp.setBackgroundResource(R.drawable.cs_profile_row_light_right);
		field_dpPercent.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
		field_dpFirst.setBackgroundResource(R.drawable.cs_profile_row_light_right);
		field_rate.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
		field_tenor.setBackgroundResource(R.drawable.cs_profile_row_light_right);
		field_install.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
		field_price.setBackgroundResource(R.drawable.cs_profile_row_light_right);
		field_total.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
	}

}
