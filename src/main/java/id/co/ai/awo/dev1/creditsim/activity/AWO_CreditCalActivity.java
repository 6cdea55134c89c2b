/*
 * Runs the credit-simulation screen. A scrollable strip holds saved profile thumbnails, loaded
 * from the T_Profile_CreditSim table in position order. Tapping thumbnails opens a row of detail
 * views: at most two, or three on large high-density screens. Add, edit, duplicate, delete and
 * cancel requests come from each ProfileDetail's listeners back to this activity; while the save
 * button is shown the screen is in edit mode and most other actions are refused with a message.
 * The isAnimate flag, raised by fade and slide animations, blocks thumbnail toggling and
 * cancelling until that work ends. New profiles need the disclaimer agreed, stored as a user
 * value, and thumbnail order is written back to the table when the activity stops.
 */
package id.co.ai.awo.dev1.creditsim.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.StopWatch;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Contact;
import com.doffman.dragarea.DragArea;
import com.doffman.dragarea.DragEvent;
import com.doffman.dragarea.OnDragListener;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.HSV;
import id.co.ai.awo.dev1.creditsim.ProfileDetail;
import id.co.ai.awo.dev1.creditsim.ProfileDetailGroup;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnConfigClickListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileCancelListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileDeleteListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileDropReceiveListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileDuplicateListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileEditListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileHideListener;
import id.co.ai.awo.dev1.creditsim.ProfileDetailLayout.OnProfileSubmitListener;
import id.co.ai.awo.dev1.creditsim.ProfileThumb;
import id.co.ai.awo.dev1.creditsim.ProfileThumb.OnThumbClickListener;
import id.co.ai.awo.dev1.creditsim.ProfileThumb.OnThumbLongClickListener;
import id.co.ai.awo.dev1.creditsim.adapter.T_Profile_CreditSim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AWO_CreditCalActivity extends AWOBasicActivity
{
	/**
	 * Thumbnail limit: canAddProfile and autoBuildProfile refuse to create a profile once the
	 * strip holds this many.
	 */
	private int MAX_PROFILE_THUMB_SLOT = 9;
	/**
	 * Detail views shown side by side; onCreate raises it to 3 on HD screens, and addProfileDetail
	 * evicts the leftmost view when the row is full.
	 */
	private int MAX_PROFILE_VIEW_SLOT = 2;

	/**
	 * Set when canAddProfile has to open the disclaimer, so that pressing Agree in
	 * onShowDisclaimer retries onAddProfileClick.
	 */
	private boolean addAfterAgree = false;
	/**
	 * True while a detail view fades, slides or appears; toggleProfileDetail and cancelProfile do
	 * nothing while it is set.
	 */
	private boolean isAnimate = false;
	/**
	 * True when Screen reports category >= 3 and code >= 32; it selects the HD layout, three
	 * detail slots, a 110dip label pane, 12sp label text and 150dip thumbnails.
	 */
	private boolean isHD = false;

	private ViewGroup profileThumbs, profileDetails;
	private ViewGroup leftPaneView;
	private ProfileDetailGroup rlProfileViewGroup;
	/**
	 * Detail view being added or edited; onSaveProfile starts a save only when this is non-null,
	 * and setReadMode clears it.
	 */
	private ProfileDetail currentEditProfileDetail;

	private ImageButton btnSave, btnShowDisclaimer, btnAddProfile;
	private DragArea drag_area;
	private HSV hsv1;
	private ImageView awoLogo;

	private BtnShakeAddProfileHandler mShakeAddProfileHandler = new BtnShakeAddProfileHandler();
	/**
	 * Pulses the add-profile button in a loop: handleMessage plays zoom_abit, and the end of that
	 * animation calls sleep(), which schedules the next pulse 5000 ms later. The loop keeps going
	 * until stop() is called, which updateState does as soon as a thumbnail exists or the add
	 * button is hidden.
	 */
	class BtnShakeAddProfileHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Animation shake = AnimationUtils.loadAnimation(AWO_CreditCalActivity.this, R.anim.zoom_abit);
			// Clearing first restarts the pulse from its beginning instead of stacking on a
			// running one.
			btnAddProfile.clearAnimation();
			if (shake != null)
			{
				shake.setAnimationListener(new AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						mShakeAddProfileHandler.sleep();
					}
				});
				btnAddProfile.startAnimation(shake);
			}
		}

		public void sleep(long delayMillis)
		{
			// Dropping any pending message 0 first keeps at most one pulse queued, however often
			// sleep is called.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		public void sleep()
		{
			sleep(5000);
		}

		public void stop()
		{
			this.removeMessages(0);
			btnAddProfile.clearAnimation();
		}

	};

	/**
	 * Toggles the label pane on horizontal flings. A fling with more than 250 px vertical travel
	 * is ignored. Otherwise it needs more than 120 px horizontal travel at over 200 px/s. Example:
	 * e1.x 400 to e2.x 250 at 300 px/s gives 150 > 120 from right to left, so the pane hides.
	 */
	class LeftPaneGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean result = false;
			// A mostly vertical swipe returns false here, so vertical scrolling never opens or
			// closes the pane.
			if (Math.abs(e1.getY() - e2.getY()) > 250)
			{
				return result;
			}
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
			{
				showLeftPane(false);
			}
			else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
			{
				showLeftPane(true);
			}
			result = super.onFling(e1, e2, velocityX, velocityY);
			return result;
		}
	}

	private LeftPaneGestureListener leftPaneGestureListener = new LeftPaneGestureListener();
	private GestureDetector leftPaneGestureDetector = null;

	private boolean isThumbScrolled = false;

	/**
	 * Start-up loader: a non-cancelable progress dialog is shown, the background step only starts
	 * a stopwatch, and all view work (building thumbnails, styling the label column) happens in
	 * onPostExecute on the UI thread before the dialog is dismissed.
	 */
	class TaskStartUp extends AsyncTask <Void, Void, Void>
	{
		ProgressDialog dialog;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (dialog != null) dialog.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(AWO_CreditCalActivity.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			StopWatch.AutoStart();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			StopWatch sw = StopWatch.AutoStart();
			reloadProfileThumbs();

			sw.reset();

			setLabelProfiles();

			if (dialog != null) dialog.dismiss();
			hideKeyboard();
		}
	}

	/**
	 * Saves the edited profile. submit() runs off the UI thread and yields the bean on success or
	 * null; onPostExecute then adds or refreshes the thumbnail and leaves edit mode, or shows the
	 * error message.
	 */
	class TaskSaveProfile extends AsyncTask <Void, Void, T_Profile_CreditSim>
	{
		ProgressDialog dialog;
		StopWatch sw;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (dialog != null) dialog.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			sw = StopWatch.AutoStart();
			dialog = new ProgressDialog(AWO_CreditCalActivity.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected T_Profile_CreditSim doInBackground(Void... params)
		{
			// currentEditProfileDetail is read again in onPostExecute, so it must stay set until
			// the task finishes.
			boolean cek = currentEditProfileDetail.submit();
			if (cek) return currentEditProfileDetail.getBean();
			return null;
		}

		@Override
		protected void onPostExecute(T_Profile_CreditSim result)
		{
			super.onPostExecute(result);
			if (dialog != null)
				dialog.dismiss();
			// A null result with an empty errorSubmitMsg shows no error dialog, yet nothing is
			// saved on screen because the next branch needs a non-null result; any other null
			// result shows errorSubmitMsg.
			if (result != null
					|| (result == null && Utility.isEmpty(currentEditProfileDetail.errorSubmitMsg)))
			{
				boolean valid = true;

				// The calculator is rerun only when both price and city are filled; if
				// updateCalculator(true) returns false the screen stays in edit mode and no
				// "saved" message appears.
				if (currentEditProfileDetail.get_price().length() > 0
					&& currentEditProfileDetail.field_city.getText().toString().length() > 0)
				{
					valid = currentEditProfileDetail.updateCalculator(true);
				}

				if (valid && result != null)
				{
					// A bean with no thumbnail yet is new: it gets position child count + 1 (three
					// thumbnails give "4"), that row is updated, and a switched-on thumbnail is
					// appended at the end. Otherwise the existing thumbnail is refreshed.
					if (getProfileThumbByProfileID(result.idProfile) == null)
					{
						result.position = "" + (profileThumbs.getChildCount() + 1);
						T_Profile_CreditSim.updateByProfileID(AWO_CreditCalActivity.this,
																result);
						addProfileThumb(result, true, -1);
					}
					else
					{
						updateProfileThumb(result);
					}
					updateState();
					// Leaving edit mode makes the detail read-only, hides the save button, shows
					// the add button and clears currentEditProfileDetail.
					currentEditProfileDetail.setReadOnly(true);
					setReadMode();
					hideKeyboard();
					showDialogMsg("Data saved !");
				}
			}
			else
			{
				showDialogError(currentEditProfileDetail.errorSubmitMsg);
			}
		}
	}

	/**
	 * Finds the views, wires the strip, drag and slide listeners, and applies HD sizing; the
	 * thumbnails themselves are filled later by TaskStartUp.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Screen.ScreenInfo si = Screen.getScreenInfo(this);
		if (si.category >= 3 && si.code >= 32)
		{
			isHD = true;
		}

		setContentView(isHD ? R.layout.creditsim_profile_hd : R.layout.creditsim_profile);

		hsv1 = (HSV) findViewById(R.id.hsv1);
		// Touch down and up on the strip flip isThumbScrolled, so dispatchTouchEvent skips the
		// fling detector while thumbnails are dragged; returning false leaves normal scrolling to
		// HSV.
		hsv1.setOnTouchDownListener(new HSV.OnTouchDownListener()
		{

			@Override
			public boolean onTouch(MotionEvent ev)
			{
				isThumbScrolled = true;
				return false;
			}
		});
		hsv1.setOnTouchUpListener(new HSV.OnTouchUpListener()
		{

			@Override
			public boolean onTouch(MotionEvent ev)
			{
				isThumbScrolled = false;
				return false;
			}
		});

		hsv1.setScrollViewListener(new HSV.ScrollViewListener()
		{

			@Override
			public void onScrollChanged(
				HSV scrollView,
				int x,
				int y,
				int oldx,
				int oldy)
			{
			}
		});

		profileThumbs = (ViewGroup) findViewById(R.id.profileThumbs);
		profileDetails = (ViewGroup) findViewById(R.id.profileDetails);
		leftPaneView = (ViewGroup) findViewById(R.id.leftPaneView);

		rlProfileViewGroup = (ProfileDetailGroup) findViewById(R.id.rlProfileViewGroup);
		rlProfileViewGroup.setOnSlideLeftListener(new ProfileDetailGroup.OnSlideLeftListener()
		{

			@Override
			public boolean onSlide()
			{
				return false;
			}
		});
		rlProfileViewGroup.setOnSlideRightListener(new ProfileDetailGroup.OnSlideRightListener()
		{

			@Override
			public boolean onSlide()
			{
				return false;
			}
		});

		if (isHD)
		{
			// HD layout: three detail slots and a left label pane 110dip wide placed 145dip from
			// the top.
			MAX_PROFILE_VIEW_SLOT = 3;
			RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(
					getPixelsFromDIP(110),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftLayout.setMargins(0, getPixelsFromDIP(145), 0, 0);
			leftPaneView.setLayoutParams(leftLayout);
		}

		btnShowDisclaimer = (ImageButton) findViewById(R.id.btnShowDisclaimer);
		btnSave = (ImageButton) findViewById(R.id.btnSaveProfile);
		drag_area = (DragArea) findViewById(R.id.drag_area);

		drag_area.addDragListener(hsv1, new OnDragListener()
		{

			@Override
			public void onDrag(View view, DragEvent event)
			{
				switch (event.getAction())
				{
				case 3:

					// a profile dropped on the thumbnail strip hides its detail view

					Bundle b = event.getBundle();

					CharSequence dropText = b.getCharSequence("idProfile");
					if (dropText != null && !Utility.isEmpty(dropText.toString()))
					{
						// The lookup returns null when no detail view shows this id, and
						// removeProfileDetailAt then returns at once.
						ProfileDetail detail = getProfileDetailByProfileID(dropText.toString());
						removeProfileDetailAt(detail, false);
					}

					break;
				default:
					break;
				}
			}
		});

		btnAddProfile = (ImageButton) findViewById(R.id.btnAddProfile);
		awoLogo = (ImageView) findViewById(R.id.awoLogo);

		// The detector is fed from dispatchTouchEvent, not from a single view, so flings anywhere
		// on the screen count.
		leftPaneGestureDetector = new GestureDetector(leftPaneGestureListener);

		new TaskStartUp().execute();
	}

	/**
	 * Styles a label field as a disabled, right-aligned grey caption with 3 px left and 8 px right
	 * padding; on HD the text is set to 12sp.
	 */
	private void setETLeft(TextView et)
	{
		et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		et.setPadding(3, 0, 8, 0);
		et.setEnabled(false);
		et.setTextColor(Color.parseColor("#b6b6b6"));
		if (isHD)
		{
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
	}

	public void refresh()
	{
		reloadProfileThumbs();
	}

	/**
	 * Applies the caption style to every field in the labelProfiles1 column, then hides the left
	 * pane until a detail view opens.
	 */
	private void setLabelProfiles()
	{
		View labelProfiles1 = findViewById(R.id.labelProfiles1);

		EditText _carInfo = (EditText) labelProfiles1.findViewById(R.id.carInfo);
		setETLeft(_carInfo);

		TextView _total = (TextView) labelProfiles1.findViewById(R.id.total);
		setETLeft(_total);

		EditText _city = (EditText) labelProfiles1.findViewById(R.id.city);
		setETLeft(_city);

		EditText _acp = (EditText) labelProfiles1.findViewById(R.id.acp);
		setETLeft(_acp);

		EditText _dpPercent = (EditText) labelProfiles1.findViewById(R.id.dpPercent);
		setETLeft(_dpPercent);

		EditText _dpFirst = (EditText) labelProfiles1.findViewById(R.id.dpFirst);
		setETLeft(_dpFirst);

		EditText _rate = (EditText) labelProfiles1.findViewById(R.id.rate);
		setETLeft(_rate);

		EditText _tenor = (EditText) labelProfiles1.findViewById(R.id.tenor);
		setETLeft(_tenor);

		EditText _install = (EditText) labelProfiles1.findViewById(R.id.install);
		setETLeft(_install);

		TextView _price = (TextView) labelProfiles1.findViewById(R.id.price);
		setETLeft(_price);

		leftPaneView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both animations are built on every call, but one starts only when the pane's shown state
	 * differs from the request. Hiding slides the pane out, sets it GONE and fades the logo in;
	 * showing makes the pane VISIBLE at the start and hides the logo at the end, so pane and logo
	 * alternate.
	 */
	private void showLeftPane(boolean visible)
	{
		Animation toLeft = AnimationUtils.loadAnimation(this,
														R.anim.popup_show_to_left);
		toLeft.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				leftPaneView.setVisibility(View.GONE);
				awoLogo.setVisibility(View.VISIBLE);
				awoLogo.clearAnimation();
				awoLogo.startAnimation(AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
																	R.anim.fade_in));
			}
		});

		Animation toRight = AnimationUtils.loadAnimation(this,
															R.anim.popup_show_leftpane);
		toRight.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				leftPaneView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				awoLogo.setVisibility(View.INVISIBLE);
			}
		});

		leftPaneView.clearAnimation();
		if (!visible)
		{
			if (leftPaneView.isShown())
			{
				leftPaneView.startAnimation(toLeft);
			}
		}
		else
		{
			if (!leftPaneView.isShown())
			{
				leftPaneView.startAnimation(toRight);
			}
		}
	}

	/**
	 * Rebuilds the strip from the table ordered by position. Every thumbnail is added switched off
	 * at the end, and open detail views are left as they are.
	 */
	public void reloadProfileThumbs()
	{
		profileThumbs.removeAllViews();
		ArrayList<T_Profile_CreditSim> dataProfiles = T_Profile_CreditSim.getAllDataFromTable(this,
																								"1=1 ORDER BY position");

		for (Iterator <T_Profile_CreditSim> i = dataProfiles.iterator(); i.hasNext();)
		{
			T_Profile_CreditSim bean = i.next();
			addProfileThumb(bean, false, -1);
		}
		updateState();
	}

	/**
	 * Shows the "no credit" text instead of the strip when there are no thumbnails, and runs the
	 * add-button pulse only while that button is shown and the strip is empty.
	 */
	private void updateState()
	{
		TextView tvNoCredit = (TextView) findViewById(R.id.tvNoCredit);
		tvNoCredit.setVisibility((profileThumbs.getChildCount() > 0) ? View.GONE : View.VISIBLE);
		hsv1.setVisibility((profileThumbs.getChildCount() > 0) ? View.VISIBLE : View.GONE);

		if (btnAddProfile.isShown() && profileThumbs.getChildCount() < 1)
		{
			mShakeAddProfileHandler.sleep();
		}
		else
		{
			mShakeAddProfileHandler.stop();
		}

	}

	private boolean isEmpty(TextView et)
	{
		return Utility.isEmpty(et.getText().toString());
	}

	/**
	 * Returns the index of the detail view whose id matches (ignoring case), the last index as
	 * soon as it reaches a view with no id, or -1.
	 */
	private int getProfileDetailIndex(T_Profile_CreditSim data)
	{
		ProfileDetail _v;
		int i;
		for (i = 0; i < profileDetails.getChildCount(); i++)
		{
			_v = (ProfileDetail) profileDetails.getChildAt(i);
			if (_v.field_idProfile == null)
			{
				return profileDetails.getChildCount() - 1;
			}
			if (_v.field_idProfile.equalsIgnoreCase(data.idProfile))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Linear, case-insensitive search of the strip; an empty id returns null without searching.
	 */
	private ProfileThumb getProfileThumbByProfileID(String idProfile)
	{
		ProfileThumb d = null;
		if (Utility.isEmpty(idProfile)) return null;

		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			d = (ProfileThumb) profileThumbs.getChildAt(i);
			if (d.bean.idProfile.equalsIgnoreCase(idProfile))
			{
				return d;
			}
		}
		return null;
	}
	/**
	 * Same search returning the child index or -1; duplicateProfile inserts the copy at this index
	 * + 1.
	 */
	private int getProfileThumbPosition(String idProfile)
	{
		ProfileThumb d = null;
		if (Utility.isEmpty(idProfile)) return -1;

		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			d = (ProfileThumb) profileThumbs.getChildAt(i);
			if (d.bean.idProfile.equalsIgnoreCase(idProfile))
			{
				return i;
			}
		}
		return -1;
	}


	/**
	 * The given id is the receiver of equalsIgnoreCase, so a detail view whose field_idProfile is
	 * null is skipped instead of throwing.
	 */
	private ProfileDetail getProfileDetailByProfileID(String idProfile)
	{
		ProfileDetail d = null;
		if (Utility.isEmpty(idProfile)) return null;

		for (int i = 0; i < profileDetails.getChildCount(); i++)
		{
			d = (ProfileDetail) profileDetails.getChildAt(i);
			if (idProfile.equalsIgnoreCase(d.field_idProfile))
			{
				return d;
			}
		}
		return null;
	}

	/**
	 * Checks the table for the id case-insensitively through UPPER on both sides. Holding the
	 * DBHelper class lock keeps the open, query and close from interleaving with other code that
	 * locks the same class. Any exception is printed and counted as "not found". The finally block
	 * closes the cursor and the helper even when true is returned early.
	 */
	private boolean isProfileIDExists(String idProfile)
	{
		synchronized (DBHelper.class)
		{
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(AWO_CreditCalActivity.this);

			Cursor c = null;
			try
			{
				dbHelper.openDataBase();

				// single quotes are doubled so the id cannot break out of the SQL literal
				String query = "select * from t_profile_creditsim where UPPER(idProfile)='"
								+ idProfile.toUpperCase().trim().replace("'", "''")
								+ "'";
				c = dbHelper.selectRecordsCursor(query, null);
				if (c.moveToFirst())
				{
					int count = c.getCount();
					if (count > 0)
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null) c.close();
				try
				{
					dbHelper.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return false;
	}

	public void onSaveProfile(View v)
	{
		// Does nothing unless a detail view is being added or edited.
		if (currentEditProfileDetail != null) new TaskSaveProfile().execute();

	}

	private void updateProfileThumb(T_Profile_CreditSim data)
	{
		ProfileThumb _v;
		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			_v = (ProfileThumb) profileThumbs.getChildAt(i);
			if (data.idProfile.equalsIgnoreCase(_v.bean.idProfile))
			{
				_v.update(data);
				break;
			}
		}
	}

	/**
	 * Builds a thumbnail for the bean and inserts it at pageIndex, or appends it when pageIndex is
	 * -1. On HD the static ProfileThumb.widthDIP is set to 150 before construction, so it affects
	 * every thumbnail built afterwards.
	 */
	private ProfileThumb addProfileThumb(T_Profile_CreditSim data, boolean turnOn, int pageIndex)
	{
		Screen.ScreenInfo si = Screen.getScreenInfo(this);
		if (si.category >= 3 && si.code >= 32)
		{
			ProfileThumb.widthDIP = 150;
		}

		final ProfileThumb _thumb = new ProfileThumb(AWO_CreditCalActivity.this);
		_thumb.assign(data);
		_thumb.setPadding(14, 8, 14, 0);

		_thumb.setOnThumbClickListener(new OnThumbClickListener()
		{

			@Override
			public void onThumbClick(View view, boolean isOn, T_Profile_CreditSim bean)
			{
				// Tapping is refused while editing. Otherwise the thumbnail is switched on and its
				// detail view toggled; if the toggle is refused during an animation the thumbnail
				// is switched off again. When the view closes, the end of the fade switches the
				// thumbnail off through turnThumbOff.
				if (btnSave.isShown())
				{
					showDialogMsg(getString(R.string.msg_fail_toggle_profile));
				}
				else
				{
					if (!_thumb.isOn())
					{
						_thumb.turnOn();
					}
					if (!toggleProfileDetail(bean))
					{
						_thumb.turnOff();
					}
				}
			}
		});

		_thumb.setOnThumbLongClickListener(new OnThumbLongClickListener()
		{

			@Override
			public boolean onThumbLongClick(View view, boolean isOn, T_Profile_CreditSim bean)
			{
				if (btnSave.isShown())
				{
					// do nothing
				}
				return false;
			}
		});

		// Thumbnails for a newly saved profile, or a duplicate that will open, start switched on.
		if (turnOn)
		{
			_thumb.turnOn();
		}
		if (pageIndex > -1)
		{
			profileThumbs.addView(_thumb, pageIndex);
		}
		else
		{
			profileThumbs.addView(_thumb);
		}
		return _thumb;
	}

	/**
	 * Refused in edit mode. canAddProfile may show the limit error or the disclaimer and return
	 * false; otherwise an empty editable detail view is opened and the screen enters edit mode.
	 */
	public void onAddProfileClick(View v)
	{
		if (btnSave.isShown())
		{
			showDialogError(getString(R.string.msg_fail_add_profile));
		}
		else if (canAddProfile())
		{
			addProfileDetail(null);
			setEditMode();
			updateState();
		}
	}

	public void onBackPressed()
	{
		confirmExit(Constan.getApp().toString());
	}

	/**
	 * Every touch passes through the fling detector first, unless the strip is being dragged, and
	 * still goes on to super, so flings never consume touches meant for the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (!isThumbScrolled)
			leftPaneGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key is consumed here and always leads to the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// onOptionsMenu

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.creditcal_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		// Refresh rebuilds the strip; the label item flips the pane to the opposite of its shown
		// state.
		if (item.getItemId() == R.id.item_refresh)
		{
			refresh();
		}
		else if (item.getItemId() == R.id.item_toggle_label)
		{
			showLeftPane(!leftPaneView.isShown());
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Removes only the first thumbnail whose id matches, ignoring case, and reports whether one
	 * was found.
	 */
	private boolean removeProfileThumbBy(String idProfile)
	{
		boolean result = false;
		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			ProfileThumb v = (ProfileThumb) profileThumbs.getChildAt(i);
			if (v.bean.idProfile.equalsIgnoreCase(idProfile))
			{
				profileThumbs.removeView(v);
				result = true;
				break;
			}
		}
		return result;
	}

	private void removeProfileDetailAt(int index, final boolean addNewProfile)
	{
		final ProfileDetail viewToRemove = (ProfileDetail) profileDetails.getChildAt(index);
		removeProfileDetailAt(viewToRemove, addNewProfile);
	}

	/**
	 * Called after the fade of a hidden view: removes it, hides the label pane when no detail view
	 * remains, and redraws the borders of those left.
	 */
	private void removeProfileDetailAfterAnimation(View v)
	{
		getProfileDetailIndex(((ProfileDetail) v).getBean());

		profileDetails.removeView(v);

		if (profileDetails.getChildCount() < 1)
		{
			showLeftPane(false);
		}
		Animation slideLeft = AnimationUtils.loadAnimation(
				AWO_CreditCalActivity.this,
				R.anim.remove_3profile_slideleft);

		slideLeft.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				isAnimate = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						isAnimate = false;
					}
				}, 1);
			}
		});

		// only the last remaining detail view is drawn without a right border
		View[] viewToSlide = new View[profileDetails.getChildCount()];
		for (int i = 0; i < profileDetails.getChildCount(); i++)
		{
			viewToSlide[i] = (ProfileDetail) profileDetails.getChildAt(i);
			if (i == profileDetails.getChildCount() - 1)
			{
				((ProfileDetail) viewToSlide[i]).removeRightBorder();
			}
			else
			{
				((ProfileDetail) viewToSlide[i]).useRightBorder();
			}
		}

		// Forces a redraw so the border changes on the remaining views show at once.
		profileDetails.invalidate();
	}

	/**
	 * Fades a detail view out; a null view returns at once. When the fade ends, its thumbnail is
	 * switched off and the view made invisible. With addNewProfile false, the removal runs in a
	 * runnable posted 1 ms later rather than inside the animation callback, and isAnimate is
	 * cleared only after it.
	 */
	private void removeProfileDetailAt(final ProfileDetail viewToRemove,
										final boolean addNewProfile)
	{
		if (viewToRemove == null) return;
		Animation fade = AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
														R.anim.remove_profile_fade);

		fade.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				isAnimate = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				turnThumbOff(viewToRemove.field_idProfile);
				viewToRemove.setVisibility(View.INVISIBLE);

				if (!addNewProfile)
				{
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							viewToRemove.clearDragArea();
							removeProfileDetailAfterAnimation(viewToRemove);
							isAnimate = false;
						}
					}, 1);
				}
				else
				{
					isAnimate = false;
				}
			}
		});

		viewToRemove.clearAnimation();
		viewToRemove.startAnimation(fade);

	}

	/**
	 * Opens the profile's detail view when none shows it, or closes the open one. It returns false
	 * without any change while isAnimate is set, and the thumbnail click handler relies on that.
	 */
	private boolean toggleProfileDetail(T_Profile_CreditSim data)
	{
		boolean result = false;
		if (!isAnimate)
		{
			ProfileDetail v = getProfileDetailByProfileID(data.idProfile);
			if (v == null)
			{
				addProfileDetail(data);
			}
			else
			{
				removeProfileDetailAt(v, false);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Switches off the first thumbnail whose id matches, ignoring case.
	 */
	private void turnThumbOff(String idProfile)
	{
		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			if (((ProfileThumb) profileThumbs.getChildAt(i)).bean.idProfile.equalsIgnoreCase(idProfile))
			{
				((ProfileThumb) profileThumbs.getChildAt(i)).turnOff();
				break;
			}
		}
	}

	/**
	 * Edit mode is signalled only by the visible save button, which other methods check through
	 * btnSave.isShown().
	 */
	private void setEditMode()
	{
		showSaveButton(true);
		btnAddProfile.setVisibility(View.INVISIBLE);
	}

	private void setReadMode()
	{
		showSaveButton(false);
		btnAddProfile.setVisibility(View.VISIBLE);
		currentEditProfileDetail = null;
	}

	/**
	 * Deletes only when the row exists and the table delete succeeds. It then fades out the open
	 * detail view, if any, removes the thumbnail and refreshes the empty-state UI; otherwise it
	 * returns false with the screen unchanged.
	 */
	private boolean deleteProfile(String idProfile)
	{
		boolean result = false;
		if (isProfileIDExists(idProfile)
			&& T_Profile_CreditSim.deleteByProfileID(AWO_CreditCalActivity.this,
														idProfile))
		{
			// remove profile detail view
			ProfileDetail detail = getProfileDetailByProfileID(idProfile);

			removeProfileDetailAt(detail, false);
			removeProfileThumbBy(idProfile);
			updateState();
			result = true;
		}
		return result;
	}

	/**
	 * Ignored while animating. For a profile already in the table, the detail view is reloaded
	 * from its thumbnail's bean and made read-only. For an unsaved one, the view (or
	 * currentEditProfileDetail when none matches the id) fades out. Both paths leave edit mode.
	 */
	private void cancelProfile(String idProfile)
	{
		if (isAnimate) return;

		ProfileDetail detail = getProfileDetailByProfileID(idProfile);

		boolean existID = isProfileIDExists(idProfile);
		if (existID)
		{
			detail.assign(getProfileThumbByProfileID(idProfile).bean);

			if (detail != null) detail.setReadOnly(true);

			setReadMode();
			updateState();
		}
		else
		{
			if (detail == null) detail = currentEditProfileDetail;
			setReadMode();
			removeProfileDetailAt(detail, false);
			updateState();
		}
	}

	/**
	 * Refused while editing, at the thumbnail limit or before the disclaimer is agreed. The source
	 * thumbnail's bean is copied and given a generated id and " Copy" appended to its title, then
	 * saved. On success the new thumbnail goes right after the source: a source at index 2 gives a
	 * copy at index 3. When showProfileDetail is set, performThumbClick opens the copy as a tap
	 * would. The result is true whenever the copy has an id, whether or not the save succeeded.
	 */
	private boolean duplicateProfile(String idProfile, boolean showProfileDetail)
	{
		boolean result = false;
		if (Utility.isEmpty(idProfile)) return result;

		if (btnSave.isShown())
		{
			showDialogMsg(getString(R.string.msg_fail_duplicate_profile));
		}
		else if (canAddProfile())
		{
			boolean success = false;

			T_Profile_CreditSim copy = new T_Profile_CreditSim();

			copy.copyFrom(getProfileThumbByProfileID(idProfile).bean);

			if (!Utility.isEmpty(copy.idProfile))
			{
				int pos = getProfileThumbPosition(idProfile);
				copy.idProfile = "" + T_Profile_CreditSim.generateProfileID(this);
				copy.title = copy.title + " Copy";
				success = T_Profile_CreditSim.save(getBaseContext(), copy);
				if (success)
				{
					// The copy keeps the source's position value; flushPosition renumbers every
					// row from strip order when the activity stops.
					ProfileThumb newThumb = addProfileThumb(copy, showProfileDetail, pos+1);

					if (showProfileDetail)
					{
						if (newThumb != null)
						{
							newThumb.performThumbClick();
						}
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Refused while editing. Otherwise the open detail view for the bean becomes current and
	 * editable, its pre-data is initiated, its title takes focus and the save button appears.
	 */
	private boolean editProfile(T_Profile_CreditSim bean)
	{
		boolean result = false;
		if (bean == null) return result;

		if (btnSave.isShown())
		{
			showDialogError(getString(R.string.msg_fail_edit_profile));
		}
		else
		{
			ProfileDetail v = getProfileDetailByProfileID(bean.idProfile);
			currentEditProfileDetail = v;
			v.setReadOnly(false);
			v.initiatePreData(false);
			v.field_title.requestFocus();
			setEditMode();
			result = true;
		}
		return result;
	}

	private boolean canAddProfileDetail()
	{
		return profileDetails.getChildCount() < MAX_PROFILE_VIEW_SLOT;
	}

	/**
	 * True only when the strip is under the thumbnail limit and the disclaimer has been agreed
	 * ("creditcal.disclaimer" equals "1"). If it has not been agreed, addAfterAgree is set and the
	 * disclaimer is shown, so agreeing retries the add.
	 */
	private boolean canAddProfile()
	{
		boolean result = false;
		// With MAX_PROFILE_THUMB_SLOT (9) thumbs, the limit message is shown.
		if (profileThumbs.getChildCount() >= MAX_PROFILE_THUMB_SLOT)
		{
			showDialogError(getString(R.string.msg_fail_limit_profile));
		}
		else
		{
			boolean isAgreed = Utility.getUserValue(getApplicationContext(),
													"creditcal.disclaimer",
													"0").equals("1");

			if (!isAgreed)
			{
				addAfterAgree = true;
				onShowDisclaimer(null);
			}
			else
			{
				result = true;
			}

		}
		return result;
	}

	/**
	 * With a free slot, builds a ProfileDetail, wires its listeners back to this activity, appends
	 * it and fades it in over 300 ms. When the row is full, the leftmost view fades out and the
	 * others slide left; the last sliding view's end handler removes the evicted view and calls
	 * this method again, which now finds a free slot. Example with two slots: view 0 fades, view 1
	 * slides and finishes, view 0 is removed and the new view is added beside view 1.
	 */
	private void addProfileDetail(final T_Profile_CreditSim data)
	{
		if (canAddProfileDetail())
		{
			showLeftPane(true);
			StopWatch.AutoStart();
			// Static flag set before construction so the new view picks the HD form.
			ProfileDetail.isHD = isHD;

			final ProfileDetail d = new ProfileDetail(AWO_CreditCalActivity.this);
			d.removeRightBorder();

			if (data != null) d.assign(data);
			else d.newData();

			// Existing profiles open read-only; a null bean creates new, editable data.
			d.setReadOnly(data != null);

			d.setOnConfigClickListener(new OnConfigClickListener()
			{

				@Override
				public boolean onClick(View v)
				{
					boolean result = false;
					// A config click on a view that is not being edited, while another view is in
					// edit mode, shows the refusal message and returns true; otherwise it returns
					// false.
					if (!d.editing)
					{
						if (btnSave.isShown())
						{
							showDialogMsg(getString(R.string.msg_fail_toggle_profile));
							result = true;
						}
					}
					return result;
				}
			});

			d.setOnProfileEditListener(new OnProfileEditListener()
			{

				@Override
				public void onClick(ProfileDetailLayout v)
				{
					editProfile(d.getBean());
				}
			});

			d.setOnProfileDeleteListener(new OnProfileDeleteListener()
			{

				@Override
				public void onConfirm()
				{
					deleteProfile(d.getBean().idProfile);
				}
			});

			d.setOnProfileCancelListener(new OnProfileCancelListener()
			{

				@Override
				public void onCancel()
				{
					cancelProfile(d.getBean().idProfile);
				}
			});

			d.setOnProfileSubmitListener(new OnProfileSubmitListener()
			{

				@Override
				public void onClick(String invalidMsg)
				{
					onSaveProfile(null);
				}
			});

			d.setOnProfileDuplicateListener(new OnProfileDuplicateListener()
			{

				@Override
				public void onDuplicate(String idProfile)
				{
					duplicateProfile(idProfile, true);
				}
			});

			d.setOnProfileHideListener(new OnProfileHideListener()
			{

				@Override
				public void onClick()
				{
					removeProfileDetailAt(d, false);
				}
			});
			d.setOnProfileDropReceiveListener(new OnProfileDropReceiveListener()
			{

				@Override
				public void onDrop(String idProfile)
				{
					ProfileDetail detail = getProfileDetailByProfileID(idProfile);
					removeProfileDetailAt(detail, false);
				}
			});

			d.setDragArea(drag_area);

			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 on every detail view makes them share the row width equally.
			l.weight = 1;

			profileDetails.addView(d, l);

			// Set for every added view, read-only ones included, so currentEditProfileDetail is
			// the most recently opened view until setReadMode clears it.
			currentEditProfileDetail = d;

			// The new view has no right border, and the view before it gains one, so only the
			// rightmost view is drawn without a border.
			if (profileDetails.getChildCount() >= 2)
				((ProfileDetail) profileDetails.getChildAt(profileDetails.getChildCount() - 2)).useRightBorder();

			AnimationSet set = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(
					0f, 1f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			alpha.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					isAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					isAnimate = false;
					if (btnSave.isShown())
					{
					}
				}
			});
			set.addAnimation(alpha);
			d.clearAnimation();
			d.startAnimation(set);
		}
		else
		{
			// all slots are taken: fade out the first detail view and slide the others left
			final ProfileDetail viewToRemove = (ProfileDetail) profileDetails.getChildAt(0);

			Animation fade = AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
															R.anim.remove_profile_fade);

			Animation slideLeft = null;
			Animation slideLeftThenAddNew = null;
			// The slide animation matches the slot count: 1 or 2 slots use the 2-profile slide, 3
			// use the 3-profile slide, and any other count the 4-profile slide.
			switch (MAX_PROFILE_VIEW_SLOT)
			{
			case 1:
			case 2:
				slideLeft = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_2profile_slideleft);
				slideLeftThenAddNew = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_2profile_slideleft);
				break;
			case 3:
				slideLeft = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_3profile_slideleft);
				slideLeftThenAddNew = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_3profile_slideleft);
				break;
			default:
				slideLeft = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_4profile_slideleft);
				slideLeftThenAddNew = AnimationUtils.loadAnimation(
						AWO_CreditCalActivity.this,
						R.anim.remove_4profile_slideleft);
				break;
			}

			fade.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					isAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					turnThumbOff(viewToRemove.field_idProfile);
					viewToRemove.setVisibility(View.INVISIBLE);

					Handler handler = new Handler();
					// Removal is posted 1 ms later so the view leaves its parent outside the
					// animation callback.
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							viewToRemove.clearDragArea();
							profileDetails.removeView(viewToRemove);
							if (profileDetails.getChildCount() < 1)
							{
								showLeftPane(false);
							}
							isAnimate = false;
						}
					}, 1);
				}
			});
			slideLeft.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					isAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					isAnimate = false;
				}
			});
			slideLeftThenAddNew.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					isAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							profileDetails.removeView(viewToRemove);
							addProfileDetail(data);
							isAnimate = false;
						}
					}, 1);
				}
			});

			viewToRemove.clearAnimation();
			viewToRemove.startAnimation(fade);

			// Each view right of the evicted one slides; only the rightmost gets
			// slideLeftThenAddNew, so the re-add runs once per eviction. setAnimation lets them
			// start on their next draw.
			if (profileDetails.getChildCount() > 1)
			{
				View[] viewToSlide = new View[profileDetails.getChildCount()];
				for (int i = 1; i < profileDetails.getChildCount(); i++)
				{
					viewToSlide[i] = (View) profileDetails.getChildAt(i);
					viewToSlide[i].clearAnimation();

					if (i == profileDetails.getChildCount() - 1)
					{
						viewToSlide[i].setAnimation(slideLeftThenAddNew);
					}
					else
					{
						viewToSlide[i].setAnimation(slideLeft);
					}
				}

			}
		}
	}

	/**
	 * Returns the areaID of the first contact whose areaName equals the trimmed name, ignoring
	 * case, or an empty string when none matches.
	 */
	public static String getAreaId(Context ctx, String areaName)
	{
		String areaID = "";
		final List <T_Contact> contacts = T_Contact.getAllDataFromTable(ctx);
		for (T_Contact c : contacts)
		{
			if (areaName.trim().equalsIgnoreCase(c.areaName))
			{
				areaID = c.areaID;
				break;
			}
		}
		return areaID;
	}

	public void showRecycleBin()
	{
	}

	public void hideRecycleBin()
	{
	}

	/**
	 * Rewrites each thumbnail's position as its 1-based strip index (the third thumbnail gets "3")
	 * and updates its row, printing the table to the console before and after.
	 */
	public void flushPosition()
	{
		final ArrayList <T_Profile_CreditSim> display = T_Profile_CreditSim.getAllDataFromTable(this,
																								null);
		Utility.printToConsole(display);
		for (int i = 0; i < profileThumbs.getChildCount(); i++)
		{
			ProfileThumb thumb = (ProfileThumb) profileThumbs.getChildAt(i);
			thumb.bean.position = "" + (i + 1);
			T_Profile_CreditSim.updateByProfileID(this, thumb.bean);
		}
		Utility.printToConsole(T_Profile_CreditSim.getAllDataFromTable(this, null));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saving positions here keeps the strip order, including copies inserted mid-strip, for
		// the next "ORDER BY position" load.
		flushPosition();
	}

	/**
	 * Converts density-independent pixels to pixels with the display density: 110 dip at density
	 * 2.0 gives 220 px, and the cast drops any fraction.
	 */
	public int getPixelsFromDIP(int dipValue)
	{
		Resources r = getResources();

		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Show makes the save button visible as it starts and moves the disclaimer button left; hide
	 * moves the disclaimer button right and sets the save button GONE only when it ends. Since
	 * edit mode is read from btnSave.isShown(), the screen counts as editing until the hide
	 * animation ends.
	 */
	private void showSaveButton(boolean visible)
	{
		btnSave.clearAnimation();
		btnShowDisclaimer.clearAnimation();

		Animation show = AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
														R.anim.save_show);
		show.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				btnSave.setVisibility(View.VISIBLE);

				btnShowDisclaimer.clearAnimation();
				btnShowDisclaimer.setAnimation(AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
																			R.anim.disclaimer_left));

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{

			}
		});

		Animation hide = AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
														R.anim.save_hide);
		hide.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

				btnShowDisclaimer.clearAnimation();
				btnShowDisclaimer.startAnimation(AnimationUtils.loadAnimation(AWO_CreditCalActivity.this,
																				R.anim.disclaimer_right));

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				btnSave.setVisibility(View.GONE);
			}
		});

		if (visible)
		{
			btnSave.startAnimation(show);
		}
		else
		{
			btnSave.startAnimation(hide);
		}
	}

	/**
	 * Builds the untitled disclaimer dialog. If the user has already agreed, the Agree button is
	 * hidden and Cancel reads "Ok". Cancel only dismisses; callers attach their own Agree handler.
	 */
	public Dialog buildDisclaimer()
	{
		final Dialog dialog = new Dialog(AWO_CreditCalActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().getAttributes().windowAnimations = R.style.CS_DisclaimerDialogAnimation;
		dialog.setContentView(R.layout.dialog_disclaimer);

		boolean agreeDisclaimer = Utility.getUserValue(getApplicationContext(),
														"creditcal.disclaimer",
														"0").equals("1");
		Button btnAgree = (Button) dialog.findViewById(R.id.btnAgree);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		if (agreeDisclaimer)
		{
			btnAgree.setVisibility(View.GONE);
			btnCancel.setText("Ok");
		}

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.toast_frame);
		return dialog;
	}

	/**
	 * Agreeing stores "1" under "creditcal.disclaimer" and dismisses the dialog, then retries
	 * adding a profile when canAddProfile had asked for the disclaimer.
	 */
	public void onShowDisclaimer(View v)
	{
		final Dialog dialog = buildDisclaimer();

		Button btnAgree = (Button) dialog.findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utility.setUserValue(getApplicationContext(),
										"creditcal.disclaimer",
										"1");
				dialog.dismiss();

				if (addAfterAgree)
				{
					onAddProfileClick(null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens a new profile pre-filled with the stored brand, model and variant names. It checks the
	 * thumbnail limit and edit mode first. If the disclaimer is not agreed, it shows the
	 * disclaimer, whose Agree handler runs this method again. Returns true only on the path that
	 * starts the add.
	 */
	public boolean autoBuildProfile()
	{
		boolean result = false;
		if (profileThumbs.getChildCount() >= MAX_PROFILE_THUMB_SLOT)
		{
			showDialogError(getString(R.string.msg_fail_limit_profile));
		}
		else if (btnSave.isShown())
		{
			showDialogError(getString(R.string.msg_fail_edit_profile));
		}
		else
		{

			boolean isAgreed = Utility.getUserValue(getApplicationContext(),
													"creditcal.disclaimer",
													"0").equals("1");

			if (!isAgreed)
			{
				final Dialog dialog = buildDisclaimer();

				Button btnAgree = (Button) dialog.findViewById(R.id.btnAgree);
				btnAgree.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Utility.setUserValue(getApplicationContext(),
												"creditcal.disclaimer",
												"1");
						dialog.dismiss();
						autoBuildProfile();
					}
				});
				dialog.show();
			}
			else
			{
				Utility.getUserValue(getApplicationContext(),
										"creditsim.modelId",
										"");
				final String _modelName = Utility.getUserValue(getApplicationContext(),
																"creditsim.modelName",
																"");
				Utility.getUserValue(getApplicationContext(),
										"creditsim.brandId",
										"");
				final String _brandName = Utility.getUserValue(getApplicationContext(),
																"creditsim.brandName",
																"");
				Utility.getUserValue(getApplicationContext(),
										"creditsim.variantId",
										"");
				final String _variantName = Utility.getUserValue(getApplicationContext(),
																	"creditsim.variantName",
																	"");

				T_Profile_CreditSim data = new T_Profile_CreditSim();
				data.brand = _brandName;
				data.model = _modelName;
				data.variant = _variantName;

				// Opens the empty detail view; the posted runnable fills it 1000 ms later through
				// currentEditProfileDetail, giving any eviction animation time to finish.
				onAddProfileClick(null);
				// fill in the new profile once its detail view has been added
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// If no detail view became current, for example because the add was
						// refused, nothing is filled.
						if (currentEditProfileDetail != null)
						{
							currentEditProfileDetail.field_brandName = _brandName;
							currentEditProfileDetail.field_modelName = _modelName;
							currentEditProfileDetail.field_variantName = _variantName;
							// The car info line shows the brand, then the model in a colored font
							// tag, then the variant, rendered with Html.fromHtml.
							currentEditProfileDetail.field_carInfo.setText(Html.fromHtml(Utility.sNVL(_brandName,
																										"")
																							+ " <font color=\"#FF00FF\">"
																							+ Utility.sNVL(_modelName,
																											"")
																							+ "</font> "
																							+ Utility.sNVL(_variantName,
																											"")));
							currentEditProfileDetail.setReadOnly(false);
							currentEditProfileDetail.initiatePreData(true);
							currentEditProfileDetail.field_title.requestFocus();
							setEditMode();
							showLeftPane(true);
							// Set directly as well, because showLeftPane starts its animation only
							// when the pane is not already shown.
							leftPaneView.setVisibility(View.VISIBLE);
						}
					}
				}, 1000);
				result = true;
			}
		}
		return result;
	}
}
