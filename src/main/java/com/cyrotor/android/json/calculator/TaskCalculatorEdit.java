/*
 * Loads one saved credit profile, and the credit program it refers to, for the edit screen off the
 * main thread. onPreExecute shows a progress dialog the user cannot dismiss. doInBackground reads
 * the t_credit_profile row whose _id is record_id, then the t_credit_program row whose _id is that
 * profile's creditProgramId, and hands both objects to the activity. onPostExecute asks the
 * activity to redraw and dismisses the dialog. The two loads must run in this order, because the
 * program lookup reads the creditprofile field that the first load fills.
 */
package com.cyrotor.android.json.calculator;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.DBHelper;

import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProgram;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;

public class TaskCalculatorEdit extends AsyncTask<Void, Void, String>{

	private final String TABLE_NAME = "t_credit_profile";
	
	private DBHelper dbHelper;
	protected ProgressDialog dialog;
	
	private String record_id = "";
	
	private Cal_CreditProfile creditprofile;
	private Cal_CreditProgram creditprogram;
	
	protected CalculatorEdit activity;
	
	/**
	 * Leaves record_id empty, so the profile query matches only a row whose _id is the empty
	 * string.
	 */
	public TaskCalculatorEdit(CalculatorEdit activity) {
		this.activity = activity;
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	
	public TaskCalculatorEdit(CalculatorEdit activity, String record_id) {
		this.activity = activity;
		this.record_id = record_id;
		
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		super.onCancelled();
	}
	
	/**
	 * Runs on the main thread after doInBackground has handed both objects to the activity.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.doRefreshLayout();
		dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = new ProgressDialog(activity);
        dialog.setMessage("please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();		
	}
	
	@Override
	protected String doInBackground( Void... params ) {
		try{
			// Exceptions are printed and swallowed, so onPostExecute still refreshes the layout
			// even if the activity received neither object.
			creditprofile = loadCreateProfile();
			creditprogram = loadCreateProgram();
			
			activity.doSetCreditProfileData(creditprofile);
			activity.doSetCreditProgramData(creditprogram);
				
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}
	
	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Always returns a new Cal_CreditProfile. When no row matches or a read fails, the object
	 * keeps only the fields set before that point. Unlike the list loader in
	 * TaskCalculatorCompare, this load also reads isChangedDp.
	 */
	private Cal_CreditProfile loadCreateProfile(){
		Log.i(this.getClass().getName(), "loadCreateProfile");
		
		Cal_CreditProfile _obj = new Cal_CreditProfile();
		
		try{
			dbHelper.openDataBase();
			
			String selection = "_id = '" + escapeSql(record_id) + "'";
			
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, selection, null, null, null, null );
			try{
				if(c.moveToFirst()){
					
					_obj.id = c.getString(c.getColumnIndex("_id"));
					_obj.profileName = c.getString(c.getColumnIndex("profileName"));
					_obj.brandId = c.getString(c.getColumnIndex("brandId"));
					_obj.modelId = c.getString(c.getColumnIndex("modelId"));
					_obj.variantId = c.getString(c.getColumnIndex("variantId"));
					
					_obj.maThumbnailImg = c.getString(c.getColumnIndex("maThumbnailImg"));
					_obj.vehiclePrice = c.getString(c.getColumnIndex("vehiclePrice"));
					_obj.city = c.getString(c.getColumnIndex("city"));
					_obj.acp = c.getString(c.getColumnIndex("acp"));
					
					_obj.dp_percent = c.getString(c.getColumnIndex("dp_percent"));
					_obj.downPayment = c.getString(c.getColumnIndex("downPayment"));
					_obj.timeInstallment = c.getString(c.getColumnIndex("timeInstallment"));
					_obj.installment = c.getString(c.getColumnIndex("installment"));
					_obj.totalFirstPayment = c.getString(c.getColumnIndex("totalFirstPayment"));
					
					_obj.rate = c.getString(c.getColumnIndex("rate"));
					_obj.modelName = c.getString(c.getColumnIndex("modelName"));
					_obj.creditProgramId = c.getString(c.getColumnIndex("creditProgramId"));
					_obj.creditProgramName = c.getString(c.getColumnIndex("creditProgramName"));
					_obj.isChangedDp = c.getString(c.getColumnIndex("isChangedDp"));					
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				c.close();
			}			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
		
		return _obj;
	}
	
	/**
	 * loadCreateProfile never returns null, so the null check only skips the lookup when this runs
	 * before the profile is loaded. In that case an empty Cal_CreditProgram is returned.
	 */
	private Cal_CreditProgram loadCreateProgram(){
		Log.i(this.getClass().getName(), "loadCreateProgram");
		
		Cal_CreditProgram _obj = new Cal_CreditProgram();
		
		if(creditprofile != null){		
			
			String creditProgramId = creditprofile.creditProgramId;
			
			Log.i(this.getClass().getName(), "loadCreateProgram creditProgramId:" + creditProgramId);
			
			try{
				dbHelper.openDataBase();
				
				// If creditProgramId is null, escapeSql returns null and string concatenation
				// writes the word null between the quotes.
				String selection = "_id = '" + escapeSql(creditProgramId) + "'";
				
				Cursor c = dbHelper.selectRecordsFromDB("t_credit_program", null, selection, null, null, null, null );
				try{
					// When no program row matches, the returned object keeps its default field
					// values. The database is still closed in the outer finally block.
					if(c.moveToFirst()){
						
						_obj.creditProgramName = c.getString(c.getColumnIndex("creditProgramName"));
						
						_obj.acpRate = c.getString(c.getColumnIndex("acpRate"));
						
						_obj.depreciationRateI = c.getString(c.getColumnIndex("depreciationRateI"));
						_obj.depreciationRateII = c.getString(c.getColumnIndex("depreciationRateII"));
						_obj.depreciationRateIII = c.getString(c.getColumnIndex("depreciationRateIII"));
						_obj.depreciationRateIV = c.getString(c.getColumnIndex("depreciationRateIV"));
						
						_obj.insuranceRate = c.getString(c.getColumnIndex("insuranceRate"));
						_obj.tjhIIIFee = c.getString(c.getColumnIndex("tjhIIIFee"));
						_obj.administrationFee = c.getString(c.getColumnIndex("administrationFee"));
						_obj.insuranceFee = c.getString(c.getColumnIndex("insuranceFee"));
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					c.close();
				}			
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				dbHelper.close();
			}
		}
		
		return _obj;
	}
}
