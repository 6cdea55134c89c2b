/*
 * Syncs one brand's models, and then each model's in-action images, from the web service into the
 * local t_model and t_model_action tables. reqGetBIASync posts the brand id and last sync date,
 * then upserts the returned models. It deletes the models the server lists as removed and stamps
 * the brand's rows with today's date. Each stored model is appended to the caller's t_model list,
 * and cached image files tied to changed or removed rows are deleted. The second phase runs even
 * when the first one throws, and it walks that same list, applying the same upsert, delete and
 * stamp steps to each model's action images.
 */
package id.co.ai.awo.dev1.catalog.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Action;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBIA {
	private Context ctx;
	private String brandId;
	private String lastSynchDate;
	private String brandName;
	/**
	 * Lists owned by the caller; the method appends every model and action row it stores, so the
	 * caller sees them after the call returns.
	 */
	private ArrayList<T_Model> t_model;
	private ArrayList<T_Model_Action> t_model_action;
	
	public GetBIA (Context ctx, String brandId, String lastSynchDate	, String brandName, ArrayList<T_Model> t_model, ArrayList<T_Model_Action> t_model_action) {
		this.ctx = ctx;
		this.brandId = brandId;
		this.lastSynchDate = lastSynchDate;
		this.brandName = brandName;
		this.t_model = t_model;
		this.t_model_action = t_model_action;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b; null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns true only when the model request answered Success and no exception interrupted the
	 * model upsert loop. Request or JSON errors leave it false. The action-image phase runs
	 * whatever the model phase did.
	 */
	public boolean reqGetBIASync()  {
		boolean res = false;
		boolean modelOk = true;
		try {
			JSONObject j = new JSONObject ();
			j.put("brandId", brandId);
			j.put("lastSynchronizeDate", lastSynchDate);
			
			CallJSON ws = new CallJSON();
			// The reply carries message and errorMessage and, on success, a modelCollection
			// holding the models to store and the ids of deleted ones.
			JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/GetModelListWithCoverFlow", j);
			String errorMessage = jObj.getString("errorMessage");
			String msg = jObj.getString("message");
			// Any message other than Success (case ignored) shows the server's error text and
			// skips both model steps and the brand stamp, so res stays false.
			if (!(msg.equalsIgnoreCase("Success"))) {
				Utility.showDialogError(ctx, errorMessage);
			} else {
				JSONObject jsonReturnRes = jObj.getJSONObject("modelCollection");
				JSONArray models = jsonReturnRes.getJSONArray("models");
				JSONArray models_del = jsonReturnRes.getJSONArray("deletedModelId");
				if (models.length() > 0) {
			        // Holding the DBHelper.class lock keeps other blocks locked on the same class
			        // from using the shared helper while it is opened and closed here.
			        synchronized(DBHelper.class) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
						try {
							dbHelper.openDataBase();
							for (int i = 0; i<models.length(); i++) {
								// count(1) always yields one row, so moveToFirst succeeds and
								// getInt(0) picks the write: a modelId already stored (count 1) is
								// updated in place, and a new one (count 0) is inserted.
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
										
										// Added only after the write succeeded; the action phase
										// below walks this list.
										t_model.add(_t_model);
										
										/* ImageIconUrl */
										String _tempImgName = models.getJSONObject(i).getString("imageIconUrl").toString();
										// An empty URL is skipped because new URL("") would throw
										// MalformedURLException and end the whole loop through the
										// catch below.
										if (!"".equalsIgnoreCase(_tempImgName)) {
											// Removes the copy cached under the name
											// Utility.getFileName gives this URL; File.delete just
											// returns false when no such file exists.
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
							e.printStackTrace();
							// Any failure stops the remaining models and clears modelOk, which
							// later becomes the method's result.
							modelOk = false;
						} finally {
							// Close errors are swallowed so they cannot replace the outcome of the
							// loop.
							try { dbHelper.close(); } catch (Exception e) {}
						}
			        }
				}
				
				if (models_del.length() > 0) {
			        synchronized(DBHelper.class) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
						try {
							dbHelper.openDataBase();
							for (int i = 0; i<models_del.length(); i++) {
								// The stored image URLs are read before the row is deleted,
								// because after the delete they could no longer be looked up to
								// clear the cached files.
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
				
				
				// Runs whenever the reply was Success, even when both arrays came back empty, so
				// every row of this brand gets today's date.
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
				try {	
					dbHelper.openDataBase();
					ContentValues cv_contact = new ContentValues();
					cv_contact.put("lastSynchDate", Utility.getCurrentDate());
					// Only this brand's rows of t_model are stamped.
					dbHelper.updateRecordsInDB("t_model", cv_contact, "upper(brandName) = upper(?)", new String[] { brandName });
					cv_contact.clear();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}
				
				// Set only when the server answered Success and every model was stored.
				res = modelOk;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// action image
			try {
				boolean actionOk = true;
				// The list holds any models the caller passed in plus those stored above, and each
				// one gets its own action-image request.
				for (int i=0; i<t_model.size(); i++) {
					JSONObject jo = new JSONObject();
					jo.put("modelId", t_model.get(i).modelId);
					// The last sync date is taken from this model's rows in t_model_action; the id
					// is escaped because it is pasted into a quoted where clause.
					jo.put("lastSynchronizeDate",Utility.getLastUpdateDateFromTable(ctx, "t_model_action" , "lastSynchDate", "where modelId = '"+ escapeLiteral(t_model.get(i).modelId) +"'"));
					
					CallJSON ws = new CallJSON();
					JSONObject jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/GetModelInActionImage", jo);
					String msg = jObj.getString("message");
					if (msg.equalsIgnoreCase("success")) {
						JSONObject jsonReturnRes = jObj.getJSONObject("modelInActionPicture");
						JSONArray imageCollection = jsonReturnRes.getJSONArray("ImageCollection");
						JSONArray imageCollection_del = jsonReturnRes.getJSONArray("deletedInActionId");
						if (imageCollection.length() > 0) {
					        // Serializes with other blocks that lock this same Context object.
					        synchronized(ctx) {
								DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
								try {
									dbHelper.openDataBase();
									for (int j = 0; j<imageCollection.length(); j++) {
										// Same upsert as for models, keyed on the pair modelId and
										// maImageId: a count of 1 updates that row and a count of
										// 0 inserts it.
										Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_model_action where modelId = ? and  maImageId = ?", new String[] { t_model.get(i).modelId, imageCollection.getJSONObject(j).getString("ModelInActionImageId").toString() }); 
											if (c_exist.moveToFirst()) {
												T_Model_Action _t_model_action = new T_Model_Action(imageCollection.getJSONObject(j));
												// The modelId comes from the list entry, so each row
												// is tied to the model the request was made for.
												_t_model_action.modelId = t_model.get(i).modelId;
												_t_model_action.lastSynchDate = Utility.getCurrentDate();
												if (c_exist.getInt(0) > 0) {
													dbHelper.updateRecordsInDB("t_model_action", _t_model_action.getContentValues(), "modelId = ? and maImageId = ?", new String[] { t_model.get(i).modelId, imageCollection.getJSONObject(j).getString("ModelInActionImageId").toString() });	
												} else {
													dbHelper.insertRecordsInDB("t_model_action", null, _t_model_action.getContentValues()); 	
												}
												
												t_model_action.add(_t_model_action);
												
												/* ModelInActionThumbnailImg */
												String _tempImgName = imageCollection.getJSONObject(j).getString("ModelInActionThumbnailImg").toString();
												if (!"".equalsIgnoreCase(_tempImgName)) {
													File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
													file.delete();	
												}
												
												/* ModelInActionImg */
												_tempImgName = imageCollection.getJSONObject(j).getString("ModelInActionImg").toString();
												if (!"".equalsIgnoreCase(_tempImgName)) {
													File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
													file.delete();	
												}
												
											}
		
											c_exist.close();
									}
									
								} catch (Exception e) { 
									e.printStackTrace();
									// The failure ends this model's images, but the outer loop
									// goes on with the next model; actionOk false blocks the
									// table-wide stamp below.
									actionOk = false;
								} finally {
									try { dbHelper.close(); } catch (Exception e) {}
								}
					        }
						}
						
						if (imageCollection_del.length() > 0) {
					        synchronized(ctx) {
								DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
								try {
									dbHelper.openDataBase();
									for (int k = 0; k<imageCollection_del.length(); k++) {
										// As with models, the image URLs are fetched before the
										// delete so their cached files can still be found.
										Cursor c_del_exist = dbHelper.selectRecordsCursor("select maThumbnailImg, maImg from t_model_action where modelId = ? and maImageId = ?", new String[] { t_model.get(i).modelId, imageCollection_del.getString(k) });
										if (c_del_exist.moveToFirst()) 
										{
											/* maThumbnailImg */
											String _tempImgName = c_del_exist.getString(0);
											if (!"".equalsIgnoreCase(_tempImgName)) {
												File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
												file.delete();	
											}
											
											/* maImg */
											_tempImgName = c_del_exist.getString(1);
											if (!"".equalsIgnoreCase(_tempImgName)) {
												File file = new File(ctx.getCacheDir(), Utility.getFileName(new URL(_tempImgName)));
												file.delete();	
											}
										}
										c_del_exist.close();
										dbHelper.deleteRecordInDB("t_model_action", "modelId = ? and maImageId = ?", new String[] { t_model.get(i).modelId, imageCollection_del.getString(k) });
									}
								} catch (Exception e) { 
									e.printStackTrace();
									actionOk = false;
								} finally {
									try { dbHelper.close(); } catch (Exception e) {}
								}
					        }
						}
					} else {
						// A non-success reply for one model shows its error and moves on to the
						// next model; it only blocks the final stamp.
						Utility.showDialogError(ctx, jObj.getString("errorMessage"));
						actionOk = false;
					}
				} 
				
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
				try {	
					dbHelper.openDataBase();
					ContentValues cv_contact = new ContentValues();
					cv_contact.put("lastSynchDate", Utility.getCurrentDate());
					// A null where clause stamps every row of t_model_action. It runs only when
					// every model's action images synced.
					if (actionOk) {
						dbHelper.updateRecordsInDB("t_model_action", cv_contact, null, null);
					}
					cv_contact.clear();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}
				
				// Reached whenever the action-image phase finishes without throwing; res carries
				// the outcome of the model phase.
				return res;
			} catch (Exception e) {
				// A failure outside the inner catches, such as a failed request or a missing JSON
				// key, ends the loop early and still returns the model-phase result.
				e.printStackTrace();
				return res;
			}

	}
}
