/*
 * Fetches one member's vehicle service data from the web service, stores it in the local SQLite
 * tables, then passes totals and the current service status to the Astra_Service screen.
 * onPreExecute shows a progress dialog. doInBackground looks up the brand id in t_brand, posts a
 * JSON request to RefreshAllDataServiceAuthToken, and parses the booking, reminder, history and
 * status sections. It then builds a MyStatus and inserts or updates rows in the booking, history,
 * operation, material and reminder tables. The worker thread writes the isExpired and isFailed
 * flags and the total strings as fields, and onPostExecute reads them on the UI thread to choose
 * between refreshing the activity, showing an error and forcing a logout.
 */
package id.co.ai.awo.dev1.service;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.service.bean.MyStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskService extends AsyncTask<Void, Void, String>{
	/**
	 * Created in onPreExecute and dismissed in both onPostExecute and onCancelled, so both of
	 * those rely on onPreExecute having run first.
	 */
	protected ProgressDialog dialog;
	protected Astra_Service activity;
	private boolean ISDEBUG=true;
	/**
	 * Loop flag for doInBackground; the failure branch, the success branch and the catch block
	 * each set it false, so the loop body runs once per execution. It is volatile because
	 * onCancelled writes it from the UI thread.
	 */
	private volatile boolean running = true;
	/**
	 * Set by cancellation or by any exception in the request and parse step; onPostExecute tests
	 * it before isFailed, so it takes priority.
	 */
	private boolean isExpired=false;
	/**
	 * Set when the server's message equals "Failed", ignoring case; errorMessage then holds the
	 * server's text.
	 */
	private boolean isFailed=false;
	
	/**
	 * Totals are kept as the strings the server sent, and "null" or empty becomes "0";
	 * onPostExecute parses the two notification totals with Integer.valueOf.
	 */
	private String totalHistory="0";
	private String totalNotifReminder="0";
	private String totalNotifStatus="0";
	protected String email="";
	private String awoMemberId="";
	private String brand="";
	protected String vin="";
	protected String stnkNo="";

	/**
	 * Filled from t_brand by brand name; it stays "" when no row matches, and the last row wins
	 * when several match.
	 */
	private String brandId="";
	/**
	 * Rebuilt by setMyServiceData on every successful response; it is an empty MyStatus when
	 * serviceStatus is null.
	 */
	protected MyStatus mystatus;
	
	/**
	 * Incremented by setDatabaseData: new bookings, new history rows, and reminders that are new
	 * or still unread; this class never reads them.
	 */
	protected int count_reminder=0;
	protected int count_booking=0;
	protected int count_history=0;
	
	/**
	 * Read from every response before message is checked, so it is set on success as well as on
	 * failure.
	 */
	private String errorMessage;
	
	/** get data service from server for the given member, brand name, vin and stnkNo.
	 */
	public TaskService(Astra_Service activity, String email, String awoMemberId, String brand, String vin, String stnkNo) {
		// Only stores the inputs; the server is not called until the task is executed.
		this.activity = activity;
		this.email = email;
		this.awoMemberId = awoMemberId;
		this.brand = brand;
		this.vin = vin;
		this.stnkNo = stnkNo;
	}
	
	/**
	 * The cancel path also marks the task expired and stops the loop; AsyncTask calls this instead
	 * of onPostExecute when the task was cancelled.
	 */
	@Override
	protected void onCancelled() {
		isExpired=true;
		running=false;
		dialog.dismiss();
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		
		// Success path, taken only when neither flag was set in the background.
		if(!isExpired && !isFailed){
			Log.i(getClass().getName(),"TaskService onPostExecute");
			
			/*Launch submenu data*/
			activity.setTotalNotif(Integer.valueOf(totalNotifReminder),Integer.valueOf(totalNotifStatus));
			// Totals and status are handed over before the load calls, so the activity holds the
			// fresh values when its lists reload.
			activity.setServiceStatus(mystatus);
			activity.setTotalHistory(totalHistory);

			activity.loadMyReminder();
			activity.loadMyBooking();

			activity.loadMyStatus();

			activity.loadMyHistory();
		}else if(isExpired){
			// Exceptions and cancellation both end here with the same generic message; the cause
			// is only in the log.
			Utility.showDialogError(activity, activity.getResources().getString(R.string.msg_somethingwrong));
		}else if(isFailed){
			Log.i(this.getClass().getName(),"TaskService forceLogout. isExpired:"+isExpired+" isFailed:"+isFailed);
			// Matched as a substring of the server text; any other failure text is shown to the
			// user unchanged.
			if(errorMessage.contains("Session has ended.")){
				activity.forceLogout(errorMessage);
			}else{ //Get from server response
				Utility.showDialogError(activity, errorMessage);
			}
		}
	}
	
	/**
	 * Runs on the UI thread before doInBackground and builds the dialog that every later callback
	 * dismisses.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("please wait...");
		dialog.setIndeterminate(true);
		// The back key cannot close the dialog, so the cancel listener below fires only if the
		// dialog is cancelled in code.
		dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	TaskService.this.cancel(true);
	        }
        });
        dialog.show();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		Log.i(getClass().getName(),"TaskService doInBackground");
	
		// The single pass does everything: brand lookup, request, parse, MyStatus and the database
		// writes.
		while(running) {
			try{
				// Brand lookup errors are caught here, so a failed lookup still sends the request,
				// with brandId left as "".
				DBHelper dbHelper_uv = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
				try
				{			
					dbHelper_uv.openDataBase();
					String sql_select_brandId="select brandId from t_brand where brandName = ?";
					Cursor cursor2 = dbHelper_uv.selectRecordsCursor(sql_select_brandId, new String[]{brand} );
					while(cursor2.moveToNext()){
						brandId = cursor2.getString(cursor2.getColumnIndex("brandId"));
					}
					cursor2.close();
					dbHelper_uv.close();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dbHelper_uv.close();
				}
				
				// The request body holds the cached login token plus the member, brand, vin and
				// stnkNo that identify the vehicle.
				JSONObject j = new JSONObject();
				j.put("tokenLogin", Utility.getTokenLoginToCache(activity));
				j.put("awoMemberId",this.awoMemberId);
				j.put("brandId",this.brandId);
				j.put("vin",this.vin);
				j.put("stnkNo",this.stnkNo);
				
				Log.i(getClass().getName(),"TaskService. RequestJSONObject. awoMemberId:"+awoMemberId);
				Log.i(getClass().getName(),"TaskService. RequestJSONObject. brandId:"+brandId);
				Log.i(getClass().getName(),"TaskService. RequestJSONObject. vin:"+vin);
				CallJSON ws = new CallJSON();
				
				Log.i(getClass().getName(),"TaskService. URL: "+ws.getURL()+"/RefreshAllDataServiceAuthToken");
				
				// The response must carry message, errorMessage and every section key read below.
				// A missing key makes getString throw, which lands in the outer catch and sets
				// isExpired.
				JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/RefreshAllDataServiceAuthToken", j);
				String message = jsonReturnRes.getString("message");
				errorMessage = jsonReturnRes.getString("errorMessage");
				
				// On "Failed" nothing is parsed or written, and onPostExecute shows errorMessage
				// or logs out.
				if(message.equalsIgnoreCase("Failed")){
					isFailed = true;
					running = false;
				}
				
				else{
					
					//the login token is left out of the logged request
					JSONObject loggedRequest = new JSONObject(j.toString());
					// The copy is made by reparsing j.toString(), so removing the token from it
					// leaves the request that was sent untouched.
					loggedRequest.remove("tokenLogin");
					Log.i(getClass().getName(),"request for RefreshAllDataServiceAuthToken: " + loggedRequest.toString());
					Log.i(getClass().getName(),"response for RefreshAllDataServiceAuthToken: " + jsonReturnRes.toString());
					 
					/*ResponseBookingService*/
					Log.i(getClass().getName(),"TaskService. bookingService json: "+jsonReturnRes.getString("bookingService"));
					Log.i(getClass().getName(),"TaskService. serviceReminder json: "+jsonReturnRes.getString("serviceReminder"));
					Log.i(getClass().getName(),"TaskService. serviceHistory json: "+jsonReturnRes.getString("serviceHistory"));
					Log.i(getClass().getName(),"TaskService. serviceStatus json: "+jsonReturnRes.getString("serviceStatus"));
					Log.i(getClass().getName(),"TaskService. totalPageHistory json: "+jsonReturnRes.getString("totalPageHistory"));
					
					//Convert JSON Array.
					JSONArray jsonBookingService=jsonReturnRes.getString("bookingService").equals("null")?null:jsonReturnRes.getJSONArray("bookingService");
					// A section can arrive as JSON null, which getString renders as "null"; such
					// sections become Java null, and setDatabaseData skips them.
					JSONArray jsonReminderService=jsonReturnRes.getString("serviceReminder").equals("null")?null:jsonReturnRes.getJSONArray("serviceReminder");
					JSONArray jsonHistoryService=jsonReturnRes.getString("serviceHistory").equals("null")?null:jsonReturnRes.getJSONArray("serviceHistory");
					
					//Convert JSON Object
					JSONObject jsonStatusService=jsonReturnRes.getString("serviceStatus").equals("null")?null:jsonReturnRes.getJSONObject("serviceStatus");
					
					// Example: a totalPageHistory of "" or null gives "0", and "3" stays "3".
					if(jsonReturnRes.getString("totalPageHistory").equals("null")||jsonReturnRes.getString("totalPageHistory").length()==0)
						totalHistory="0";
					else
						totalHistory=jsonReturnRes.getString("totalPageHistory");
					
					if(jsonReturnRes.getString("totalNotifReminder").equals("null")||jsonReturnRes.getString("totalNotifReminder").length()==0)
						totalNotifReminder="0";
					else
						totalNotifReminder=jsonReturnRes.getString("totalNotifReminder");
					
					if(jsonReturnRes.getString("totalNotifStatus").equals("null")||jsonReturnRes.getString("totalNotifStatus").length()==0)
						totalNotifStatus="0";
					else
						totalNotifStatus=jsonReturnRes.getString("totalNotifStatus");
					
					// MyStatus is built before the tables are written; both run on the worker
					// thread, and onPostExecute reads the results only after this returns.
					setMyServiceData(jsonStatusService);
					setDatabaseData(jsonBookingService,jsonReminderService,jsonHistoryService,jsonStatusService);
					
					// Ends the loop after a successful pass.
					running = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(getClass().getName(),"TaskService. RefreshAllDataServiceAuthToken. Fail!!!");
				// Covers network, JSON and parse failures alike; the user sees only the generic
				// error dialog.
				isExpired=true;
				running = false;
			}
		}
		// The result is unused; onPostExecute works from the fields.
		return null;
	}
	
	/** set my service data from server to MyStatus object */
	private void setMyServiceData(JSONObject jsonStatusService) {
		try{
			// Assigned before any parsing, so mystatus is never null after this call. A missing
			// key throws, is caught below, and leaves later fields unset.
			mystatus = new MyStatus();
			
			if(jsonStatusService!=null){
				mystatus.branchName=jsonStatusService.getString("branchName").toString();
				mystatus.colorSign=jsonStatusService.getString("colorSign").toString();
				mystatus.kilometer=jsonStatusService.getString("kilometer").toString();
				mystatus.lastModifiedDate=jsonStatusService.getString("lastModifiedDate").toString();
				mystatus.notes=jsonStatusService.getString("notes").toString();
				mystatus.pkbId=jsonStatusService.getString("pkbId").toString();
				
				// Six parallel lists: index i in operationAmount, operationDesc and pkbOperationId
				// describes the same operation, and likewise for the three material lists.
				mystatus.operationAmount=new ArrayList<String>();
				mystatus.operationDesc=new ArrayList<String>();
				mystatus.pkbOperationId=new ArrayList<String>();
				
				mystatus.materialAmount=new ArrayList<String>();
				mystatus.materialDesc=new ArrayList<String>();
				mystatus.pkbMaterialId=new ArrayList<String>();
				
				// optJSONArray gives null when the key is missing or is not an array, so the lists
				// stay empty rather than throwing.
				JSONArray jsonDetailServiceOperation = jsonStatusService.optJSONArray("detailServiceOperation");
				if(jsonDetailServiceOperation!=null){
					for(int j=0;j < jsonDetailServiceOperation.length();j++){
						mystatus.operationAmount.add(jsonDetailServiceOperation.getJSONObject(j).getString("operationAmount").toString());
						mystatus.operationDesc.add(jsonDetailServiceOperation.getJSONObject(j).getString("operationDesc").toString());
						mystatus.pkbOperationId.add(jsonDetailServiceOperation.getJSONObject(j).getString("pkbOperationId").toString());
						
					}
				}
				JSONArray jsonDetailServiceMaterial=jsonStatusService.optJSONArray("detailServiceMaterial");
				if(jsonDetailServiceMaterial!=null){
					for(int j=0;j < jsonDetailServiceMaterial.length();j++){
						mystatus.materialAmount.add(jsonDetailServiceMaterial.getJSONObject(j).getString("materialAmount").toString());
						mystatus.materialDesc.add(jsonDetailServiceMaterial.getJSONObject(j).getString("materialDesc").toString());
						mystatus.pkbMaterialId.add(jsonDetailServiceMaterial.getJSONObject(j).getString("pkbMaterialId").toString());
					}
				}
				
				mystatus.serviceAdvisorName=jsonStatusService.getString("serviceAdvisorName").toString();
				mystatus.serviceDate=jsonStatusService.getString("serviceDate").toString();
				mystatus.serviceDeliveryTime=jsonStatusService.getString("serviceDeliveryTime").toString();
				mystatus.serviceNo=jsonStatusService.getString("serviceNo").toString();
				mystatus.serviceStatus=jsonStatusService.getString("serviceStatus").toString();
				mystatus.totalAmount=jsonStatusService.getString("totalAmount").toString();
				mystatus.vin=jsonStatusService.getString("vin").toString();
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		

	}
	
	/** set my service data from server to database */
	private void setDatabaseData(JSONArray jsonBookingService,JSONArray jsonReminderService,JSONArray jsonHistoryService,JSONObject jsonStatusService){
		Log.i(getClass().getName(),"TaskService. setDatabaseData");
		
		// Three independent blocks (bookings, history, reminders), each opening and closing the
		// database. An exception stops only the remaining records of its own block, and the later
		// blocks still run.
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
		try
		{
			if(jsonBookingService!=null){
				try{
					dbHelper.openDataBase();
					for(int i=0; i < jsonBookingService.length(); i++){
						
						//1a. check this record is exist or not in database.
						Cursor c_exist = dbHelper.selectRecordsCursor( "select count(1) from t_booking_service where serviceOrderNo = ?",
								new String[]{jsonBookingService.getJSONObject(i).getString("referenceServiceNo").toString()} );
						
						// count(1) always yields one row; the while with break just reads it once
						// to decide between update and insert.
						boolean isExist=false;
						while(c_exist.moveToFirst()){
							isExist = c_exist.getInt(0)>0;
							break;
						}
						
						//1b. If the count query returned no row, then process the next record.
						if(c_exist.moveToFirst()==false){
							c_exist.close();
							continue;
						}
						
						//2a. create the values of the Booking Service record
						ContentValues cv_book_service = new ContentValues();
						
						//2b. get the data from JSONObject
						String referenceServiceNo=jsonBookingService.getJSONObject(i).getString("referenceServiceNo").toString();
						
						// Server names map to local columns: branchCode to branchId, branchCity to
						// area, branchAddress to address, notes to description, bookingStatus to
						// status and bookingDate to serviceDate. The constructor's email ties the
						// row to this user.
						cv_book_service.put("serviceOrderNo" , referenceServiceNo);
						cv_book_service.put("stnkNo" , jsonBookingService.getJSONObject(i).getString("stnkNo").toString());
						cv_book_service.put("branchId" , jsonBookingService.getJSONObject(i).getString("branchCode").toString());
						cv_book_service.put("branchName" , jsonBookingService.getJSONObject(i).getString("branchName").toString());
						cv_book_service.put("area" , jsonBookingService.getJSONObject(i).getString("branchCity").toString());
						cv_book_service.put("address" , jsonBookingService.getJSONObject(i).getString("branchAddress").toString());
						cv_book_service.put("description" , jsonBookingService.getJSONObject(i).getString("notes").toString());
						cv_book_service.put("status" , jsonBookingService.getJSONObject(i).getString("bookingStatus").toString());
						cv_book_service.put("serviceDate" , jsonBookingService.getJSONObject(i).getString("bookingDate").toString());
						cv_book_service.put("serviceType" , jsonBookingService.getJSONObject(i).getString("serviceType").toString());
						cv_book_service.put("email",email);
						
						
						//3a. check whether the record in database was updated or inserted
						if(isExist){
							Log.i("t_booking_service","update table --- t_booking_service");							
							// Updates are keyed by serviceOrderNo and do not touch count_booking;
							// only inserts count.
							dbHelper.updateRecordsInDB("t_booking_service", cv_book_service, "serviceOrderNo = ?", new String[]{referenceServiceNo});
						}else{
							Log.i("t_booking_service","insert table --- t_booking_service");
							dbHelper.insertRecordsInDB("t_booking_service", null, cv_book_service);
							count_booking++;
						}
						
						cv_book_service.clear();
						c_exist.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dbHelper.close();
				}
			}
		}finally{
			dbHelper.close();
		}
		
		try
		{
			if(jsonHistoryService!=null){
				try{
					dbHelper.openDataBase();
					for(int i=0; i < jsonHistoryService.length(); i++){
						
						//4a. check this record is exist or not in database.
						Cursor c_exist = dbHelper.selectRecordsCursor( "select count(1) from t_service_history where pkbId = ?",
								new String[]{jsonHistoryService.getJSONObject(i).getString("pkbId").toString()} );
						
						// History rows are matched on pkbId, which also keys their operations
						// below.
						boolean isExist=false;
						while(c_exist.moveToFirst()){
							isExist = c_exist.getInt(0)>0;
							break;
						}
						
						///4b. If the count query returned no row, then process the next record.
						if(c_exist.moveToFirst()==false){
							c_exist.close();
							continue;
						}
						
						//5a. create the values of the Service History record
						ContentValues cv_service_history = new ContentValues();
						String pkbId=jsonHistoryService.getJSONObject(i).getString("pkbId").toString();
						cv_service_history.put("serviceNo" , jsonHistoryService.getJSONObject(i).getString("serviceNo").toString());
						cv_service_history.put("branchName" , jsonHistoryService.getJSONObject(i).getString("branchName").toString());
						cv_service_history.put("colorSign" , jsonHistoryService.getJSONObject(i).getString("colorSign").toString());
						cv_service_history.put("kilometer" , jsonHistoryService.getJSONObject(i).getString("kilometer").toString());
						cv_service_history.put("lastModifiedDate" , jsonHistoryService.getJSONObject(i).getString("lastModifiedDate").toString());
						cv_service_history.put("notes" , jsonHistoryService.getJSONObject(i).getString("notes").toString());
						cv_service_history.put("pkbId" , pkbId);
						cv_service_history.put("serviceAdvisorName" , jsonHistoryService.getJSONObject(i).getString("serviceAdvisorName").toString());
						cv_service_history.put("serviceDate" , jsonHistoryService.getJSONObject(i).getString("serviceDate").toString());
						cv_service_history.put("serviceDeliveryTime" , jsonHistoryService.getJSONObject(i).getString("serviceDeliveryTime").toString());
						cv_service_history.put("serviceStatus" , jsonHistoryService.getJSONObject(i).getString("serviceStatus").toString());
						cv_service_history.put("totalAmount" , jsonHistoryService.getJSONObject(i).getString("totalAmount").toString());
						cv_service_history.put("vin" , jsonHistoryService.getJSONObject(i).getString("vin").toString());
						
						//6a. check whether the record in database was updated or inserted.
						if(isExist){
							Log.i("t_service_history","update table --- t_service_history");							
							dbHelper.updateRecordsInDB("t_service_history", cv_service_history, "pkbId = ?", new String[]{pkbId});
						}else{
							Log.i("t_service_history","insert table --- t_service_history");
							// New history rows start unread with "0"; updates leave the existing
							// read value alone because the values carry no read column.
							cv_service_history.put("read","0");
							dbHelper.insertRecordsInDB("t_service_history", null, cv_service_history);
							count_history++;
						}
						cv_service_history.clear();
						
						//Below step get service history: operation.
						Cursor c_exist_operation = dbHelper.selectRecordsCursor( "select count(1) from t_service_operation where pkbId = ?", new String[]{pkbId} );
						
						
						//7a. check this record is exist or not in database.
						boolean isExist_operation = true;
						// The default of true is always overwritten once the count row is read;
						// operations are inserted only when none exist yet for this pkbId.
						while(c_exist_operation.moveToFirst()){
							isExist_operation = c_exist_operation.getInt(0)>0;
							break;
						}
						
						
						///7b. If the count query returned no row, then process the next record.
						if(c_exist_operation.moveToFirst()==false){
							c_exist_operation.close();
							c_exist.close();
							continue;
						}
						
						//8a. create the values of each Service Operation.
						JSONArray jsonDetailServiceOperation = jsonHistoryService.getJSONObject(i).optJSONArray("detailServiceOperation");
						// Each operation stores its own pkbId from the detail entry, which can
						// differ from the parent pkbId used in the count above.
						if(jsonDetailServiceOperation!=null){
							for(int j=0;j < jsonDetailServiceOperation.length();j++){
								ContentValues cv_service_operation = new ContentValues();
								cv_service_operation.put("pkbId" , jsonDetailServiceOperation.getJSONObject(j).getString("pkbId").toString());
								cv_service_operation.put("operationAmount" , jsonDetailServiceOperation.getJSONObject(j).getString("operationAmount").toString());
								cv_service_operation.put("operationDesc" , jsonDetailServiceOperation.getJSONObject(j).getString("operationDesc").toString());
								cv_service_operation.put("pkbOperationId" , jsonDetailServiceOperation.getJSONObject(j).getString("pkbOperationId").toString());
								
								//Below step get service history: material.
								String pkbOperationId = jsonDetailServiceOperation.getJSONObject(j).getString("pkbOperationId").toString();
								// Existing materials are checked per operation id, before the
								// operation itself is written.
								Cursor c_exist_material = dbHelper.selectRecordsCursor( "select count(1) from t_service_material where pkbOperationId = ? ",
										new String[]{pkbOperationId} );
								
								
								//9a. check this record is exist or not in database.
								boolean isExist_material = true;
								while(c_exist_material.moveToFirst()){
									isExist_material = c_exist_material.getInt(0)>0;
									break;
								}
								
	
								///9b. Materials are only processed when the count query returned a row.
								if(c_exist_material.moveToFirst())
								{	
									logCat("Step 1");
									
									JSONArray jsonDetailServiceMaterial=jsonHistoryService.getJSONObject(i).optJSONArray("detailServiceMaterial");
									// Materials belong to the history record, so they are handled
									// only on the first operation and all of them are tagged with
									// that operation's pkbOperationId. Example: with 2 operations
									// and 3 materials, all 3 get operation 0's id, and operation 1
									// adds none. With no operations, no materials are stored.
									if(j==0 && jsonDetailServiceMaterial!=null && jsonDetailServiceMaterial.length()>j){
										for(int k=0;k < jsonDetailServiceMaterial.length();k++)
										{
											logCat("Step 2");
											
											/**10a. create the values of the Service Material.*/
											ContentValues cv_service_material = new ContentValues();
											cv_service_material.put("materialAmount" , jsonDetailServiceMaterial.getJSONObject(k).getString("materialAmount").toString());
											cv_service_material.put("materialDesc" , jsonDetailServiceMaterial.getJSONObject(k).getString("materialDesc").toString());
											cv_service_material.put("pkbMaterialId" , jsonDetailServiceMaterial.getJSONObject(k).getString("pkbMaterialId").toString());
											cv_service_material.put("pkbOperationId" , jsonDetailServiceOperation.getJSONObject(j).getString("pkbOperationId").toString());
											
											logCat("Step 2a");
											
											//11a. Check whether the record in database will update or insert.
											String material=jsonDetailServiceMaterial.getJSONObject(k).getString("materialDesc").toString();
											// Existing materials are only logged; only new ones
											// are inserted.
											if(isExist_material){
												logCat("Step 2b: "+material);
												Log.i("t_service_material","update table --- t_service_material");
											}else{
												logCat("Step 2c: "+material);
												Log.i("t_service_material","insert table --- t_service_material");
												dbHelper.insertRecordsInDB("t_service_material", null, cv_service_material);
											}	
											cv_service_material.clear();
											
										}//end looping data for material.
									}//end if checking for material.
								}//end if checking for Material.
								
								c_exist_material.close();
								
								//existing operations are only logged, new ones are inserted.
								if(isExist_operation){
									Log.i("t_service_operation","update table --- t_service_operation");
								}else{
									Log.i("t_service_operation","insert table --- t_service_operation");
									// The operation row is inserted after its materials, using
									// values built before the material step.
									dbHelper.insertRecordsInDB("t_service_operation", null, cv_service_operation);
								}
								cv_service_operation.clear();
						    
							}//end of looping for getting operation data.
						}//end of if checking for operation.
						
						c_exist_operation.close();
						
						c_exist.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dbHelper.close();
				}
			}
		}finally{
			dbHelper.close();
		}
		
		try
		{
			/**b. Save data received from server to database*/
			if(jsonReminderService!=null){
				try{
					dbHelper.openDataBase();
					// Reminders are keyed by reminderId, and each one is counted toward
					// count_reminder as described below.
					for(int i=0; i < jsonReminderService.length(); i++){
						
						//1a. check this record is exist or not in t_service_reminder table.
						String reminderId = jsonReminderService.getJSONObject(i).getString("reminderId").toString();
						Cursor c_exist = dbHelper.selectRecordsCursor( "select count(1) from t_service_reminder where reminderId = ?",
								new String[]{reminderId} );
						
						boolean isExist=false;
						while(c_exist.moveToFirst()){
							isExist = c_exist.getInt(0)>0;
							break;
						}
						
						///1b. If the count query returned no row, then process the next record.
						if(c_exist.moveToFirst()==false){
							c_exist.close();
							continue;
						}
						
						// getCount is 1 here, because the count query returns a single row.
						Log.i(this.getClass().getName(),"jsonReminderService reminderId:"+reminderId+" c_exist count:"+c_exist.getCount());
						
						//2a. create the values of the Service Reminder record
						ContentValues cv_service_reminder = new ContentValues();
						cv_service_reminder.put("reminderId" , reminderId);
						// vin comes from the constructor, not the response, linking the reminder
						// to the vehicle requested.
						cv_service_reminder.put("vin" , vin);
						cv_service_reminder.put("messageAlert" , jsonReminderService.getJSONObject(i).getString("messageAlert").toString());
						
						//3a. Check whether the record in database will update or insert.
						if(isExist){
							Cursor c_exist2 = dbHelper.selectRecordsCursor( "select * from t_service_reminder where reminderId = ?",
									new String[]{reminderId} );							
							if(c_exist2.moveToFirst()){
								// The stored read flag decides whether an existing reminder still
								// counts. Example: three reminders, one new and two existing with
								// read "0" and "1", give count_reminder of 2.
								String read=c_exist2.getString(c_exist2.getColumnIndex("read"));
								Log.i(this.getClass().getName(),"reminderId:"+reminderId+" read:"+read);
								if(read.equals("0")){ //search total count if the data not read yet.
									count_reminder++;
								}
							}
							c_exist2.close();
							
							Log.i("t_service_reminder","update table --- t_service_reminder");							
							// The update carries no read column, so a reminder the user already
							// read stays read.
							dbHelper.updateRecordsInDB("t_service_reminder", cv_service_reminder, "reminderId = ?", new String[]{reminderId});
						}else{
							Log.i("t_service_reminder","insert table --- t_service_reminder");
							cv_service_reminder.put("read","0");
							// New reminders are inserted as unread and always counted.
							dbHelper.insertRecordsInDB("t_service_reminder", null, cv_service_reminder);
							count_reminder++;
						}
						cv_service_reminder.clear();
						c_exist.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					dbHelper.close();
				}
			}
		}finally{
			dbHelper.close();
		}
	}
	
	/**
	 * Debug logging gated by ISDEBUG, which is set to true in this class; the class name appears
	 * both as the tag and as the message prefix.
	 */
	private void logCat(String content){
		if(ISDEBUG){
			Log.i(getClass().getName(),getClass().getName()+". "+content);
		}
	}
	
}
