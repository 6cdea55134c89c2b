/*
 * A custom profile view for a car credit simulation: it loads a car brand, model and variant, the
 * city, the tenor and the ACP choice, then computes the down payment, the monthly installment and
 * the total. Brand, model and variant are picked in cascading spinners whose lists load through
 * asynchronous tasks. Each task's callback fills the shared selection fields (selectedBrand,
 * selectedModel, selectedModelVariant, cityList). Those fields must be set before initiatePrice
 * can ask for a price, and the returned price feeds updateCalculator. Profiles are read in with
 * assign, checked by isProfileValid, and inserted or updated in the t_profile_creditsim table by
 * submit.
 */
package id.co.ai.awo.dev1.creditsim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.RupiahWatcher;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Variants;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.webservice.GetBranchList;
import id.co.ai.awo.dev1.creditsim.activity.AWO_CreditCalActivity;
import id.co.ai.awo.dev1.creditsim.adapter.CoverBrandAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListTenorAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.T_Profile_CreditSim;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds the pick dialogs, the price lookup, the credit formulas and the profile persistence on top
 * of the fields and listeners that ProfileDetailLayout provides.
 */
public class ProfileDetail extends ProfileDetailLayout {

	/**
	 * Menu action codes; showConfigMenu maps each menu label to one of these and then calls the
	 * matching listener.
	 */
	public static final int ACTION_EDIT = 1;
	public static final int ACTION_HIDE = 2;
	public static final int ACTION_DELETE = 3;
	public static final int ACTION_DUPLICATE = 4;
	public static final int ACTION_CANCEL = 9;
	public static final int ACTION_SUBMIT = 10;
	

	/**
	 * Private dialog codes that showDialog switches on; touch listeners and pick flows pass them
	 * in.
	 */
	private final int TENOR_DIALOG_ID = 5;
	private final int CITY_DIALOG_ID = 11;
	private final int ACP_DIALOG_ID = 12;
	private final int ERROR_BRAND_NULL_DIALOG = 40;
	
	public T_Brand selectedBrand;
	public T_Model selectedModel;
	public T_Model_Variants selectedModelVariant;

	public String selectedCity;

	private Tenor selectedTenor;

	public List<T_Model> modelList;
	public List<T_Model_Variants> modelVariantList;
	public List<String> cityList;
	private List<Tenor> tenorList;

	/**
	 * Holds the filtered brand list; a null list means brands have not loaded yet, which
	 * onShowBrandModelVariant checks before opening the picker.
	 */
	public CoverBrandAdapter coverBrandAdapter = new CoverBrandAdapter(getContext());

	private TaskGetImage taskGetImage;

	private static final int TIMEOUT_CAR_IMAGE = 1;

	/**
	 * The order matters: the ACP dialog preselects index 1, and isACP compares the chosen label
	 * against "acp".
	 */
	private String[] CAT_ACP = { "Non ACP", "ACP" };

	/**
	 * Static, so the brand task is shared across instances; a new one is started only while this
	 * view's brand list is still null.
	 */
	protected static GetBrands getBrands = null;
	
	/**
	 * Filled by submit with the reason a save failed, and reset to an empty string at the start of
	 * every submit.
	 */
	public String errorSubmitMsg = "";

	/**
	 * Fired when the thumbnail download has not finished in time; it cancels the running task and
	 * shows the timeout message.
	 */
	public Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMEOUT_CAR_IMAGE:
				if (taskGetImage != null) {
					taskGetImage.cancel(true);
					Utility.showDialogError(getContext(),
							getResources().getString(R.string.msg_timeout));
				}
				break;
			}
		}
	};
	
	public ProfileDetail(Context context) {
		super(context);
		setup();
	}

	public ProfileDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/**
	 * Clears the fields first, then sets the default tenor, starts the brand load if needed and
	 * wires every input listener.
	 */
	private void setup() {
		this.clear();
		
		// The four tenors give 1 to 4 whole years, which matches the four-entry depretiation array
		// that getInsurance indexes by year.
		tenorList = new ArrayList<Tenor>();
		tenorList.add(new Tenor(12, "12 months"));
		tenorList.add(new Tenor(24, "24 months"));
		tenorList.add(new Tenor(36, "36 months"));
		tenorList.add(new Tenor(48, "48 months"));

		// Defaults to the first entry, 12 months, so a fresh profile always shows a tenor.
		selectedTenor = tenorList.get(0);
		field_tenor.setText(selectedTenor.getLabel());
		
		if (coverBrandAdapter.list==null) {
			ProfileDetail.getBrands = new GetBrands(getContext()) {

				@Override
				public void onProgress(int x) {
				}

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onFinish(List<?> result) {
					// Brands are appended rather than replaced, so the list is created here on the
					// first result.
					if (coverBrandAdapter.list == null)
						coverBrandAdapter.list = new ArrayList<T_Brand>();
					// Names in this list are dropped with a case-insensitive match; for example a
					// brand called "Others" never reaches the picker.
					String[] forbid = new String[] { "astra world","astraworld","other","others" };
					for (T_Brand b : (List<T_Brand>)result) {
						boolean ada=false;
						for (String _s :forbid) {
							if (b.brandName.equalsIgnoreCase(_s) ) {
								ada=true;
								break;
							}
						}
						if (!ada)
							coverBrandAdapter.list.add(b);
					}
				}

				// On timeout, brands already stored locally are used instead.
				@Override
				public void onTimeOut() {
					onFinish(getDataFromDB());
				}
			};
			ProfileDetail.getBrands.startWithoutDialogs();
		}
		
		// While editing, a tap on the title clears it so a new name can be typed.
		field_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editing)
					field_title.setText(null);
			}
		});

		field_city.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the field still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDialog(CITY_DIALOG_ID);
				}
				return false;
			}
		});

		field_tenor.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDialog(TENOR_DIALOG_ID);
				}
				return false;
			}
		});

		field_acp.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDialog(ACP_DIALOG_ID);
				}
				return false;
			}
		});
		
		// Returning false leaves the touch to the field itself; on release the brand, model and
		// variant picker opens.
		field_carInfo.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onShowBrandModelVariant(v);
				}
				return false;
			}
		});

		thumb.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean res = false;
				// On release the pending long press is cancelled, so a short tap never reaches the
				// MSG_LONG_PRESS handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					messageHandler.removeMessages(MSG_LONG_PRESS);
					if (editing)
						onShowBrandModelVariant(v);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The previous copied event is recycled before a new one is taken, so only one
					// copy of the down event is held at a time.
					if (startXY != null) {
						startXY.recycle();
					}
					startXY = MotionEvent.obtain(event);
					messageHandler.removeMessages(MSG_LONG_PRESS);
					// The long press is scheduled at down time plus tapTime plus longPressTime; an
					// ACTION_UP before then removes it.
					messageHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
							event.getDownTime() + tapTime + longPressTime);
					// Returning true on ACTION_DOWN is what lets this listener receive the later
					// ACTION_UP.
					res = true;
				}
				return res;
			}
		});

		thumb.clearAnimation();
		thumb.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_show_thumbdetail));

		field_dpPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							public void onFocusChange(View v, boolean hasFocus) {
								// On leaving the field the percent is clamped to 20 through 70
								// (for example "80" becomes "70"), and the down payment is then
								// rebuilt from it.
								if (!hasFocus) {
									if (ProfileDetail.this.getDouble(get_dpPercent()) > 70)
										field_dpPercent.setText("70");
									if (ProfileDetail.this.getDouble(get_dpPercent()) < 20)
										field_dpPercent.setText("20");
									field_dpFirst.setText(String.valueOf(getFirstDP()));
									updateCalculator(false);
								}
							}
						});

		field_dpFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									if (ProfileDetail.this.getDouble(get_dpPercent()) > 70)
										field_dpPercent.setText("70");
									if (ProfileDetail.this.getDouble(get_dpPercent()) < 20)
										field_dpPercent.setText("20");

									// Converts the typed down payment back into a percent; for a
									// price of 200,000,000 and a down payment of 50,000,000 the
									// field shows "25".
									long price = getNumber(get_price());
									long dpFirstByUser = getNumber(get_dpFirst());
									double percentByUser = (dpFirstByUser * 100.0) / price;
									DecimalFormat df = new DecimalFormat("###.##");
									field_dpPercent.setText(df.format(percentByUser));

									// Passes true so that a down payment outside the 20% to 70%
									// range produces an error message.
									updateCalculator(true);
								}
							}
						});

		field_rate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus)
									updateCalculator(false);
							}
						});

		// Caps how many characters each numeric field accepts; maxLength replaces any filters
		// already set on the field.
		this.maxLength(field_dpPercent,8);
		this.maxLength(field_dpFirst, 21);
		this.maxLength(field_rate,8);
		this.maxLength(field_install, 21);
		this.maxLength(field_price, 21);
		
		config.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The else belongs to the inner if, so the menu opens only when a config listener
				// exists and returns false. With no listener set, a click does nothing.
				if (onConfigClickListener!=null)
					if (onConfigClickListener.onClick(v)) {
				
					} else showConfigMenu();
			}
		});
	}

	/**
	 * The config menu: Save and Cancel while editing, otherwise Edit, Hide, Duplicate and Delete.
	 */
	private void showConfigMenu() {
		// The actions array runs parallel to the labels, so the tapped index picks the action
		// code; each case does nothing when its listener is null.
		final int[] actions = editing ? new int[] { ACTION_SUBMIT, ACTION_CANCEL }
				: new int[] { ACTION_EDIT, ACTION_HIDE, ACTION_DUPLICATE, ACTION_DELETE };
		String[] labels = editing ? new String[] { "Save", "Cancel" } : new String[] { "Edit", "Hide", "Duplicate", "Delete" };
		new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (actions[which]) {
				case ACTION_EDIT: if (onProfileEditListener != null) onProfileEditListener.onClick(ProfileDetail.this); break;
				case ACTION_HIDE: if (onProfileHideListener != null) onProfileHideListener.onClick(); break;
				case ACTION_DUPLICATE: if (onProfileDuplicateListener != null) onProfileDuplicateListener.onDuplicate(field_idProfile); break;
				case ACTION_DELETE: if (onProfileDeleteListener != null) onProfileDeleteListener.onConfirm(); break;
				case ACTION_CANCEL: if (onProfileCancelListener != null) onProfileCancelListener.onCancel(); break;
				case ACTION_SUBMIT: if (onProfileSubmitListener != null) onProfileSubmitListener.onClick(field_idProfile); break;
				}
			}
		}).show();
	}

	/**
	 * Copies the current screen values and the hidden profile fields into a new bean; submit saves
	 * this snapshot.
	 */
	public T_Profile_CreditSim getBean() {

		T_Profile_CreditSim bean = new T_Profile_CreditSim(field_idProfile,
				field_title.getText().toString(),
				field_brandName, field_modelName, field_variantName, field_city.getText().toString(),
				field_acp.getText().toString(), get_dpPercent(), get_dpFirst(),
				get_rate(), get_tenor(), get_install(), get_price(),
				get_total(), field_imageUrl, field_position);

		return bean;
	}

	/**
	 * The non-null task field blocks a second download while one is running. It also waits until a
	 * model is chosen, because the image URL comes from selectedModel.
	 */
	public void downloadVehicleThumbnail() {
		if (taskGetImage == null
				&& selectedModel != null) {
			taskGetImage = new TaskGetImage();
			taskGetImage.execute(selectedModel.imageIconUrl);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public void onShowBrandModelVariant(View v) {
		
		// Brands are still loading, so only a "try again later" dialog is shown.
		if (coverBrandAdapter.list==null) {
			showDialog(ERROR_BRAND_NULL_DIALOG);
		} else {
		
		// The previous city is captured before the picker opens, so it can be kept if the newly
		// chosen brand also offers it.
		final String last_field_brandName=field_brandName;
		final String last_field_modelName=field_modelName;
		final String last_field_variantName=field_variantName;
		
		final String last_field_city=field_city.getText().toString();

		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.dialog_brand_model_var);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.boltedprofilebg1);
		dialog.setCanceledOnTouchOutside(true);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		ArrayAdapter<T_Brand> _brandAdapter = new ArrayAdapter<T_Brand>(getContext(),
				android.R.layout.simple_spinner_item, coverBrandAdapter.list);
		_brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner _spinVariant = (Spinner) dialog.findViewById(R.id.SpinnerVariant);
		final Spinner _spinModel = (Spinner) dialog.findViewById(R.id.SpinnerModel);
		final Spinner _spinBrand = (Spinner) dialog.findViewById(R.id.SpinnerBrand);
		_spinBrand.setAdapter(_brandAdapter);
		_spinBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// A new brand empties the model and variant spinners before its models load, so
				// stale choices are not left showing.
				selectedBrand = (T_Brand) arg0.getAdapter().getItem(position);
				
				// clear variant adapter
		        if (_spinVariant.getAdapter()!=null)
		        	((ArrayAdapter<T_Model_Variants>)_spinVariant.getAdapter()).clear();

				// clear model adapter
		        if (_spinModel.getAdapter()!=null)
		        	((ArrayAdapter<T_Model>)_spinModel.getAdapter()).clear();

				GetModels getModels = new GetModels(getContext(), selectedBrand) {

					@Override public void onProgress(int x) { }
					@Override
					public void onPreExecute() {
						// selectedModel is reset before the load, so Done cannot go through with a
						// model from the previous brand.
						selectedModel=null;
					}

					@Override
					public void onFinish(List<?> result) {
						ArrayAdapter<T_Model> _modelAdapter = new ArrayAdapter<T_Model>(
								getContext(),
								android.R.layout.simple_spinner_item, (List<T_Model>)result);
						_modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						_spinModel.setAdapter(_modelAdapter);
					}

					@Override public void onTimeOut() {
						// On timeout, models already stored locally are used instead.
						onFinish(getDataFromDB());
					}
				};
				getModels.start(true);
			}

			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		_spinModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// A new model empties the variant spinner and resets selectedModelVariant before
				// its variants load.
				selectedModel = (T_Model) arg0.getAdapter().getItem(position);
				
				// clear variant adapter
		        if (_spinVariant.getAdapter()!=null)
		        	((ArrayAdapter<T_Model_Variants>)_spinVariant.getAdapter()).clear();

				GetVariantsByModel getVariants = new GetVariantsByModel(getContext(), selectedModel) {

					@Override public void onProgress(int x) { }
					@Override
					public void onPreExecute() {
						selectedModelVariant=null;
					}

					@Override
					public void onFinish(List<?> result) {
						ArrayAdapter<T_Model_Variants> _variantAdapter = new ArrayAdapter<T_Model_Variants>(
								getContext(),
								android.R.layout.simple_spinner_item, (List<T_Model_Variants>)result);
						_variantAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						_spinVariant.setAdapter(_variantAdapter);
					}

					@Override public void onTimeOut() {

						onFinish(getDataFromDB());

					}
				};
				getVariants.start(true);
			}

			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		_spinVariant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedModelVariant = (T_Model_Variants) arg0.getAdapter().getItem(position);
			}

			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		Button done = (Button) dialog.findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Done needs a variant; without one the dialog stays open and shows an error.
				if (selectedModelVariant == null) {

					Utility.showDialogError(getContext(), getResources()
							.getString(R.string.msg_fail_no_variant));
				} else {
					dialog.dismiss();

					// Starts the thumbnail download for the chosen model, then writes the car
					// label with the model name in a separate font color.
					downloadVehicleThumbnail();

					// ========================================================
					// update car info
					// ========================================================
					field_carInfo.setText(Html.fromHtml(_spinBrand.getSelectedItem()+" <font color=\"#FF00FF\">"+selectedModel+"</font> "+_spinVariant.getSelectedItem()));
					// ========================================================

					setBrandModelVariant(selectedBrand, selectedModel, selectedModelVariant);
					
					if (last_field_brandName.equals(field_brandName) &&
						last_field_modelName.equals(field_modelName) &&
						last_field_variantName.equals(field_variantName)) {
						
					}
					
					// Reloads the brand's cities. The picked city is cleared first, because a city
					// is only valid for the brand it came from.
					if (_spinBrand.getSelectedItem()!=null) {
						GetCitiesByBrand getCities = new GetCitiesByBrand(getContext(),(T_Brand)_spinBrand.getSelectedItem()) {

							@Override public void onProgress(int x) { }
							@Override
							public void onPreExecute() {
								if (cityList != null)
									cityList.clear();
							}

							@Override
							public void onFinish(List<?> result) {
								cityList = (List<String>) result;
								
								// When no city is known, a branch list request is made using the
								// last stored update date for this brand (single quotes doubled
								// for SQL), and the cities are then read back from the database.
								if (cityList.size()<1) 
								{
									String lastUpdateDate = Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "where UPPER(brand)='"+brand.brandName.toUpperCase().replace("'", "''")+"'");
									GetBranchList gbl = new GetBranchList(ctx, brand.brandName, lastUpdateDate);
									gbl.reqGetBranchList();
									cityList = (List<String>) getDataFromDB();
								}
								if (cityList.size()>0) {
									field_city.setText(null);
									clearCityRelated();
									// If the previous city exists in the new list
									// (case-insensitive) it is kept and its price fetched. With no
									// previous city, Jakarta is picked. A previous city that is
									// missing from the list leaves the field empty.
									if (!Utility.isEmpty(last_field_city)) {
										for (String _s : cityList) 
											if (_s.equalsIgnoreCase(last_field_city)) {
												field_city.setText(last_field_city);
												initiatePrice(last_field_city);
												break;
											}
									} else {
										selectJakarta();
									} 
								}
							}

							@Override public void onTimeOut() { }
						};

						getCities.start(true);	
					}

				}
			}
		});

		dialog.setTitle(getResources().getString(R.string.label_choose_car));

		TextView titleView = (TextView) dialog.getWindow().findViewById(
				android.R.id.title);
		// The platform title view may not be found, so styling is skipped when it is null.
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView
					.setTextAppearance(getContext(), R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
		}

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		dialog.getWindow().setAttributes(lp);

		dialog.show();
		}
	}

	/**
	 * A null profile clears the view; otherwise every stored value is copied into the fields and
	 * the hidden profile fields.
	 */
	public void assign(T_Profile_CreditSim data) {
		
		if (data==null) {
			this.clear();
		} else {
			this.field_idProfile = data.idProfile;
			this.field_brandName = data.brand;
			this.field_modelName = data.model;
			this.field_variantName = data.variant;

			this.field_imageUrl = data.imageURL;
			this.field_position = data.position;
			this.field_title.setText(data.title);
			
			this.field_carInfo.setText(Html.fromHtml(data.brand+" <font color=\"#FF00FF\">"+data.model+"</font> "+data.variant)); 
					
			this.field_city.setText(data.city);
			this.field_acp.setText(data.acp);

			this.field_dpPercent.setText(data.dpPercent);
			this.field_dpFirst.setText(data.dpFirst);
			this.field_rate.setText(data.rate);

			// Appends " months" so the text matches the Tenor labels that getTenor compares; for
			// example "24" becomes "24 months".
			this.field_tenor.setText(Utility.isEmpty(data.tenor) ? ""
					: data.tenor + " months");

			this.field_install.setText(data.installment);
			this.field_price.setText(data.price);
			
			this.field_total.setText(data.total);

			// A failure to load the stored image is only logged, so the rest of the profile still
			// shows.
			try {
				thumb.setImageDrawable(data.imageURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private boolean isEmpty(TextView et) {
		return Utility.isEmpty(et.getText().toString());
	}

	/**
	 * Reads every saved profile and matches the title case-insensitively.
	 */
	public boolean isProfileTitleExists(String title) {
		List<T_Profile_CreditSim> data = T_Profile_CreditSim.getAllDataFromTable(getContext(), null);

		for (T_Profile_CreditSim buf : data) {
			if (title.equalsIgnoreCase(buf.title))
				return true;
		}

		return false;
	}

	/**
	 * Returns the message for the first failed check, in this order, or null when all checks pass.
	 * The rate is checked only when it is filled in; for example "3.5" gives "Minimum Rate is 4%".
	 */
	public String isProfileValid() {
		return
				Utility.isEmpty(field_idProfile) ? getResources().getString(R.string.msg_fail_empty_profile_id)
				: isEmpty(field_title)   ? "Credit Program name cannot empty"
				: Utility.isEmpty(field_brandName) ? "Model Car cannot empty"
				: isEmpty(field_acp) ? "Astra Credit Protection cannot empty"
				: !isEmpty(field_rate) && 
					getDouble(get_rate()) < 4.0 ? "Minimum Rate is 4%"
				: null;
		
	}

	public void newData() {
		// A new id is taken from the table helper and shown in the title hint; id 7 gives the hint
		// "Credit Program 7".
		field_idProfile = "" + T_Profile_CreditSim.generateProfileID(getContext());
		field_title.setHint("Credit Program " + field_idProfile);

		thumb.setImageDrawable(null);
	}

	public boolean deleteData() {
		return T_Profile_CreditSim.deleteByProfileID(getContext(), this.field_idProfile);
	}
	
	/**
	 * Returns true only after a successful insert or update; on any other path errorSubmitMsg
	 * holds the reason, except after a database exception, when it stays empty.
	 */
	public boolean submit() {
		boolean saved=false;
		errorSubmitMsg="";
		String msgInvalid = isProfileValid(); 
		if (msgInvalid==null) {
			T_Profile_CreditSim dt = getBean();
			
			List<T_Profile_CreditSim> data = T_Profile_CreditSim.getAllDataFromTable(getContext(), null);
							
			// Check if idProfile exists; if exists do update
			String exist_idProfile = null;
			// The id is compared case-insensitively against the saved profiles; a match turns the
			// save into an update.
			for (T_Profile_CreditSim buf : data) {
				if (dt.idProfile.equalsIgnoreCase(buf.idProfile)) {
					exist_idProfile = dt.idProfile;
					break;
				}
			}
			
			// Only new profiles reach the title check, so an update never fails because of its
			// title.
			if (Utility.isEmpty(exist_idProfile)) {
				// Check if title has been used
				boolean used = isProfileTitleExists(this.field_title.getText().toString());
				if (used) {
					errorSubmitMsg=this.field_title.getText()+" already exists. Please use another name.";
					return saved;
				}
			}
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(getContext());
			
			// Locking on DBHelper.class makes this open, write and close run one at a time against
			// other code that locks the same class.
			synchronized (DBHelper.class) {
				try {
					dbHelper.openDataBase();
					if (Utility.isEmpty(exist_idProfile))
					{
						// do Insert
						if (Utility.isEmpty(dt.position))
							dt.position = ""+ data.size();
						dbHelper.insertRecordsInDB("t_profile_creditsim", null, dt.getContentValues()); 
						
					} else { // do Update
						// The update targets the row by idProfile, with single quotes doubled
						// inside the SQL literal.
						dbHelper.updateRecordsInDB("t_profile_creditsim", dt.getContentValues(), "idProfile='"+dt.idProfile.replace("'", "''")+"'", null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					e.getMessage(); 
					return saved;
				} finally {
					try {
						// Closing happens in finally, on both success and failure, and any error
						// from closing is ignored.
						dbHelper.close();
					} catch (Exception e) { }
				}
				return true;
			}
		} else {
			errorSubmitMsg=msgInvalid;
		}
		return saved;
	}
	
	/**
	 * Picks the first city whose name contains "jakarta" in any case and fetches its price; when
	 * none matches, nothing changes. cityList must already be set.
	 */
	public void selectJakarta() {
		List<String> _city = new ArrayList<String>();
		for (String _s : cityList) 
			if (_s.toLowerCase().indexOf("jakarta")>-1) {
				_city.add(_s);
		}
		if (_city.size()>0) {
			ProfileDetail.this.selectedCity = _city.get(0);
			field_city.setText(selectedCity);
			initiatePrice(selectedCity);
		}
		
	}
	
	public void showDialog(int DialogCode) {
		switch (DialogCode) {
		case TENOR_DIALOG_ID:

			// Tenor labels are built from tenorList; the tapped label is mapped back to its Tenor
			// by getTenor before the calculator runs again.
			final CharSequence[] TENORS = new CharSequence[tenorList.size()];
			for (int i = 0; i < tenorList.size(); i++) {
				TENORS[i] = tenorList.get(i).getLabel();
			}

			AlertDialog tenorDialog = new AlertDialog.Builder(getContext())
					.setTitle(
							getResources()
									.getString(R.string.label_timeinstallments))
					.setSingleChoiceItems(TENORS, -1,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									Tenor value = getTenor(TENORS[which].toString());
									if (value != null) {
										selectedTenor = value;
										field_tenor.setText(value.getLabel());
									}

									dialog.dismiss();
									
									updateCalculator(false);
								}
							}).create();
			tenorDialog.show();

			break;

		case CITY_DIALOG_ID:
			// With no cities loaded the selection is reset and no dialog opens.
			if (cityList == null || cityList.size()<1) {				
				selectedCity= null;
				
				break;
			}

			// Only cities whose names contain "jakarta" are offered; if none match, the dialog
			// opens with no items.
			List<String> _city = new ArrayList<String>();
			for (String _s : cityList) 
				if (_s.toLowerCase().indexOf("jakarta")>-1)
					_city.add(_s);
			
			final CharSequence[] CITIES = new CharSequence[_city.size()];
			for (int i = 0; i <  _city.size(); i++) {
				CITIES[i] =  _city.get(i);
			}

			AlertDialog cityDialog = new AlertDialog.Builder(getContext())
					.setTitle(getResources().getString(R.string.label_city))
					.setSingleChoiceItems(CITIES, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CharSequence value = CITIES[which];
									selectedCity = value.toString();
									field_city.setText(value);
									dialog.dismiss();
									// Picking a city starts a new price lookup for that area.
									initiatePrice(value.toString());
								}
							}).create();
			cityDialog.show();

			break;

		case ACP_DIALOG_ID:
			AlertDialog ACPDialog = new AlertDialog.Builder(getContext())
					.setTitle(getResources().getString(R.string.label_tacp))
					.setSingleChoiceItems(CAT_ACP, 1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									field_acp.setText(CAT_ACP[which]);
									updateCalculator(false);
									dialog.dismiss();
								}
							}).create();
			ACPDialog.show();

			break;

			
		case ERROR_BRAND_NULL_DIALOG:
			final AlertDialog.Builder brandNull = new AlertDialog.Builder(getContext());
		    brandNull.setTitle(getResources().getString(R.string.label_timeinstallments));
		    brandNull.setCancelable(true);
		    brandNull.setMessage("System still downloading data. Please try again later.");
		    brandNull.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
		    AlertDialog alertBrand = brandNull.create();
		    alertBrand.show();
			break;
			
		case 98:
		    SimpleListTenorAdapter tenorListAdapter = new SimpleListTenorAdapter(getContext(), tenorList);
		    if (tenorListAdapter.getCount() < 1)
		    	break;		    	
		    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		    b.setTitle(getResources().getString(R.string.label_timeinstallments));
		    b.setCancelable(true);
		    b.setSingleChoiceItems(tenorListAdapter, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
		        });
		    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	        AlertDialog alert = b.create();
	        alert.show();
		    break;
		}

	}

	/**
	 * Shows an error unless a variant is selected; otherwise asks for the variant's price in the
	 * area whose id AWO_CreditCalActivity.getAreaId gives for this name.
	 */
	protected void initiatePrice(String areaName) {
		if (selectedModelVariant == null) {
			Utility.showDialogError(getContext(), getResources().getString(R.string.msg_fail_no_variant));
		} else {
			GetPrice getPrice = new GetPrice(getContext(),
					selectedModelVariant, AWO_CreditCalActivity.getAreaId(
							getContext(), areaName)) {

				@Override public void onProgress(int x) { }
				
				@Override
				public void onPreExecute() { }

				@Override
				public void onFinish(List<?> result) {

					// A price counts as valid only when the first result is non-empty and not "0".
					// A valid price also resets the down payment percent to 20.
					if (result.size() > 0
							&& !result.get(0).toString().equals("0")
							&& result.get(0).toString().trim().length() > 0) {

						field_price.setText(result.get(0).toString());
						field_dpPercent.setText("20");
						updateCalculator(false);
					} else {
						selectedModelVariant.printVar();
						
						// The price field is cleared only in debug builds; the calculator still
						// runs and the error names the city.
						if (AstraApplication.DEBUG)
							field_price.setText(null);
						updateCalculator(false);
						Utility.showDialogError(getContext(),
										getResources()
												.getString(
														R.string.msg_fail_get_price,
														field_city.getText()
																.toString()));
					}
				}

				@Override public void onTimeOut() { }
			};

			getPrice.start(true);
		}
	}

	/**
	 * Case-insensitive label lookup; returns null when no tenor has that label.
	 */
	private Tenor getTenor(String label) {
		Iterator<Tenor> i = tenorList.iterator();
		Tenor t;
		while (i.hasNext()) {
			t = i.next();
			if (t.getLabel().equalsIgnoreCase(label))
				return t;
		}
		return null;
	}

	/**
	 * Returns null when brands are not loaded yet or when no brand name matches.
	 */
	private T_Brand getBrandByName(String brandName) {
		if (coverBrandAdapter.list != null) {
			Iterator<T_Brand> i = coverBrandAdapter.list.iterator();
			T_Brand t;
			while (i.hasNext()) {
				t = i.next();
				if (t.brandName.equalsIgnoreCase(brandName))
					return t;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the selection from stored names: models, then the model whose trimmed name matches,
	 * then the matching variant by type, then the cities. Each step starts only from the previous
	 * step's callback. The lock covers only starting the first task, not the callbacks.
	 */
	public synchronized void initiatePreData(final boolean selectJakarta) {
		// Without a brand name nothing can be looked up, so an empty name throws at once.
		if (Utility.isEmpty(field_brandName))
			throw new RuntimeException("field_brandName cannot empty !");
		
		selectedBrand = getBrandByName(field_brandName);
		
		GetModels getModels = new GetModels(getContext(), selectedBrand) {

			@Override public void onProgress(int x) { }
			@Override public void onPreExecute() { }

			@Override
			public void onFinish(List<?> result) {
				
				T_Model _buf; 
				// selectedModel stays null when no name matches, and then the variant and city
				// steps are skipped.
				selectedModel = null;
				Iterator<?> i = result.iterator();
				while (i.hasNext()) {
					_buf = (T_Model)i.next();
					if (field_modelName.trim().equalsIgnoreCase(_buf.modelName.trim())) {
						selectedModel = _buf;
						break;
					}
				}
				
				if (selectedModel != null) {

					GetVariantsByModel getVariants = new GetVariantsByModel(getContext(), selectedModel) {

						@Override public void onProgress(int x) { }
						@Override public void onPreExecute() { }

						@Override
						public void onFinish(List<?> result) {
							
							selectedModelVariant = null;
							for (int i = 0; i < result.size(); i++) {
								T_Model_Variants _buf = (T_Model_Variants) result.get(i);
								if (field_variantName.trim().equalsIgnoreCase(_buf.type.trim())) {
									selectedModelVariant = _buf;
									break;
								}
							}
							
							if (selectedModelVariant != null) {

								GetCitiesByBrand getCities = new GetCitiesByBrand(
										getContext(), selectedBrand) {
									@Override public void onProgress(int x) { }
									@Override
									public void onPreExecute() {
										if (cityList != null)
											cityList.clear();
										selectedCity = null;
									}

									@Override
									public void onFinish(List<?> result) {

										cityList = (List<String>) result;
										
										// Same fallback as in the picker: an empty city list
										// triggers a branch list request, and the cities are then
										// read from the database.
										if (cityList.size()<1) 
										{
											String lastUpdateDate = Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "where UPPER(brand)='"+brand.brandName.toUpperCase().replace("'", "''")+"'");
											GetBranchList gbl = new GetBranchList(ctx, brand.brandName, lastUpdateDate);
											gbl.reqGetBranchList();
											cityList = (List<String>) getDataFromDB();
										}

										if (selectJakarta)
											selectJakarta();


									}

									@Override public void onTimeOut() { }
								};

								getCities.start(true);
							}

						}

						@Override public void onTimeOut() { }
					};

					getVariants.start(true);
					
					// Runs as soon as the model is found, alongside the variant lookup.
					downloadVehicleThumbnail();
				}
			}
			

			@Override public void onTimeOut() { }
		};

		getModels.start(true);
	}

	public int getNumber(TextView view) {
		// Blank text is parsed as "0" through the Utility.sNVL fallback; text that is not an
		// integer makes Integer.parseInt throw NumberFormatException.
		return view == null ? 0: Integer.parseInt(Utility.sNVL(view.getText().toString().trim(), "0"));
	}
	

	public long getNumber(String s) {
		return Long.parseLong(Utility.sNVL(s, "0").trim());
	}

	public double getDouble(String s) {
		return Double.parseDouble(Utility.sNVL(s, "0.0").trim());
	}
	
	/**
	 * Down payment is price times percent over 100, truncated; 200,000,000 at 20 gives 40,000,000.
	 */
	public long getFirstDP() {
		double dpPercent = getDouble(get_dpPercent()) / 100.0;
		long price = getNumber(get_price());
		
		long res = (long) (price * dpPercent);
		
		return res;
	}
	
	public boolean isACP() {
		// Only the label "ACP" in any case counts; "Non ACP" returns false.
		return field_acp.getText().toString().equalsIgnoreCase("acp");
	}
	
	/**
	 * Clamps the percent to 20 through 70 and the rate to at most 100. It then checks a typed down
	 * payment against 20% and 70% of the price. Out of range, it stops and returns false.
	 * Otherwise it writes the down payment, installment and total and returns true.
	 */
	public boolean updateCalculator(boolean showMessage) {
		
		if (this.getDouble(get_dpPercent()) > 70)
			field_dpPercent.setText("70");
		
		if (this.getDouble(get_dpPercent()) < 20)
			field_dpPercent.setText("20");

		if (this.getDouble(get_rate()) > 100)
			field_rate.setText("100");
		
		boolean is_acp = isACP();
		
		long price = getNumber(get_price());
		
		// minimum DP = 20% * price
		long lowerFirstDP = (long) (price * 0.2);
		
		// maximum DP = 70% * price
		long upperFirstDP = (long) (price * 0.7);
		
		// The down payment used below always comes from the percent; the typed amount is only used
		// for the range check.
		long dpFirst = getFirstDP();
		
		long dpFirstByUser = getNumber(get_dpFirst());
		
		boolean updated=false;
		
		// An empty down payment field skips both range checks and goes straight to the
		// calculation.
		if ( (!isEmpty(field_dpFirst)) && dpFirstByUser < lowerFirstDP) {
			
			if (showMessage)
				Utility.showDialogError(getContext(),getResources().getString(R.string.msg_fail_rangeFirstDP,
							RupiahWatcher.numberToUang(lowerFirstDP, "Rp"),
							RupiahWatcher.numberToUang(upperFirstDP, "Rp")));
			
			updated = false;		// cancel calculation
			
		} else if ( (!isEmpty(field_dpFirst)) && dpFirstByUser > upperFirstDP) {			
			
			if (showMessage)
				Utility.showDialogError(getContext(),getResources().getString(R.string.msg_fail_rangeFirstDP,
							RupiahWatcher.numberToUang(lowerFirstDP, "Rp"),
							RupiahWatcher.numberToUang(upperFirstDP, "Rp")));
			
			updated = false;		// cancel calculation
			
		} else {
			
			double d = getDouble(get_dpPercent()) /100;
			double ratePercent = getDouble(get_rate()) /100;
			
			int tenorInMonths = Integer.parseInt(Utility.sNVL(get_tenor(), "0"));
					
			long vehiclePrice = getNumber(get_price());
			
			long installment = this.getInstallment(ratePercent, dpFirst, tenorInMonths, vehiclePrice);
			
			long installmentACP = this.getInstallmentACP(ratePercent, dpFirst, tenorInMonths, vehiclePrice);
			
			long vip =  getInsuranceFirstYear(tenorInMonths, vehiclePrice);			
			
			// The total adds the down payment, one installment, the first-year insurance and two
			// fixed amounts.
			long total = dpFirst + installment + vip + 700000 + 50000;
			
			long totalACP = dpFirst + installmentACP + vip + 700000 + 50000;
			
			field_dpFirst.setText(String.valueOf(dpFirst));
			
			if (is_acp) {
				field_install.setText(String.valueOf(installmentACP));
			} else {
				field_install.setText(String.valueOf(installment));
			}

			if (is_acp)
				field_total.setText(String.valueOf(totalACP));
			else
				field_total.setText(String.valueOf(total));
			
			updated = true;
		}
		
		return updated;
	}

	/**
	 * Flat-rate installment: the amount financed plus the later-year insurance, plus interest of
	 * rate times years, divided over the months. With a price of 200,000,000, a down payment of
	 * 40,000,000, 36 months and a 10% rate: 170,080,000 plus 51,024,000 over 36 gives 6,141,777.
	 */
	public long getInstallment(double ratePercent, long dpFirst, int tenorInMonths, long vehiclePrice) {
		// A tenor or price below 1 returns 0, which also prevents division by zero.
		if (tenorInMonths < 1 || vehiclePrice < 1)
			return 0;
		
		long principal = (vehiclePrice - dpFirst) + getInsurance(tenorInMonths, vehiclePrice);
		
		double publishRate = principal * ratePercent * tenorInMonths / 12;
		
		long amountReceivable = (long) ((double)principal + publishRate);
		
		long installment= amountReceivable/tenorInMonths;
		
		return installment;
	}
	
	public long getInstallmentACP(double ratePercent, long dpFirst, int tenorInMonths, long vehiclePrice) {
		if (tenorInMonths<1 || vehiclePrice <1)
			return 0;
		
		long principal = (vehiclePrice - dpFirst) + getInsurance(tenorInMonths, vehiclePrice);
		
		double publishRate = (double) principal * ratePercent * (double) tenorInMonths / (double)12;
		// An ACP charge of 1.75% of principal plus interest is added to the principal, and
		// interest is charged again on the result. The example above gives a charge of 3,869,320
		// and an installment of 6,281,503.
		long ACP = (long) (0.0175 * (double) (long) (principal + publishRate));
		
		long newprincipal = principal + ACP;
		double publishRate2 = (double) newprincipal * ratePercent * (double) tenorInMonths / (double)12;
		
		long installmentACP = (long) (newprincipal + publishRate2) / tenorInMonths;
		
		return installmentACP;
	}
	
	/**
	 * Sums 3.15% of TSI for each whole year, with TSI at full price in year one and 0.8 of price
	 * after that, then drops year one. At 200,000,000 over 36 months: 6,300,000 plus 5,040,000
	 * twice is 16,380,000, minus 6,300,000 gives 10,080,000.
	 */
	public long getInsurance(int tenorInMonths, long vehiclePrice) {
		// Integer division drops partial years, so 12 months gives 0 later years and an insurance
		// of 0.
		int year = tenorInMonths /12;

		double[] depretiation = new double[] { 1,0.8,0.8,0.8 };
		double TSI;
		
		long firstInsurance = 0;
		long grandTotal = 0;
		for (int i=0; i<year; i++) { 
			TSI = (double)vehiclePrice * depretiation[i];
			if (i==0)
				firstInsurance = (long)(0.0315 * TSI);
			grandTotal = (long)(grandTotal + 0.0315 * TSI);
		}
		
		long totalComprehensive = grandTotal - firstInsurance;		
		
		return totalComprehensive;
	}
	
	/**
	 * Returns only year one, 3.15% of the full price (6,300,000 at 200,000,000); the tenor does
	 * not change the result.
	 */
	public long getInsuranceFirstYear(int tenorInMonths, long vehiclePrice) {
		double[] depretiation = new double[] { 1,0.8,0.8,0.7 };
		double TSI;
		
		long firstInsurance = 0;
		long grandTotal = 0;
		for (int i=0; i<1; i++) { 
			TSI = (double)vehiclePrice * depretiation[i];
			if (i==0)
				firstInsurance = (long)(0.0315 * TSI);
			grandTotal = (long)(grandTotal + 0.0315 * TSI);
		}
		
		return firstInsurance;
	}

	/**
	 * Sets a single length filter, replacing any filters the view already had.
	 */
	private void maxLength(TextView v,int MaxValue ) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(MaxValue);
		v.setFilters(FilterArray);
	}	

	// <String> DoInBackground : String...
	// <Void> OnProgressUpdate : Void
	// <String> OnPostExecute : String
	class TaskGetImage extends AsyncTask<String, Void, String> {

		/**
		 * The blocking progress dialog shown while the image downloads; it is dismissed on both
		 * finish and cancel.
		 */
		ProgressDialog dialog;

		/**
		 * Clears taskGetImage so downloadVehicleThumbnail can start a new download after a
		 * timeout.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			taskGetImage = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getContext());
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			timeoutHandler.removeMessages(TIMEOUT_CAR_IMAGE);
			// Arms the three-minute (180,000 ms) timeout before the download starts, replacing any
			// earlier one.
			timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_CAR_IMAGE, 3 * 60000);
			try {
				Utility.startAndGetCacheFileBinary(getContext(), arg0[0]);
				// Returns the URL itself on success; the image is read from the cache by thumb
				// afterwards, and null marks a failed download.
				return arg0[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Disarms the timeout and clears the task field before showing the image. If loading
			// the image fails, the thumbnail is hidden and field_imageUrl keeps its old value.
			timeoutHandler.removeMessages(TIMEOUT_CAR_IMAGE);

			dialog.dismiss();
			taskGetImage = null;

			try {

				thumb.setImageDrawable(result);
				thumb.setVisibility(View.VISIBLE);
				field_imageUrl = result;

			} catch (Exception e) {
				e.printStackTrace();
				thumb.setVisibility(View.INVISIBLE);
			}
		}
	}

}
