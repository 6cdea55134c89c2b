/*
 * Runs a credit simulation screen with two panels, TAF and ACC, which two ViewFlippers show in
 * step. On creation it loads the brand list into a cover gallery; once the list arrives, touching
 * a field opens a list dialog built lazily in onCreateDialog. Choosing an ACC brand fetches that
 * brand's models and cities, and choosing a model fetches its variants. Each new choice first
 * clears the fields below it and removes their cached dialogs, so they are rebuilt from fresh
 * lists. The selected values, the fetched lists and the accBrandFetch counter are the state shared
 * by the listeners, the dialogs and the fetch callbacks.
 */
package id.co.ai.awo.dev1.creditsim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.RupiahWatcher;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.brand.GetBrands;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Variants;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.GetCitiesByBrand;
import id.co.ai.awo.dev1.creditsim.GetModels;
import id.co.ai.awo.dev1.creditsim.GetVariantsByModel;
import id.co.ai.awo.dev1.creditsim.Tenor;
import id.co.ai.awo.dev1.creditsim.adapter.CoverBrandAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListBrandsAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListCitiesAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListModelVariantsAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListModelsAdapter;
import id.co.ai.awo.dev1.creditsim.adapter.SimpleListTenorAdapter;

import java.util.ArrayList;
import java.util.List;

public class AWO_CreditSimProfile extends AWOBasicActivity {

	/**
	 * Child 0 of each flipper is the TAF view and child 1 is the ACC view; onTAF and onACC always
	 * switch both together.
	 */
	private ViewFlipper vfCalculatePanel,vfCalculateResult;
	
	private EditText etBrandTAF;
	private EditText etTenorTAF;
	private EditText etInstallmentTAF;
	private EditText etDP_TAF;
	private EditText etBrandACC;
	private EditText etModelACC;
	private EditText etVariantACC;
	private EditText etCityACC;
	private EditText etTACPACC;
	
	/**
	 * Each selected value is set by a dialog click or by the gallery listeners and read by the
	 * touch guards in onCreate.
	 */
	private Tenor selectedTenor;
	public T_Brand selectedBrand;
	public T_Model selectedModel;
	public T_Model_Variants selectedModelVariant;
	public String selectedCity;
	/**
	 * Counts ACC brand picks, so that model and city results from an earlier pick can be
	 * recognised as stale and ignored.
	 */
	private int accBrandFetch;
	
	/**
	 * Only the tenor list is filled here; the other lists are replaced by fetch callbacks and
	 * emptied by the clear helpers.
	 */
	private List<Tenor> tenorList;
	public List<T_Model> modelList;
	public List<String> cityList;
	public List<T_Model_Variants> modelVariantList;
	
	public CoverBrandAdapter coverBrandAdapter = null;
	private Gallery coverBrandGallery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditsim);
		
		vfCalculatePanel 	= (ViewFlipper) findViewById(R.id.vfCalculatePanel);
		vfCalculateResult 	= (ViewFlipper) findViewById(R.id.vfCalculateResult);
		
		etBrandTAF 			= getET(R.id.etBrandTAF);
		etInstallmentTAF 	= getET(R.id.etInstallmentTAF);
		etTenorTAF 			= getET(R.id.etTenorTAF);
		etDP_TAF 			= getET(R.id.etDP_TAF);
		
		etBrandACC 			= getET(R.id.etBrandACC);
		etModelACC 			= getET(R.id.etModelACC);
		etVariantACC 		= getET(R.id.etVariantACC);
		etCityACC	 		= getET(R.id.etCityACC);
		etTACPACC 			= getET(R.id.etTACPACC);

		// Built once per activity instance and wrapped in a new SimpleListTenorAdapter when the
		// tenor dialog is first created.
		tenorList = new ArrayList<Tenor>();
		tenorList.add(new Tenor(6,"6 months"	));
		tenorList.add(new Tenor(7,"12 months"	));
		tenorList.add(new Tenor(8,"18 months"	));
		tenorList.add(new Tenor(9,"32 months"	));
		
		
		coverBrandGallery = (Gallery) findViewById(R.id.coverBrandGallery);
		
		// Each of the two amount fields gets its own RupiahWatcher, bound to that same field.
		etInstallmentTAF.addTextChangedListener(new RupiahWatcher(etInstallmentTAF));
		etDP_TAF.addTextChangedListener(new RupiahWatcher(etDP_TAF));
		
		// Every touch listener returns false, so the EditText still handles the touch itself after
		// the dialog is requested.
		etTenorTAF.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(TAF_TENOR_DIALOG_ID);
				return false;
			}
		});
		// Brand dialogs open only when coverBrandAdapter.list has entries, which first happens
		// when prepareBrands' onFinish assigns the fetched list.
		etBrandTAF.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(coverBrandAdapter.list.size() > 0) showDialog(TAF_BRAND_DIALOG_ID); return false;
			}
		});
		etBrandACC.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(coverBrandAdapter.list.size() > 0) showDialog(ACC_BRAND_DIALOG_ID); return false;
			}
		});
		etModelACC.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Model and city need a brand and variant needs a model; without one, touching the
				// field does nothing.
				if(selectedBrand != null) showDialog(ACC_MODEL_DIALOG_ID); return false;
			}
		});
		etVariantACC.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selectedModel != null) showDialog(ACC_VARIANT_DIALOG_ID); return false;
			}
		});

		etCityACC.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selectedBrand != null) showDialog(ACC_CITY_DIALOG_ID); return false;
			}
		});
		etTACPACC.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(ACC_TACP_DIALOG_ID); return false;
			}
		});
		
		// Brands load first, and the TAF panel is the one shown at start.
		prepareBrands();
		vfCalculatePanel.setDisplayedChild(0);
	}
	
	/**
	 * Puts every field into its initial hint state, with the TAF and ACC brand fields showing the
	 * wait hint until the brands arrive, and starts the brand fetch; setLayoutBrands, called from
	 * onFinish, later switches those two hints to the choose hint.
	 */
	private void prepareBrands(){
	
		etBrandTAF.setHint(getString(R.string.label_hint_wait));
		etBrandACC.setHint(getString(R.string.label_hint_wait));
		etModelACC.setHint(null);
		etVariantACC.setHint(null);
		etCityACC.setHint(null);
		// TACP defaults to the first option, which matches item 0 preselected in the TACP dialog.
		etTACPACC.setText(CAT_TACP[0]);
		coverBrandAdapter = new CoverBrandAdapter(this);
		coverBrandAdapter.setScreenInfo(Screen.getScreenInfo(this));
		// Clears views left in the gallery before a new adapter is set on it.
		coverBrandGallery.removeAllViewsInLayout();
		
		GetBrands getBrands = new GetBrands(this){

			@Override
			public void onProgress(int x) {}

			@Override
			public void onFinish(List<T_Brand> result) {
				// The fetched list replaces the adapter's list before initiate and image creation;
				// a failure while creating reflected images is only printed, and the gallery is
				// still laid out.
				coverBrandAdapter.list = result;
				coverBrandAdapter.initiate();
				try {
					coverBrandAdapter.createReflectedImages();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				setLayoutBrands();
			}
		};
		getBrands.start();
	}
	
	private void setLayoutBrands(){
		
		getScreenType();
		getScreenWidth();

		// Spacing -30 makes neighbouring covers overlap, and each selection animation takes 1000
		// ms.
		coverBrandGallery.setAdapter(coverBrandAdapter);
		coverBrandGallery.setSpacing(-30);
		coverBrandGallery.setAnimationDuration(1000);
		
		coverBrandGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
				CoverBrandAdapter adapter = (CoverBrandAdapter) parent.getAdapter();
				// A tap picks a brand only when it hits the item already centred; a tap on a side
				// item just scrolls the gallery.
				if (coverBrandGallery.getSelectedItemPosition() == position) {
					// The adapter's getPosition maps the gallery position back to an index into
					// adapter.list.
					int position1 = adapter.getPosition(position);
					selectedBrand = adapter.list.get(position1);
				}
			}
		});
		// With callbacks during fling, onItemSelected updates selectedBrand for each item that
		// passes the centre. This listener does not write to the brand text fields.
		coverBrandGallery.setCallbackDuringFling(true);
		coverBrandGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long itemId) {
				CoverBrandAdapter adapter = (CoverBrandAdapter) parent.getAdapter();
				int position1 = adapter.getPosition(position);
				selectedBrand = adapter.list.get(position1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		// Start far into the gallery's position range, offset to the default brand
		int xSelected = coverBrandAdapter.seekBrandName("Bmw");
		// Integer.MAX_VALUE/2 is 1073741823, so with xSelected 3 the gallery starts at position
		// 1073741828.
		coverBrandGallery.setSelection(Integer.MAX_VALUE/2+2+xSelected);
		etBrandACC.setHint(getString(R.string.label_hint_choose));
		etBrandTAF.setHint(getString(R.string.label_hint_choose));
	}
	
	/**
	 * These ids key the Activity's managed dialogs: showDialog calls onCreateDialog only the first
	 * time for an id and then reuses that dialog until removeDialog is called for it.
	 */
	private final int TAF_BRAND_DIALOG_ID 		= 4;
	private final int TAF_TENOR_DIALOG_ID 		= 5;
	private final int ACC_BRAND_DIALOG_ID 		= 8;
	private final int ACC_MODEL_DIALOG_ID 		= 9;
	private final int ACC_VARIANT_DIALOG_ID 	= 10;
	private final int ACC_CITY_DIALOG_ID 		= 11;
	private final int ACC_TACP_DIALOG_ID 		= 12;
	
	private String CAT_TACP[] = {"Non TACP","TACP"};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// A checked item of -1 makes setSingleChoiceItems start with no row selected.
		final int index = -1;
		// Built from the brand list as it is when the dialog is created; a cached brand dialog
		// keeps that list.
		final SimpleListBrandsAdapter listAdapter = new SimpleListBrandsAdapter(this,coverBrandAdapter.list);
		switch (id) {		
		case TAF_BRAND_DIALOG_ID:
			// Returning null means showDialog stores nothing for this id, so a later touch calls
			// onCreateDialog again.
			d = listAdapter.getCount() < 1 ? null : 
				new AlertDialog.Builder(this)
					.setTitle(getString(R.string.label_brands))
					.setSingleChoiceItems(listAdapter, index, 
							new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int which) {
							T_Brand value = (T_Brand) listAdapter.getItem(which);
							selectedBrand = value;
							etBrandTAF.setText(value.brandName);
							dialog.dismiss();
						}
					}).create();
			break;
		case ACC_BRAND_DIALOG_ID:
			d = listAdapter.getCount() < 1 ? null : 
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.label_brands))
				.setSingleChoiceItems(listAdapter, index, 
						new DialogInterface.OnClickListener() {    
					public void onClick(DialogInterface dialog, int which) {
						T_Brand value = (T_Brand) listAdapter.getItem(which);
						selectedBrand = value;
						etBrandACC.setText(value.brandName);
						dialog.dismiss();
						// Each clear empties a dependent field and its list and removes its
						// dialog, so the next model or city dialog is built from the new brand's
						// data.
						clearCityACC();
						clearVariantACC();
						clearModelACC();
						// Example: picking brand A sets fetch to 1, then brand B sets it to 2;
						// when A's models arrive later, 1 != 2 and they are dropped.
						final int fetch = ++accBrandFetch;
						
						GetModels getModels = new GetModels(AWO_CreditSimProfile.this,selectedBrand){
							@Override
							public void onProgress(int x) {	}
							@Override
							public void onFinish(List<?> result) {
								if(fetch != accBrandFetch) return;
								modelList = (List<T_Model>)result;
								// The hint tells the user whether the brand has any models at all;
								// with an empty result the field has no hint.
								etModelACC.setHint(result.size() > 0 ? getString(R.string.label_hint_choose) : null);
							}
							@Override
							public void onPreExecute() {
								etModelACC.setHint(getString(R.string.label_hint_wait));
							}
							@Override
							public void onTimeOut() {}
						};
						getModels.startWithoutDialogs();
						
						GetCitiesByBrand getCities = new GetCitiesByBrand(AWO_CreditSimProfile.this,selectedBrand){
							@Override
							public void onProgress(int x) {	}
							@Override
							public void onFinish(List<?> result) {
								if(fetch != accBrandFetch) return;
								cityList = (List<String>)result;
								etCityACC.setHint(result.size() > 0 ? getString(R.string.label_hint_choose) : null);
							}
							@Override
							public void onPreExecute() {
								etCityACC.setHint(getString(R.string.label_hint_wait));
							}
							@Override
							public void onTimeOut() {}
						};
						getCities.startWithoutDialogs();
						
					}
				}).create();
			break;
		case TAF_TENOR_DIALOG_ID:
			final SimpleListTenorAdapter tenorListAdapter = new SimpleListTenorAdapter(this,tenorList);
			d = tenorListAdapter.getCount() < 1 ? null : 
				new AlertDialog.Builder(this)
					.setTitle(getString(R.string.label_timeinstallments))
					.setSingleChoiceItems(tenorListAdapter, index, 
							new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int which) {
							Tenor value = (Tenor) tenorListAdapter.getItem(which);
							selectedTenor = value;
							etTenorTAF.setText(value.getLabel());
							dialog.dismiss();
						}
					}).create();
			break;
		case ACC_MODEL_DIALOG_ID:
			// Until models have loaded, or when there are none, no dialog is stored, so a later
			// touch tries again.
			if(modelList == null) {d=null;break;}
			if(modelList.size() < 1) {d=null;break;}
			
			// Not while the variants of the previous model are still loading
			if(Utility.sNVL((String)etVariantACC.getHint(),"").equals(getString(R.string.label_hint_wait))) {d=null;break;}
			final SimpleListModelsAdapter listModelAdapter = new SimpleListModelsAdapter(this,modelList);
			d = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.label_model))
					.setSingleChoiceItems(listModelAdapter, index, 
							new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int which) {
							T_Model value = (T_Model) listModelAdapter.getItem(which);
							selectedModel = value;
							etModelACC.setText(value.modelName);
							dialog.dismiss();	
							// clearVariantACC already removes the variant dialog; the variant list
							// is then refilled by GetVariantsByModel.
							clearVariantACC();
							
							removeDialog(ACC_VARIANT_DIALOG_ID);
							GetVariantsByModel getVariants = new GetVariantsByModel(AWO_CreditSimProfile.this,selectedModel){
								@Override
								public void onProgress(int x) {}
								@Override
								public void onFinish(List<?> result) {
									// These callbacks have no fetch counter, so the result is
									// taken whenever it arrives, and the hint becomes choose even
									// for an empty list.
									modelVariantList = (List<T_Model_Variants>)result;
									etVariantACC.setHint(getString(R.string.label_hint_choose));
								}
								@Override
								public void onPreExecute() {
									etVariantACC.setHint(getString(R.string.label_hint_wait));
								}
								@Override
								public void onTimeOut() {}
							};
							getVariants.startWithoutDialogs();
						}	
					}).create();
			break;
		case ACC_VARIANT_DIALOG_ID:
			// The variant dialog reuses the label_model title.
			if(modelVariantList == null) {d = null;break;}
			if(modelVariantList.size() < 1) {d = null;break;}
			
			final SimpleListModelVariantsAdapter listModelVariantsAdapter = 
					new SimpleListModelVariantsAdapter(this,modelVariantList);
			d = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.label_model))
			.setSingleChoiceItems(listModelVariantsAdapter, index, 
					new DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int which) {
					T_Model_Variants value = (T_Model_Variants) listModelVariantsAdapter.getItem(which);
					selectedModelVariant = value;
					etVariantACC.setText(value.type);
					dialog.dismiss();
				}	
			}).create();
			break;
		case ACC_CITY_DIALOG_ID:
			if(cityList == null) {d=null;break;}
			if(cityList.size() < 1) {d=null;break;}
			
			final SimpleListCitiesAdapter listCitiesAdapter = new SimpleListCitiesAdapter(this,cityList);
			d = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.label_city))
			.setSingleChoiceItems(listCitiesAdapter, index, 
					new DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int which) {
					String value = listCitiesAdapter.getItem(which);
					selectedCity = value;
					etCityACC.setText(value);
					dialog.dismiss();
				}	
			}).create();
			break;
		case ACC_TACP_DIALOG_ID:
			// The TACP options are fixed, so once created this dialog is reused for the life of
			// the activity.
			d = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.label_tacp))
			.setSingleChoiceItems(CAT_TACP, 0, 
					new DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int which) {
					etTACPACC.setText(CAT_TACP[which]);
					dialog.dismiss();
				}	
			}).create();
			break;
		default: d=null;
		}
		return d;
	}
	
	/**
	 * The three clear helpers share one pattern: reset text and hint, empty the list in place and
	 * drop the cached dialog.
	 */
	private void clearCityACC(){
		etCityACC.setText(null);
		etCityACC.setHint(null);
		if(cityList != null) cityList.clear();
		removeDialog(ACC_CITY_DIALOG_ID);
	}
	
	private void clearVariantACC(){
		etVariantACC.setText(null);
		etVariantACC.setHint(null);
		if(modelVariantList != null) modelVariantList.clear();
		removeDialog(ACC_VARIANT_DIALOG_ID);
	}
	
	private void clearModelACC(){
		etModelACC.setText(null);
		etModelACC.setHint(null);
		if(modelList != null) modelList.clear();
		removeDialog(ACC_MODEL_DIALOG_ID);
	}
	
	public void onCalculateTAF(View v){

		// Opens the calculator activity with an Intent that has no extras; none of the selections
		// made here are passed to it.
		Intent i = new Intent(this,AWO_CreditCalActivity.class);
		startActivity(i);
	}
	
	/**
	 * Empties both ACC tables, the down payment table and the result table.
	 */
	public void onCalculateACC(View v){
		TableLayout tblDP_ACC = (TableLayout)findViewById(R.id.tblDP_ACC);
		tblDP_ACC.removeAllViews();
		TableLayout tblResult_ACC = (TableLayout)findViewById(R.id.tblResult_ACC);
		tblResult_ACC.removeAllViews();
	}
	
	public void onCreditType(View v){
		
	}
	
	public void onSubmit(View v){
		
	}	
	
	public void onTAF(View v){
		vfCalculatePanel.setDisplayedChild(0);
		vfCalculateResult.setDisplayedChild(0);
	}
	
	public void onACC(View v){
		vfCalculatePanel.setDisplayedChild(1);
		vfCalculateResult.setDisplayedChild(1);
	}
}
