/*
 * Syncs one brand's models from the web service into the local t_model table and returns the
 * brand's full stored list. reqGetModelListCoverFlowSync posts the brand id and last sync date,
 * upserts each returned model, and deletes the models listed as removed along with their cached
 * image files. It then stamps the brand's rows with today's date. Whatever happens in those steps,
 * it reloads the brand's rows through reqGetModelListCoverFlowAll and keeps that fresh list in the
 * t_model field.
 */
package id.co.ai.awo.dev1.catalog.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetModelListCoverFlow {
	private Context ctx;
	private String brandId;
	private String lastSynchDate;
	private String brandName;
	/**
	 * The caller's list: stored models are appended to it during the sync, and afterwards the
	 * field is replaced by the list read back from the table.
	 */
	private ArrayList<T_Model> t_model;
	
	public GetModelListCoverFlow (Context ctx, String brandId, String lastSynchDate	, String brandName, ArrayList<T_Model> t_model) {
		this.ctx = ctx;
		this.brandId = brandId;
		this.lastSynchDate = lastSynchDate;
		this.brandName = brandName;
		this.t_model = t_model;
	}
	
	public ArrayList<T_Model> reqGetModelListCoverFlowSync()  {
		try {
			JSONObject j = new JSONObject ();
			j.put("brandId", brandId);
			j.put("lastSynchronizeDate", lastSynchDate);
			
			CallJSON ws = new CallJSON();
			// Asks CallJSON for the modelCollection object itself; no message field is checked
			// here.
			JSONObject jsonReturnRes = ws.getResponseAsObjectAfter_dWcf(ws.getURL()+"/GetModelListWithCoverFlow", j, "modelCollection");
			JSONArray models = jsonReturnRes.getJSONArray("models");
			JSONArray models_del = jsonReturnRes.getJSONArray("deletedModelId");
			
			if (models.length() > 0) {
		        synchronized(ctx) {
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
					try {
						dbHelper.openDataBase();
						for (int i = 0; i<models.length(); i++) {
							// count(1) always returns one row; a count above 0 updates the stored
							// model and 0 inserts it.
							Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_model where modelId = ?", new String[] { models.getJSONObject(i).getString("modelId").toString() }); 
							try {
								if (c_exist.moveToFirst()) {
									T_Model _t_model = new T_Model(models.getJSONObject(i));
									_t_model.brandName = this.brandName;
									_t_model.lastSynchDate = Utility.getCurrentDate();
									if (c_exist.getInt(0) > 0) {
										dbHelper.updateRecordsInDB("t_model", _t_model.getContentValues(), "modelId = ?", new String[] { models.getJSONObject(i).getString("modelId").toString() });	
									} else {
										dbHelper.insertRecordsInDB("t_model", null, _t_model.getContentValues()); 	
									}
									
									t_model.add(_t_model);
									
									/* ImageIconUrl */
									String _tempImgName = models.getJSONObject(i).getString("imageIconUrl").toString();
									// Empty URLs are skipped since new URL("") would throw and
									// abort the remaining models.
									if (!"".equalsIgnoreCase(_tempImgName)) {
										File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
										file.delete();	
									}
									
									/* MainImageUrl */
									_tempImgName = models.getJSONObject(i).getString("mainImageUrl").toString();
									if (!"".equalsIgnoreCase(_tempImgName)) {
										File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
										file.delete();	
									}
									
									/* ImageCoverFlowUrl */
									_tempImgName = models.getJSONObject(i).getString("imageCoverFlowUrl").toString();
									if (!"".equalsIgnoreCase(_tempImgName)) {
										File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
										file.delete();	
									}
									
									
								}

							} finally {
								c_exist.close();
							}
						}
						
					} catch (Exception e) { 
						// A failure ends the remaining upserts, but the delete and stamp steps
						// below still run.
						e.printStackTrace();
					} finally {
						try { dbHelper.close(); } catch (Exception e) {}
					}
		        }
			}
			
			if (models_del.length() > 0) {
		        synchronized(ctx) {
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
					try {
						dbHelper.openDataBase();
						for (int i = 0; i<models_del.length(); i++) {
							
							// The image URLs are read before the row is deleted so the cached
							// files can still be located.
							Cursor c_del_exist = dbHelper.selectRecordsCursor("select imageIconUrl, mainImageUrl, imageCoverFlowUrl from t_model where modelId = ?", new String[] { models_del.getString(i) });
							if (c_del_exist.moveToFirst()) 
							{
								/* ImageIconUrl */
								String _tempImgName = c_del_exist.getString(0);
								if (!"".equalsIgnoreCase(_tempImgName)) {
									File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
									file.delete();	
								}
								
								/* MainImageUrl */
								_tempImgName = c_del_exist.getString(1);
								if (!"".equalsIgnoreCase(_tempImgName)) {
									File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
									file.delete();	
								}
								
								/* ImageCoverFlowUrl */
								_tempImgName = c_del_exist.getString(2);
								if (!"".equalsIgnoreCase(_tempImgName)) {
									File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
									file.delete();	
								}
							}
							c_del_exist.close();
							dbHelper.deleteRecordInDB("t_model", "modelId = ?", new String[] { models_del.getString(i) });
							
						}
					} catch (Exception e) { 
						e.printStackTrace();
					} finally {
						try { dbHelper.close(); } catch (Exception e) {}
					}
		        }	
			}
			
			
			// The brand's rows are stamped whenever the request and parsing succeeded, even when
			// nothing changed.
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {	
				dbHelper.openDataBase();
				ContentValues cv_contact = new ContentValues();
				cv_contact.put("lastSynchDate", Utility.getCurrentDate());
				// The date is stamped on this brand's rows in t_model.
				dbHelper.updateRecordsInDB("t_model", cv_contact, "upper(brandName) = upper(?)", new String[] { brandName });
				cv_contact.clear();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		} catch (Exception e) {
			// Any request or parse failure lands here, and the method still falls through to
			// reload from the table.
			e.printStackTrace();
		}
		
		
	    // Returns the table's current rows for the brand rather than the list the caller passed;
	    // the field is replaced with it as well.
	    return t_model = reqGetModelListCoverFlowAll();
	}
	
	/**
	 * Reads every t_model row for the brand, matched ignoring case, in display order. A read
	 * failure is printed and yields whatever rows were collected, possibly none.
	 */
	public ArrayList<T_Model> reqGetModelListCoverFlowAll() {
		ArrayList<T_Model> list = new ArrayList<T_Model>();
		try {
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				// One-character displayOrder values get a leading 0 so that text order matches
				// number order: 9 becomes 09 and sorts before 10, where plain text order would put
				// 10 first. String.valueOf turns a null brandName into the text null.
				Cursor c = dbHelper.selectRecordsCursor("select * from t_model where upper(brandName) = upper(?) order by case when length(displayOrder) < 2 then '0'||displayOrder else displayOrder end ASC", new String[] { String.valueOf(brandName) });
				if (c.moveToFirst()) {
					T_Model _t_model;
					do {
						_t_model = new T_Model(c);
						list.add(_t_model);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				// Rethrown so the finally closes the helper before the outer catch prints the
				// error.
				throw e;
			} finally {
				dbHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
