package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.BSFeatureAuto2000;
import id.co.ai.awo.dev1.service.bean.MyBooking;
import id.co.ai.awo.dev1.service.bean.MyReminder;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.cyrotor.ai.dev1.GCMIntentService;
import id.co.cyrotor.ai.dev1.global.AstraApplication;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements
		ScrollViewListener {
	private boolean mFingerUp;
	private int mScrollState;
	/**
	 * Created when the activity is constructed, so it posts to the thread that builds the
	 * activity.
	 */
	private final Handler mScrollHandler = new Astra_Service.ScrollHandler();
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	public static int totalCount = 0;
	private Typeface fontPlate;
	private PopupWindow mPopup;
	private int todayAnimationForBSFeature;
	private GridView GridViewBS;
	private String vin;
	private String stnkNo;
	private List<BSFeatureAuto2000> bsListAuto2000 = new ArrayList<BSFeatureAuto2000>();

	private ArrayList<T_Brand> getBrandListAWO() {
		String sql;
		Cursor c = null;
		ArrayList<T_Brand> t_brand = new ArrayList<T_Brand>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();
			// LIKE with wildcards on both sides matches any value that contains "true", not only
			// the exact value.
			sql = "select * from t_brand where isShowInCatalogue LIKE '%true%'";
			c = dbHelper.selectRecordsCursor(sql, null);
			// Returns whatever rows were read before an exception, so the result is never null and
			// may be empty.
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						t_brand.add(new T_Brand(c));
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database. An exception while closing the database is
			// ignored so that the list is still returned.
			if (c != null) {
				c.close();
			}
			try {
				dbHelper.close();
			} catch (Exception e) {
			}
		}

		return t_brand;
	}

	private void logCat(String content) {
		Log.i(getClass().getName(), getClass().getName() + ". " + content);
	}

	private void getGoogleToken() {
		GCMIntentService.registerForGCM(this);
	}

	public void trigerPush(View v) {
		GCMIntentService.generateNotification(this, "test", "test", "test", "1");
	}

	public void deleteNotifBar(View v) {
		GCMIntentService.removeNotification();
	}

	private BSFeatureAdapterAuto2000 bsListAuto2000Adapter;

	public final Handler handler = new Handler();

	public class BSFeatureAdapterAuto2000 extends ArrayAdapter<BSFeatureAuto2000> {

		public BSFeatureAdapterAuto2000(Context context, int textViewResourceId,
										BSFeatureAuto2000[] objects) {
			super(context, textViewResourceId, objects);
		}

		public BSFeatureAdapterAuto2000(Context context, int textViewResourceId,
										List<BSFeatureAuto2000> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.bsfeature_row_autok, parent,
					false);
			BSFeatureAuto2000 data = getItem(position);
			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(data.getLabel());
			ImageView Thumb01 = (ImageView) v.findViewById(R.id.Thumb01);

			try {
				Thumb01.setImageDrawable(Utility.getDrawableFromAssets(
						getBaseContext(),
						((BSFeatureAuto2000) getItem(position)).getThumbUrl()));
			} catch (Exception e) {
				e.printStackTrace();
				Thumb01.setImageBitmap(null);
			}

			// Thumbnail sizes are 100 for screen type 0, 183 for type 2 and 140 otherwise. They
			// match the column widths set in setLayout_BookingSvcFeatureAuto2000.
			int screenType = getScreenType();
			if (screenType == 0) {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			} else if (screenType == 2) {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(183, 183));
			} else {
				Thumb01.setLayoutParams(new LinearLayout.LayoutParams(140, 140));
			}

			return v;
		}
	}

	/**
	 * Clearing first keeps repeated calls from duplicating tiles. The order added here is the grid
	 * order, and each label must equal a title tested in showBookingServiceFeatureAuto2000.
	 */
	private void buildBSFeatureAuto2000() {
		bsListAuto2000.clear();
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_booking_svc), "svc_booking_svc.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_express), "svc_express.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_ths), "svc_ths.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_body_paint), "svc_body_paint.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_layanan_darurat), "svc_layanan_darurat.png"));
		bsListAuto2000.add(new BSFeatureAuto2000(getString(R.string.tag_svc_jaminan), "svc_jaminan.png"));

		// The overridden getView inflates its own row layout, so the layout id passed here only
		// reaches the ArrayAdapter super constructor.
		bsListAuto2000Adapter = new BSFeatureAdapterAuto2000(this,
				R.layout.bsfeature_row, bsListAuto2000);

	}

	private void setLayout_BookingSvcFeatureAuto2000() {
		GridViewBS = (GridView) findViewById(R.id.GridViewBS);

		GridViewBS.setAdapter(bsListAuto2000Adapter);
		GridViewBS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BSFeatureAuto2000 item = ((BSFeatureAuto2000) ((AdapterView<BSFeatureAdapterAuto2000>) parent)
						.getAdapter().getItem(position));
				Animation anim = null;

				// 0 flies the tile in and 1 shakes it. Any other value runs no animation, and
				// since the dialog opens only in onAnimationEnd, a tap then opens nothing.
				switch (todayAnimationForBSFeature) {
				case 0:
					anim = AnimationUtils
							.loadAnimation(Astra_Service.this, R.anim.flyin);
					break;
				case 1:
					anim = AnimationUtils.loadAnimation(Astra_Service.this,
							R.anim.shake_abit);
					break;

				}
				// Drops any animation still running on the tile before the new one starts.
				view.clearAnimation();
				if (anim != null) {
					final Animation at = anim;
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							showBookingServiceFeatureAuto2000(item.getLabel());

						}
					});
					view.startAnimation(at);
				}

			}

		});

		// Column widths must stay equal to the thumbnail sizes in
		// BSFeatureAdapterAuto2000.getView.
		int screenType = getScreenType();
		if (screenType == 0) {
			GridViewBS.setColumnWidth(100);
		} else if (screenType == 2) {
			GridViewBS.setColumnWidth(183);
		} else {
			GridViewBS.setColumnWidth(140);
		}
	}

	public void showBookingServiceFeatureAuto2000(String title) {
		final Dialog dialog = new Dialog(this);
		Button btnBacktoProfile, btnLogin;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Titles are matched case-insensitively against the same string resources used in
		// buildBSFeatureAuto2000. A title matching none of them leaves the dialog without content.
		if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_booking_svc))) {
			dialog.setContentView(R.layout.service_f_booksvc);

			btnLogin = (Button) dialog.findViewById(R.id.BtnLogin);
			btnBacktoProfile = (Button) dialog
					.findViewById(R.id.BtnBackToProfile);
			String loggedFlag = AstraApplication
					.getLoggedFlag(getApplicationContext());
			String isLogged = AstraApplication
					.getIsLogged(getApplicationContext());
			// The login button shows only when both flags are "N" or empty, compared
			// case-insensitively. A null flag fails both tests, so it is treated like a logged-in
			// value.
			if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {
				if ("N".equalsIgnoreCase(isLogged) || "".equalsIgnoreCase(isLogged)) {
					btnLogin.setVisibility(View.VISIBLE);
					btnBacktoProfile.setVisibility(View.GONE);
				} else {
					btnLogin.setVisibility(View.GONE);
					btnBacktoProfile.setVisibility(View.VISIBLE);
				}

			} else {
				btnLogin.setVisibility(View.GONE);
				btnBacktoProfile.setVisibility(View.VISIBLE);
			}
			btnBacktoProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					onBackToProfile(null);
				}
			});
			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onLogin(null);
				}
			});
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_express))) {
			dialog.setContentView(R.layout.service_f_express);
		} else if (title.equalsIgnoreCase(getString(R.string.tag_svc_ths))) {
			dialog.setContentView(R.layout.service_f_ths);
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_body_paint))) {
			dialog.setContentView(R.layout.service_f_bodypaint);
		} else if (title
				.equalsIgnoreCase(getString(R.string.tag_svc_layanan_darurat))) {
			dialog.setContentView(R.layout.service_f_layanan24);
		} else if (title.equalsIgnoreCase(getString(R.string.tag_svc_jaminan))) {
			dialog.setContentView(R.layout.service_f_jaminan);
		}
        Button ButtonClose01 = (Button)dialog.findViewById(R.id.ButtonClose01);
        // Only some dialog layouts may contain this button, and an unmatched title leaves no
        // content, so the lookup can return null.
        if(ButtonClose01 != null){
            ButtonClose01.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.filled_box_login);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	public class BSFeatureAdapter extends ArrayAdapter<T_Brand> {

		public BSFeatureAdapter(Context context, int textViewResourceId,
								List<T_Brand> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.bsfeature_row, parent, false);
			T_Brand data = getItem(position);
			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(data.brandName);
			LoaderImageViewCache Thumb01 = (LoaderImageViewCache) v
					.findViewById(R.id.Thumb01);
			Log.e("testMap", "url : " + data.imageServiceUrl);
			try {
				Thumb01.setImageDrawable(data.imageServiceUrl);
			} catch (Exception e1) {
				e1.printStackTrace();
				Thumb01.setBackgroundResource(R.drawable.brand_other);
			}

			return v;
		}

	}

	@SuppressLint("NewApi")
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		public LoadDataTask() {
		}

		/**
		 * When not cancelled beforehand, this waits one second off the UI thread before
		 * addHistoryView runs. A cancelled task gets onCancelled, which does nothing, instead of
		 * onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.i(getClass().getName(), "LoadDataTask start");
			if (!isCancelled()) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			addHistoryView();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * True when any task's base activity belongs to this package, not only when this activity is
	 * in front.
	 */
	public boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}

		return false;
	}

	/**
	 * Requires the parent to be a TabActivity. The tab view must hold a RelativeLayout at child 2,
	 * and that layout's first child must be the count TextView. The count is stored even when it
	 * is zero or negative, and the badge is then hidden but keeps its space.
	 */
	public void addNotifIcon(int notifcount) {
		TabActivity ta = (TabActivity) getParent();
		TabHost tabhost = ta.getTabHost();
		// the service tab sits at index 4
		RelativeLayout rl = (RelativeLayout) tabhost.getTabWidget()
				.getChildTabViewAt(4);
		RelativeLayout rlChild = (RelativeLayout) rl.getChildAt(2);
		TextView tvCount = (TextView) rlChild.getChildAt(0);
		Constan.setTotalServiceNotif(notifcount);

		if (notifcount > 0) {
			tvCount.setText("" + notifcount);
			rlChild.setVisibility(View.VISIBLE);
		} else {
			rlChild.setVisibility(View.INVISIBLE);
		}

		totalCount = notifcount;
		return;
	}

	/**
	 * Unlike addNotifIcon, this tolerates a missing parent or TabHost. It hides the badge with
	 * GONE and leaves totalCount and the stored count unchanged.
	 */
	public void deleteNotifIcon() {
		TabActivity ta = (TabActivity) getParent();
		if (ta != null) {
			TabHost tabhost = ta.getTabHost();
			if (tabhost != null) {
				RelativeLayout rl = (RelativeLayout) tabhost.getTabWidget()
						.getChildTabViewAt(4);
				RelativeLayout rlChild = (RelativeLayout) rl.getChildAt(2);
				rlChild.setVisibility(View.GONE);
			}
		}

		return;
	}

	/**
	 * vin and stnkNo must be non-null. A refresh needs both to be non-empty; otherwise the record
	 * section is hidden.
	 */
	public void refreshNewStatus() {
		if (vin.length() > 0
				&& stnkNo.length() > 0) {
			refreshMyService(true);
		} else {
			((LinearLayout) findViewById(R.id.ll_record)).setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so it holds no reference to the activity. The activity travels in msg.obj and must
	 * be an Astra_Service. Only what == 1 is handled.
	 */
	private static class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("eric", "ScrollHandler.handleMessage");
				((Astra_Service) msg.obj).updateBookCovers();
				break;
			}
		}
	}

	/**
	 * Only the exact text "0", ignoring case, becomes the price-by-request string. "0.00" or " 0"
	 * is returned unchanged, and a null price throws.
	 */
	public String validationIfNol(String price) {

		String priceByRequest = getResources().getString(R.string.price_by_request);
		if (!price.equalsIgnoreCase("0")) {
			priceByRequest = "" + price;
		}

		return priceByRequest;

	}

	public class ServiceHistoryAdapter extends ArrayAdapter<MyVehicle> {

		public ServiceHistoryAdapter(Context context, int textViewResourceId,
									 MyVehicle[] objects) {
			super(context, textViewResourceId, objects);
		}

		public ServiceHistoryAdapter(Context context, int textViewResourceId,
									 List<MyVehicle> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.service_history_row, parent,
					false);
			MyVehicle data = getItem(position);
			TextView tv_sh_variant = (TextView) v
					.findViewById(R.id.tv_sh_variant);
			tv_sh_variant.setText(data.getVariant());

			TextView tv_sh_stnk = (TextView) v.findViewById(R.id.tv_sh_stnk);
			tv_sh_stnk.setTypeface(fontPlate, Typeface.NORMAL);
			tv_sh_stnk.setText(Utility.getPlateString(data.getStnkNo()));
			return v;
		}
	}

	public class MyBookingAdapter extends ArrayAdapter<MyBooking> {

		public MyBookingAdapter(Context context, int textViewResourceId,
								MyBooking[] objects) {
			super(context, textViewResourceId, objects);
		}

		public MyBookingAdapter(Context context, int textViewResourceId,
								List<MyBooking> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.mybooking_row, parent, false);

			MyBooking data = getItem(position);
			TextView tv_index = (TextView) v.findViewById(R.id.tv_index);
			// Shows a 1-based position over the total, for example "2/5" for the second of five
			// bookings.
			tv_index.setText((getCount() < 1) ? "" : (position + 1) + "/"
					+ getCount());
			TextView tv_stnkNo = (TextView) v.findViewById(R.id.tv_stnkNo);
			tv_stnkNo.setText(Utility.getPlateString(data.stnkNo));
			TextView tv_serviceOrderNo = (TextView) v
					.findViewById(R.id.tv_serviceOrderNo);
			tv_serviceOrderNo.setText(data.serviceOrderNo);
			TextView tv_status = (TextView) v.findViewById(R.id.tv_status);
			tv_status.setText(data.status);

			TextView tv_branch = (TextView) v.findViewById(R.id.tv_branch);
			tv_branch.setText(data.branchName + ", " + data.area);
			TextView tv_area = (TextView) v.findViewById(R.id.tv_area);
			tv_area.setText(data.area);
			TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
			tv_address.setText(data.address);
			TextView tv_bookingDate = (TextView) v
					.findViewById(R.id.tv_bookingDate);
			tv_bookingDate.setText(data.serviceDate);
			
			TextView tv_bookingDate_header = (TextView)v.findViewById(R.id.tv_bookingDate_header);
			// serviceDate must use the pattern yyyy-MM-dd HH:mm:ss. The header shows the bold day
			// name and dd MMM yyyy date, followed by the HH:mm time in smaller type.
			String dateOnly = Utility.changeDatePattern(data.serviceDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy");
			String timeOnly = Utility.changeDatePattern(data.serviceDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
			
			String dayName = Utility.getDayName(data.serviceDate.trim(), "yyyy-MM-dd HH:mm:ss");
			
			tv_bookingDate_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
				}
			});
			tv_bookingDate_header.setText(Html.fromHtml("<b>"+ dayName+ ", "+ dateOnly +"</b>" + "<font size=\"1\">, "+timeOnly+"</font>"));
			String deltaTime = getDeltaTime(data.serviceDate);
			TextView tv_datebook_pretty = (TextView) v
					.findViewById(R.id.tv_datebook_pretty);

			tv_datebook_pretty.setText("(" + deltaTime + ")");
			// A delta text containing " ago" or "yesterday", in any case, is shown in red.
			if (((deltaTime.toLowerCase().indexOf(" ago")) > -1)
					|| (deltaTime.toLowerCase().indexOf("yesterday")) > -1) {
				tv_datebook_pretty.setTextColor(Color.RED);
			}
			TextView tv_serviceType = (TextView) v.findViewById(R.id.tv_serviceType);
			tv_serviceType.setText(data.serviceType);
			TextView tv_description = (TextView) v.findViewById(R.id.tv_description);
			// An empty description is shown as "-", and any other description is trimmed.
			tv_description.setText(Utility.isEmpty(data.description) ? "-"
					: data.description.trim());

			return v;
		}
	}

	private class MyReminderAdapter extends BaseAdapter {
		private Context context;
		private List<MyReminder> myreminders;

		public MyReminderAdapter(Context context, List<MyReminder> objects) {
			this.context = context;
			this.myreminders = objects;
		}

		@Override
		public int getCount() {
			return myreminders.size();
		}

		@Override
		public MyReminder getItem(int arg0) {
			return myreminders.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The item id is simply the list position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.myreminder_row, parent, false);
			MyReminder data = getItem(position);
			TextView tv_reminder = (TextView) v.findViewById(R.id.tv_reminder);
			tv_reminder.setText(data.messageAlert);

			return v;
		}
	}

	// Schedules a cover refresh once a fling ends and posts the popup runnables while flinging.
	private class ShelvesScrollManager implements AbsListView.OnScrollListener {
		private boolean mPopupWillShow;
		private String mPreviousPrefix;
		private final Runnable mShowPopup = new Runnable() {
			@Override
			public void run() {
			}
		};
		private final Runnable mDismissPopup = new Runnable() {
			@Override
			public void run() {
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e("eric", "onScrollStateChanged,scrollState=" + scrollState + ",SCROLL_STATE_IDLE=0");
			// State 2 is a fling. Leaving a fling queues a single cover refresh, clearing any
			// pending one first, so it runs at once if the finger was lifted and after 550 ms
			// otherwise. Entering a fling cancels a pending refresh.
			if (mScrollState == 2 && scrollState != 2) {
				Handler scrollHandler = mScrollHandler;
				Message message = scrollHandler.obtainMessage(1, Astra_Service.this);
				scrollHandler.removeMessages(1);
				scrollHandler.sendMessageDelayed(message, mFingerUp ? 0 : 550);
			} else if (scrollState == 2) {
				mScrollHandler.removeMessages(1);
			}
			// Updated only after the comparison above, which needs the previous state to detect
			// the end of a fling.
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int count = view.getChildCount();
			Log.e("eric", "onScroll,mScrollState=" + mScrollState + ",SCROLL_STATE_FLING=2,count=" + count);
			if (mScrollState == 2 && count != 0) {
				StringBuilder buffer = new StringBuilder(7);
				String prefix = buffer.toString();
				Handler scrollHandler = mScrollHandler;
				if (!mPopupWillShow && (mPopup == null || !mPopup.isShowing())
						&& !prefix.equals(mPreviousPrefix)) {
					// Set before posting, so later scroll events in the same fling do not queue
					// the show runnable again.
					mPopupWillShow = true;
					Runnable showPopup = mShowPopup;
					scrollHandler.removeCallbacks(showPopup);
					scrollHandler.postDelayed(showPopup, 600L);
				}
				mPreviousPrefix = prefix;
				// The dismiss runnable is re-posted on every scroll event during a fling, so it
				// runs 600 ms after the last one.
				Runnable dismissPopup = mDismissPopup;
				scrollHandler.removeCallbacks(dismissPopup);
				scrollHandler.postDelayed(dismissPopup, 600L);
			}
		}
	}

}
