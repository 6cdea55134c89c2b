/*
 * Runs one credit-profile change off the main thread, then reloads the whole profile list for the
 * Calculator screen. onPreExecute shows a progress dialog the user cannot dismiss. doInBackground
 * duplicates or deletes the row named by record_id according to type, then reads every
 * t_credit_profile row into Cal_CreditProfile objects and passes the list to the activity.
 * onPostExecute asks the activity to redraw for the same type and position, then dismisses the
 * dialog. The duplicate and load steps open the shared DBHelper and close it in finally blocks.
 */
package com.cyrotor.android.json.calculator;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;

import java.util.ArrayList;

public class TaskCalculatorCompare extends AsyncTask<Void, Void, String>{

	private final String TABLE_NAME = "t_credit_profile";
	
	private DBHelper dbHelper;
	protected ProgressDialog dialog;
	/**
	 * Operation codes passed in as type. Only ID_DUPLICATE, ID_DELETE and ID_DELETE_CROSS change
	 * data; any other value only reloads the list.
	 */
	private static final int ID_START = 0;
	private static final int ID_EDIT = 1;
	private static final int ID_HIDE = 2;
	
	private static final int ID_DUPLICATE = 3;
	private static final int ID_DELETE = 4;
	
	private static final int ID_DELETE_CROSS = 5;
	
	private int type = ID_START;
	/**
	 * Row _id of the profile to duplicate or delete. When it is empty, no row is touched.
	 */
	private String record_id = "";
	/**
	 * Passed back unchanged to doRefreshLayout, and stays -1 when the caller gives no position.
	 */
	private int position = -1;
	
	private ArrayList<Cal_CreditProfile> list_creditprofile;
	
	protected Calculator activity;
	
	/**
	 * Sets only dbHelper and leaves activity null. The lifecycle methods below all call into
	 * activity, so this form fits direct calls such as loadCreateProfile.
	 */
	public TaskCalculatorCompare(Context ctx){
		dbHelper = DBHelper.getDBAdapterInstance(ctx);
	}
	
	public TaskCalculatorCompare(Calculator activity, int type) {
		this.activity = activity;
		this.type = type;
		
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	
	/**
	 * Used for the row operations: record_id picks the row, and pos is echoed to the activity
	 * after the refresh.
	 */
	public TaskCalculatorCompare(Calculator activity, int type, String record_id, int pos) {
		this.activity = activity;
		this.type = type;
		
		this.record_id = record_id;
		this.position = pos;
		
		dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		super.onCancelled();
	}
	
	/**
	 * Runs on the main thread after doInBackground. The refresh is told which operation and list
	 * position it follows.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.doRefreshLayout(this.type, this.position);
		dialog.dismiss();
	}
	
	/**
	 * Because setCancelable(false) is set, the dialog stays up during the database work. It is
	 * dismissed in onPostExecute or onCancelled.
	 */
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
			// Exceptions from any step are printed and swallowed, so onPostExecute still runs with
			// a null result.
			switch (type) {
			case ID_DUPLICATE:
				doDuplicateRecord();
				break;
			case ID_DELETE:
				doDeleteRecord();
				break;
			// ID_DELETE_CROSS removes the row exactly like ID_DELETE. The two differ only in the
			// type later passed to doRefreshLayout.
			case ID_DELETE_CROSS:
				doDeleteRecord();
				break;
			default:
				break;
			}
			
			// The list is reloaded after every operation, including the default case. It is handed
			// to the activity here on the background thread, before onPostExecute triggers the
			// redraw.
			list_creditprofile = loadCreateProfile();
			
			activity.doSetCreditProfileList(list_creditprofile);
				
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
	 * Inserts a new t_credit_profile row that copies the source row's data columns, leaves _id out
	 * of the values, and takes the first unused name from getProfileName. Nothing is inserted when
	 * record_id is empty or matches no row.
	 */
	private void doDuplicateRecord(){
		try{
			dbHelper.openDataBase();
			
			if(record_id.length() > 0){
				String selection = "_id = '" + escapeSql(record_id) + "'";
				Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, selection, null, null, null, null);
				try{
					if(c.moveToFirst()){
						ContentValues cv_profile = new ContentValues();
						
						cv_profile.put("brandId", c.getString(c.getColumnIndex("brandId")));
						cv_profile.put("modelId", c.getString(c.getColumnIndex("modelId")));
						cv_profile.put("variantId", c.getString(c.getColumnIndex("variantId")));
						cv_profile.put("city", c.getString(c.getColumnIndex("city")));
						cv_profile.put("vehiclePrice", c.getString(c.getColumnIndex("vehiclePrice")));
						cv_profile.put("acp", c.getString(c.getColumnIndex("acp")));
						
						cv_profile.put("dp_percent", c.getString(c.getColumnIndex("dp_percent")));
						cv_profile.put("downPayment", c.getString(c.getColumnIndex("downPayment")));
						cv_profile.put("timeInstallment", c.getString(c.getColumnIndex("timeInstallment")));
						cv_profile.put("installment", c.getString(c.getColumnIndex("installment")));
						cv_profile.put("totalFirstPayment", c.getString(c.getColumnIndex("totalFirstPayment")));
						
						cv_profile.put("maThumbnailImg", c.getString(c.getColumnIndex("maThumbnailImg")));
						cv_profile.put("rate", c.getString(c.getColumnIndex("rate")));
						cv_profile.put("modelName", c.getString(c.getColumnIndex("modelName")));
						
						cv_profile.put("creditProgramId", c.getString(c.getColumnIndex("creditProgramId")));
						cv_profile.put("creditProgramName", c.getString(c.getColumnIndex("creditProgramName")));
						cv_profile.put("isChangedDp", c.getString(c.getColumnIndex("isChangedDp")));

						String profileName = c.getString(c.getColumnIndex("profileName"));
						String pre_name = profileName;
						String search_name = profileName;
						
						// This query filters on equality with the source name, so the last row
						// found carries that same name, and pre_name starts as the source name.
						Cursor c2 = dbHelper.selectRecordsFromDB(TABLE_NAME, null, "profileName = '" + escapeSql(search_name) + "'", null, null, null, "profileName");
						
						Log.i(this.getClass().getName(), "profileName count:" + c2.getCount());
						
						if(c2.getCount() > 0){
							if(c2.moveToLast()){
								pre_name = c2.getString(c2.getColumnIndex("profileName"));
								Log.i(this.getClass().getName(), "Last profileName:" + pre_name);
							}
						}
						c2.close();
						
						// Keep generating copy names until one is not taken yet
						do{
							// Example: duplicating "Car" while "Car Copy" already exists first
							// tries "Car Copy", finds it taken, then stores "Car Copy (1)".
							pre_name = getProfileName(pre_name);
						}while(dbHelper.isExist("SELECT 1 FROM " + TABLE_NAME + " WHERE " + "profileName ='"+escapeSql(pre_name)+"'"));
						
						
						cv_profile.put("profileName", pre_name);
						
						dbHelper.insertRecordsInDB(TABLE_NAME, null, cv_profile);
						
						cv_profile.clear();
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					c.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
	}
	
	// "Name" -> "Name Copy" -> "Name Copy (1)" -> "Name Copy (2)" ...
	private String getProfileName(String input){
		// Any name containing "Copy" anywhere counts as a copy, so "Copycat" becomes "Copycat
		// (1)". The number is read from after the last "(" up to the final character, assuming the
		// name ends with ")". For "A Copy (2)" it parses 2 and returns "A Copy (3)". If the parse
		// fails, as with "A Copy (x)", the catch appends " Copy" instead.
		String profileName = "";
		try{
			if(input.contains("Copy")){
				if(input.contains("(")){					
					int open = input.lastIndexOf("(");
					int number = Integer.valueOf(input.substring(open + 1, input.length()-1));
					
					String temp = input.substring(0, open) + "(" + String.valueOf(number + 1) + ")";
					profileName = temp;
				}else{
					profileName = input + " (1)";
				}
			}else{
				profileName = input + " Copy";
			}
			
		}catch(Exception e){
			e.printStackTrace();
			profileName = input + " Copy";
		}
			
		
		return profileName;
	}
	
	private String profileNameFromTable(){
		String output = "";
		
		return output;
	}
	
	/**
	 * Deletes the t_credit_profile row with the given _id. With an empty record_id, the database
	 * is not opened at all.
	 */
	private void doDeleteRecord(){
		try{
			if(record_id.length() > 0){
				dbHelper.openDataBase();
				String selection = "_id = '" + escapeSql(record_id) + "'";
				dbHelper.deleteRecordInDB(TABLE_NAME, selection, null);
				dbHelper.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Public, and also used by doInBackground. It reads every profile row, with no ordering
	 * argument, into a new list. It returns an empty list when the table is empty or the query
	 * fails. An exception on any row ends the loop, keeping the rows read so far.
	 */
	public ArrayList<Cal_CreditProfile> loadCreateProfile(){
		ArrayList<Cal_CreditProfile> _list = new ArrayList<Cal_CreditProfile>();
		try{
			dbHelper.openDataBase();
			
			Cursor c = dbHelper.selectRecordsFromDB(TABLE_NAME, null, null, null, null, null, null );
			try{
				if(c.getCount() > 0){
					if(c.moveToFirst()){
						do{
							Cal_CreditProfile _obj = new Cal_CreditProfile();
							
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
							
							// Mark the credit program as expired once its end period has passed
							if(!getEndPeriod(c.getString(c.getColumnIndex("creditProgramName"))).equalsIgnoreCase("")){
								// The end period and the current date are each cut to their first
								// ten characters and stripped of dashes. A year-month-day prefix
								// thus becomes one number whose order matches date order, and a
								// later current date marks the program expired. When no end period
								// is found, creditProgramName is left unchanged.
								long valid = Long.parseLong(getEndPeriod(c.getString(c.getColumnIndex("creditProgramName"))).substring(0, 10).replace("-", ""));
								long nowDate = Long.parseLong(Utility.getCurrentDate().substring(0, 10).replace("-", ""));
								if(nowDate > valid){
									_obj.creditProgramName = c.getString(c.getColumnIndex("creditProgramName")) + "*\n(expired)";
								}
							}				

							_list.add(_obj);
							
						}while(c.moveToNext());
					}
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
		
		return _list;
	}

	/**
	 * Returns endPeriod from the first t_credit_program row whose creditProgramName matches, or ""
	 * when none matches. It opens the database but leaves closing it to loadCreateProfile's
	 * finally block.
	 */
	private String getEndPeriod(String credit_name) {
		String result = "";
		
		dbHelper.openDataBase();
		
		Cursor c = dbHelper.selectRecordsFromDB("t_credit_program", null, "creditProgramName = '" + escapeSql(credit_name) + "'", null, null, null, null);
		
		if(c.moveToFirst()){
			result = c.getString(c.getColumnIndex("endPeriod"));
		}
		c.close();
		
		return result;
	}
	
}
