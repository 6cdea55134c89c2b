/*
 * Pulls branch changes for one brand from the web service into the local t_contact table.
 * reqGetBranchList posts the brand name and last sync date. On a "success" message it upserts each
 * returned branch by branchID, deletes the branches listed as removed, deletes cached image files
 * tied to those rows, and stamps lastUpdate on the brand's rows. It returns true only when all of
 * this completes; any exception is printed and gives false.
 */
package id.co.ai.awo.dev1.contact.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;

import java.io.File;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBranchList {
	private Context ctx;
	private String brandName;
	/**
	 * Sent as lastSynchronizeDate in the request; this class never writes it to the database.
	 */
	private String lastUpdate;
		
	public GetBranchList(Context ctx, String brandName, String lastUpdate) {
		this.ctx = ctx;
		this.brandName = brandName;
		this.lastUpdate = lastUpdate;
	}
			
	public boolean reqGetBranchList()
	{
		boolean res = false;
		try
		{
			JSONObject j = new JSONObject();
			j.put("brandName",brandName);
			j.put("lastSynchronizeDate",lastUpdate);

			CallJSON ws= new CallJSON();
			JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+ "/GetBranchListAWO", j);
			// getString throws when errorMessage is absent, so that key must be present even in a
			// successful response; otherwise the call ends in the outer catch and returns false.
			String errorMessage=jObj.getString("errorMessage").toString();
						
			// Only "success", in any letter case, applies changes; any other value shows
			// errorMessage through Utility.showDialogError and returns false.
			if (jObj.getString("message").equalsIgnoreCase("success")) {
				JSONObject jsonReturnRes = jObj.getJSONObject("branchesInfoAWO");
				JSONArray jsonBranch = jsonReturnRes.getJSONArray("branchInformation");
				JSONArray jsonDeleteBranch = jsonReturnRes.getJSONArray("deletedBranchId");
				JSONArray jsonTelephones ;
				JSONObject jsonTypeShowroom;
				JSONObject jsonTypeServices;
				JSONObject jsonTypeParts;
				JSONObject jsonTypeBodypaint;
				
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
				try {
					dbHelper.openDataBase();
					
					for (int i = 0; i < jsonBranch.length(); i++) {
						// count(1) always yields exactly one row, so moveToFirst succeeds and
						// getInt(0) chooses update (count above 0) or insert.
						Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_contact where branchID = ?", 
																new String[] { jsonBranch.getJSONObject(i).getString("branchId").toString() });
						try {
						if (c_exist.moveToFirst()) {
							ContentValues cv_contact = new ContentValues();
							cv_contact.put("brand", brandName);
							cv_contact.put("areaID", jsonBranch.getJSONObject(i).getString("AreaId").toString());
							cv_contact.put("areaName", jsonBranch.getJSONObject(i).getString("AreaName").toString());							
							cv_contact.put("branchID", jsonBranch.getJSONObject(i).getString("branchId").toString());
							cv_contact.put("branchName", jsonBranch.getJSONObject(i).getString("branchName").toString());
							cv_contact.put("imageUrl", jsonBranch.getJSONObject(i).getString("imageUrl").toString());
							cv_contact.put("latitude", jsonBranch.getJSONObject(i).getString("latitude").toString());
							cv_contact.put("longitude", jsonBranch.getJSONObject(i).getString("longitude").toString());
							cv_contact.put("address", jsonBranch.getJSONObject(i).getString("address").toString());
							cv_contact.put("telephoneArea", jsonBranch.getJSONObject(i).getString("telephoneArea").toString());	
							
							// Phone numbers go into columns named by 1-based position, e.g. two
							// numbers fill telephones1 and telephones2. On update, columns past
							// the returned count keep their stored values, since only the keys
							// that were put are written.
							jsonTelephones = jsonBranch.getJSONObject(i).getJSONArray("telephones");
							for (int tel = 0; tel < jsonTelephones.length(); tel++) {
								cv_contact.put("telephones"+(tel+1), jsonTelephones.getString(tel));	
							}
							
							// Each branch must carry type.showroom, services, parts and bodyPaint
							// objects, each with isOperate, workdaysTime and saturdayTime. A
							// missing key throws, skips the remaining branches and makes the
							// method return false.
							jsonTypeShowroom = jsonBranch.getJSONObject(i).getJSONObject("type").getJSONObject("showroom");
							jsonTypeServices = jsonBranch.getJSONObject(i).getJSONObject("type").getJSONObject("services");
							jsonTypeParts = jsonBranch.getJSONObject(i).getJSONObject("type").getJSONObject("parts");
							jsonTypeBodypaint = jsonBranch.getJSONObject(i).getJSONObject("type").getJSONObject("bodyPaint");
							
							cv_contact.put("isShowroom",jsonTypeShowroom.getString("isOperate"));	
							cv_contact.put("showroomWorkdaysTime",jsonTypeShowroom.getString("workdaysTime"));
							cv_contact.put("showroomSaturdayTime",jsonTypeShowroom.getString("saturdayTime"));
							cv_contact.put("isServices",jsonTypeServices.getString("isOperate"));
							cv_contact.put("servicesWorkdaysTime",jsonTypeServices.getString("workdaysTime"));
							cv_contact.put("servicesSaturdayTime",jsonTypeServices.getString("saturdayTime"));
							cv_contact.put("isParts",jsonTypeParts.getString("isOperate"));
							cv_contact.put("partsWorkdaysTime",jsonTypeParts.getString("workdaysTime"));
							cv_contact.put("partsSaturdayTime",jsonTypeParts.getString("saturdayTime"));
							cv_contact.put("isBodypaint",jsonTypeBodypaint.getString("isOperate"));
							cv_contact.put("bodypaintWorkdaysTime",jsonTypeBodypaint.getString("workdaysTime"));
							cv_contact.put("bodypaintSaturdayTime",jsonTypeBodypaint.getString("saturdayTime"));
							cv_contact.put("branchSiaga", jsonBranch.getJSONObject(i).getString("branchSIAGA").toString());
							
							cv_contact.put("lastUpdate", Utility.getCurrentDate());
							
							if (c_exist.getInt(0)>0) {
								dbHelper.updateRecordsInDB("t_contact", cv_contact, 
																"branchID = ?", 
																new String[] { jsonBranch.getJSONObject(i).getString("branchId").toString() });
							} else {
								dbHelper.insertRecordsInDB("t_contact", null, cv_contact);
							}
							
							// For every upserted branch with a non-empty imageUrl, deletes the
							// cache file named from that URL. A malformed URL makes new URL throw,
							// which also ends the sync with false.
							String _tempImgName = jsonBranch.getJSONObject(i).getString("imageUrl").toString();
							if (!"".equalsIgnoreCase(_tempImgName)) {
								new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName))).delete();
							}
							
							cv_contact.clear();
						}

						} finally {
							c_exist.close();
						}
					}
					
					for (int i = 0; i < jsonDeleteBranch.length(); i++) {
						// read the image url before the row is removed so its cached file can be deleted
						Cursor c_del_exist = dbHelper.selectRecordsCursor("select imageUrl from t_contact where branchID = ?", 
																			new String[] { jsonDeleteBranch.getString(i) });
						if (c_del_exist.moveToFirst()) {
							String _tempImgName = c_del_exist.getString(0);
							if (!"".equalsIgnoreCase(_tempImgName)) {
								new File(ctx.getApplicationContext().getCacheDir(), Utility.getFileName(new URL(_tempImgName))).delete();
							}
						}
						c_del_exist.close();
						
						// Runs after the image lookup; an ID with no local row simply deletes
						// nothing.
						dbHelper.deleteRecordInDB("t_contact", "branchID = ?", 
																	new String[] { jsonDeleteBranch.getString(i) });
					}
					
					// The stamp is limited to this brand's rows.
					ContentValues cv_contact = new ContentValues();
					cv_contact.put("lastUpdate", Utility.getCurrentDate());
					
					// Brand matching ignores case, so rows stored with brand "abc" are stamped for
					// brandName "ABC".
					dbHelper.updateRecordsInDB("t_contact", cv_contact, "upper(brand) = upper(?)", new String[] { brandName });
					
					cv_contact.clear();
				} catch (Exception e) {
					// The rethrow passes the error on only after finally has closed the database;
					// the outer catch turns it into a false result.
					throw e;
				} finally {
					dbHelper.close();
				}	
				res = true;
			} else {
				Utility.showDialogError(ctx, errorMessage);
			}
		}	
		catch (Exception e)
		{
			e.printStackTrace();
		};
		
		return res;
	} 
}
