/*
 * Loads brand, model, variant and credit-area (city) lists from local database tables through
 * DBHelper on a background thread, then hands them to a CalculatorEdit screen. The step given to
 * the constructor picks both which loaders doInBackground runs and which activity callback
 * onPostExecute calls, so the two switches must agree for each step value. Each loader returns a
 * new entity list, and for brands, models and variants the caller also builds a display-name list
 * in the same order. Model and variant queries filter on the index field, so it has to be set
 * before the task runs for those steps.
 */
package com.cyrotor.android.json.calculator;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.cyrotor.android.json.catalog.detail.GetModelDetailAWOHandler;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;

import id.co.ai.awo.dev1.creditsim.Cal_Brand;
import id.co.ai.awo.dev1.creditsim.Cal_City;
import id.co.ai.awo.dev1.creditsim.Cal_Model;
import id.co.ai.awo.dev1.creditsim.Cal_Variant;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;

import java.util.ArrayList;
import java.util.List;

public class TaskCalculatorLocal extends AsyncTask<Void, Void, String>{

	private DBHelper dbHelper;
	
	/**
	 * Replaced by the loaders' return values in doInBackground, then read on the main thread in
	 * onPostExecute.
	 */
	private List<Cal_Brand> list_brand = new ArrayList<Cal_Brand>();;
	private List<Cal_Model> list_model = new ArrayList<Cal_Model>();;
	private List<Cal_Variant> list_variant = new ArrayList<Cal_Variant>();;
	private List<Cal_City> list_city = new ArrayList<Cal_City>();;
	
	/**
	 * Index-aligned with the entity lists, e.g. list_brand_name.get(i) is
	 * list_brand.get(i).brandName; they are appended to, never cleared.
	 */
	private List<String> list_brand_name = new ArrayList<String>();
	private List<String> list_model_name = new ArrayList<String>();
	private List<String> list_variant_name = new ArrayList<String>();
	
	/**
	 * Stays 0 (STEP_START) when the Context-only constructor is used.
	 */
	private int step = 0;
	
	private final int STEP_START = 0;
	private final int STEP_BRAND = 1;
	private final int STEP_MODEL = 2;
	private final int STEP_VARIENT = 3;
	private final int STEP_CITY = 5;
	
	private final int STEP_MODEL_NEXT = 6;
	private final int STEP_VARIENT_NEXT = 7;
	private String modelName="";
	
	/**
	 * Holds a brand name for the model steps (matched against brandName) and a modelId for the
	 * variant steps.
	 */
	private String index;
	private GetModelListHandler modelListHandler;
	private GetModelDetailAWOHandler variantListHandler;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
	protected ProgressDialog dialog;
	protected CalculatorEdit activity;
	
	/**
	 * Sets only the database helper; activity is left unset and step stays STEP_START.
	 */
	public TaskCalculatorLocal(Context ctx){
		dbHelper = DBHelper.getDBAdapterInstance(ctx.getApplicationContext());
	}
	
	public TaskCalculatorLocal(CalculatorEdit activity, int step){
		this.activity = activity;
		this.step = step;
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	public TaskCalculatorLocal(CalculatorEdit activity, int step, String no){
		this.activity = activity;
		this.step = step;
		this.index = no;
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	public TaskCalculatorLocal(CalculatorEdit activity, int step, String no, String name){
		this.activity = activity;
		this.step = step;
		this.index = no;
		this.modelName = name;
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	
	@Override
	protected void onCancelled() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Exceptions from the activity callbacks are caught here so the delayed closeDialog below
		// is still scheduled.
		try{
			switch (step) {
			case STEP_START:
				activity.doSetBrandList(list_brand, list_brand_name);
				activity.doSetCityList(list_city);	
				activity.callIfEdit();
				break;
			case STEP_BRAND:
				activity.doSetBrandList(list_brand, list_brand_name);
				break;
			case STEP_MODEL:
				activity.doSetModelList(list_model, list_model_name);
				break;
			case STEP_VARIENT:
				activity.doSetVariantList(list_variant, list_variant_name);
				break;
			case STEP_CITY:
				activity.doSetCityList(list_city);	
				break;
			
			// Loads the same data as STEP_MODEL but delivers it to loadVariantBeforeShowSpinner
			// instead of doSetModelList.
			case STEP_MODEL_NEXT:
				activity.loadVariantBeforeShowSpinner(list_model, list_model_name);
				break;
			
			case STEP_VARIENT_NEXT:
				activity.loadSpinnerNow(list_variant,list_variant_name);
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The Handler is created on the main thread in onPostExecute, so closeDialog runs there
		// 3000 ms after the lists are delivered.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				activity.closeDialog();
			}
		}, 3000);
		
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Void... params) {
		try{
			switch (step) {
			case STEP_START:
				doGetBrandList();
				doGetCityList();
				break;
			case STEP_CITY:
				doGetCityList();
				break;
			case STEP_BRAND:
				doGetBrandList();
				break;
			case STEP_MODEL:
				doGetModelList();
				break;
			case STEP_VARIENT:
				doGetVariantList();
				break;
			case STEP_MODEL_NEXT:
				doGetModelList();
				break;
			case STEP_VARIENT_NEXT:
				doGetVariantList();
				break;

			// An unknown step loads nothing, and onPostExecute matches no case either, so only the
			// delayed dialog close happens.
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Appends names, so running this twice on one instance would repeat every brand name.
	 */
	private void doGetBrandList(){
		
		logCat("doGetBrandList");
		list_brand = loadFormBrand();
		for (int i = 0; i < list_brand.size(); i++) {
			list_brand_name.add(list_brand.get(i).brandName);
		}
	}
	
	private void doGetModelList(){
		logCat("doGetModelList");
		list_model = loadFormModel();
		for (int i = 0; i < list_model.size(); i++) {
			list_model_name.add(list_model.get(i).modelName);
		}
	}
	
	private void doGetVariantList(){
		logCat("doGetVariantList");
		
		list_variant = loadFormVariant();
		for (int i = 0; i < list_variant.size(); i++) {
			list_variant_name.add(list_variant.get(i).type);
		}
	}
	
	/**
	 * Cities get no name list; the activity receives only the entities.
	 */
	private void doGetCityList(){
		logCat("doGetCityList");
		
		list_city = loadFormCity();
		logCat("doGetCityList list_city size: "+list_city.size());
	}
	
	/**
	 * Opens the database, reads every matching t_brand row into a Cal_Brand, and closes both
	 * cursor and database in finally blocks; if nothing matches, or the query fails, the returned
	 * list is empty.
	 */
	public ArrayList<Cal_Brand> loadFormBrand() {
		
		ArrayList<Cal_Brand> listbrand = new ArrayList<Cal_Brand>();
		Cursor c;
		
		try {
			dbHelper.openDataBase();
			
			// When Constan.getApp() is "Auto2000" (ignoring case) only brandId '1' is shown;
			// otherwise every brand flagged isShowInCatalogue 'True', sorted by brandName in both
			// cases.
			if (Constan.getApp().equalsIgnoreCase("Auto2000"))
				 c = dbHelper
						.selectRecordsFromDB("t_brand", null,
								"brandId = '1' AND isShowInCatalogue = 'True'", null, null, null,
								"brandName");
			else
				 c = dbHelper
						.selectRecordsFromDB("t_brand", null,
								"isShowInCatalogue = 'True'", null, null, null,
								"brandName");
			try {

				// Checking the count before moveToFirst keeps the do-while from reading a row of
				// an empty cursor.
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						Cal_Brand obj = new Cal_Brand();

						obj.brandId = c.getString(c
								.getColumnIndex("brandId"));
						obj.brandName = c.getString(c
								.getColumnIndex("brandName"));
						obj.imageUrl = c.getString(c
								.getColumnIndex("imageUrl"));
						obj.isServiceAvailable = c
								.getString(c
										.getColumnIndex("isServiceAvailable"));
						obj.isShowInCatalogue = c
								.getString(c
										.getColumnIndex("isShowInCatalogue"));
						listbrand.add(obj);
					} while (c.moveToNext());

					if (listbrand != null) {
						logCat("list_brand size:"
								+ list_model.size());
					}

					else {
						logCat("list_brand is null");
					}
				} else {
					logCat("list_brand cursor is null");
					listbrand.clear();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed here before the outer finally closes the database.
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return listbrand;

	}
	
	
	/**
	 * Returns t_model rows whose brandName equals index, ordered by displayOrder; String.valueOf
	 * turns a null index into the text "null", which matches no brand unless one has that name.
	 */
	public ArrayList<Cal_Model> loadFormModel() {
		
		ArrayList<Cal_Model> listmodel = new ArrayList<Cal_Model>();
		
		
		try {
			dbHelper.openDataBase();
			Cursor c;		
			 c = dbHelper.selectRecordsFromDB("t_model",
					null,
					"brandName = ?", new String[] { String.valueOf(getIndex()) }, null, null,
					"displayOrder");

			try {

				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						Cal_Model obj = new Cal_Model();

						obj.modelId = c.getString(c
								.getColumnIndex("modelId"));
						obj.modelName = c.getString(c
								.getColumnIndex("modelName"));
						obj.imageIconUrl = c.getString(c
								.getColumnIndex("imageIconUrl"));
						obj.mainImageUrl = c.getString(c
								.getColumnIndex("mainImageUrl"));
						obj.imageCoverFlowUrl = c.getString(c
								.getColumnIndex("imageCoverFlowUrl"));
						obj.brandName = c.getString(c
								.getColumnIndex("brandName"));
						obj.lastSynchDate = c.getString(c
								.getColumnIndex("lastSynchDate"));
						listmodel.add(obj);
						
					} while (c.moveToNext());

					if (list_model != null) {
						logCat("list_model size:"
								+ list_model.size());
						int size = list_model.size();
					}

					else {
						logCat("list_model is null");
					}
				} else {
					logCat("list_model cursor is null");
					listmodel.clear();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return listmodel;

	}
	
	
	/**
	 * Returns t_model_variants_awo rows whose modelId equals index, in _id order, with an empty
	 * list when none match or the query fails.
	 */
	public ArrayList<Cal_Variant> loadFormVariant(){
		ArrayList<Cal_Variant> listvariant = new ArrayList<Cal_Variant>();

		try {
			dbHelper.openDataBase();

			Cursor c = dbHelper
					.selectRecordsFromDB("t_model_variants_awo",
							null,
							"modelId = ?", new String[] { String.valueOf(getIndex()) }, null, null,
							"_id");
			try {

				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						Cal_Variant obj = new Cal_Variant();

						obj.variantId = c.getString(c
								.getColumnIndex("variantId"));
						obj.type = c.getString(c.getColumnIndex("type"));
						obj.specification = c.getString(c
								.getColumnIndex("specification"));
						obj.indicatorPrice=c.getString(c.getColumnIndex("indicatorPrice"));
						obj.modelId = c.getString(c
										.getColumnIndex("modelId"));
						obj.name = c.getString(c
								.getColumnIndex("name"));
						obj.mainImageUrl=c.getString(c.getColumnIndex("mainImageUrl"));
						listvariant.add(obj);
					} while (c.moveToNext());

					if (list_variant != null) {
						logCat("list_variant size:" + list_model.size());
						logCat("list_variant size:" + list_variant.size());
						int size = list_variant.size();
					}

					else {
						logCat("list_variant is null");
					}
				} else {
					logCat("list_variant cursor is null");
					listvariant.clear();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return listvariant;

	}
	
	/**
	 * Reads the last sync date from the lastSynchronizeDate column of t_model_variants_awo through
	 * Utility, passes it with id and name to GetModelDetailAWOHandler.populateListsEx, and then
	 * runs the local variant query.
	 */
	private void getVariantSynch(String id,String name) {
		try {
			String lastUpdateDate;
			lastUpdateDate = Utility.getLastUpdateDateFromTable(
																activity, "t_model_variants_awo", "lastSynchronizeDate",
																"");
			/*
			 * calling get model detail AWO from activity
			 */
				variantListHandler = new GetModelDetailAWOHandler();
				variantListHandler.populateListsEx(activity,
						id, name,
						lastUpdateDate);
				loadFormVariant();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loads every t_area_credit row with no filter, sorted by areaCreditName.
	 */
	private ArrayList<Cal_City> loadFormCity() {
		ArrayList<Cal_City> _list = new ArrayList<Cal_City>();

		try {
			dbHelper.openDataBase();

			Cursor c = dbHelper
					.selectRecordsFromDB("t_area_credit",
							null,
							null, null, null, null,
							"areaCreditName");
			try {

				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						Cal_City obj = new Cal_City();

						obj.areaCreditId = c.getString(c
								.getColumnIndex("areaCreditId"));
						obj.areaCreditName = c.getString(c
								.getColumnIndex("areaCreditName"));

						_list.add(obj);
					} while (c.moveToNext());
				}

				

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return _list;

	}
	
	/**
	 * Uses the runtime class name both as the log tag and as the message prefix.
	 */
	private void logCat(String _msg) {
		Log.i(getClass().getName(), getClass().getName() + ". " + _msg);
	}
	
	/**
	 * Passes idBrand and true to GetModelListHandler.populateListEx, then runs the local model
	 * query; failures are printed and swallowed.
	 */
	private void getModelSynch(String idBrand) {
		try {
			modelListHandler = new GetModelListHandler();
			modelListHandler.populateListEx(activity,
															idBrand,
															true);
			loadFormModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds "select count(id) from 'table_name'" by concatenation, e.g. ("t_brand", "brandId")
	 * gives select count(brandId) from 't_brand'; returns 0 if the query fails or yields no row.
	 */
	private int getRowCountTable(String table_name, String id) {
		int cnt = 0;
		try {
			dbHelper.openDataBase();

			Cursor c = dbHelper
					.selectRecordsCursor(
							"select count(" + id + ") from '" + table_name
									+ "'", null);
			try {

				if (c.getCount() > 0 && c.moveToFirst()) {
					cnt = c.getInt(0);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return cnt;
	}
	

}
