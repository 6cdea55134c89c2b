/*
 * Loads one brand's car models from the local t_model table and syncs them from the remote
 * GetModelListWithCoverFlow endpoint. The request carries the brand id and the brand's stored
 * lastSynchDate. In the response, rows in the "models" array are upserted by modelId, and ids in
 * "deletedModelId" are deleted. Sync is tracked under the "models" key, so GetData refreshes after
 * MINUTE_TO_SYNC minutes. The UI callbacks stay abstract for the caller.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetModels extends GetData
{
	private T_Brand brand;
	private String sql;
	private String[] sqlArgs;
	
	public GetModels(Context ctx, T_Brand Brand) {
		super("models", true);
		
		this.ctx = ctx;
		this.brand = Brand;
		this.sql = "select * from t_model where UPPER(brandName)=?";
		// Upper-cased and trimmed to match UPPER(brandName), for example "abc " becomes "ABC".
		this.sqlArgs = new String[]{ Brand.brandName.toUpperCase().trim() };
	}
	
	/**
	 * sqlArgs stays null here, so the given query must have no placeholders.
	 */
	public GetModels(Context ctx, String sql, T_Brand Brand) {
		super("models", true);

		this.ctx = ctx;
		this.sql = sql;
		this.brand = Brand;	
	}

	@Override
	public List<?> getDataFromDB() {
		
		List<T_Model> model = new ArrayList<T_Model>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		Cursor c = null;
		try {
						
			dbHelper.openDataBase();

			c = dbHelper.selectRecordsCursor(sql, sqlArgs);
			
			if(c.getCount()>0 && c.moveToFirst()){
				do{
					T_Model _model = new T_Model(c);
					model.add(_model);
					
				}while(c.moveToNext());
			}
			
		} catch (Exception e) {	
			
		}finally{
			if(c!=null) c.close();
			try {
				dbHelper.close();
			} catch (Exception e2) {
		
			}
		}
		
		return model;
	}

	@Override
	public Object getDataFromWebService() {
		JSONObject modelAWOSynchronize = null;
		
		try
		{
			// Single quotes are doubled because the brand name is inlined into SQL text, for
			// example A'B becomes A''B.
			String _lastSyncDate = Utility.getLastUpdateDateFromTable(ctx, "t_model", "lastSynchDate", "where upper(brandName)= '"+brand.brandName.toUpperCase().replace("'", "''")+"'");
			
			JSONObject _request = new JSONObject();			
			_request.put("brandId", brand.brandId);
			// An empty date falls back to a fixed early date, so the full list is requested.
			if(Utility.isEmpty(_lastSyncDate)) _lastSyncDate = "2011-01-01";
			_request.put("lastSynchronizeDate", _lastSyncDate );			
			
			CallJSON js = CallJSON.getInstance();
			
			modelAWOSynchronize = js.getResponseAsObjectAfter_dWcf(
					js.URL+"/GetModelListWithCoverFlow", _request,"modelCollection");
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Stays null if anything above threw, and GetData then skips writeToDB.
		return modelAWOSynchronize;
	}

	@Override
	public void writeToDB(Object WSSource) {
		
		try
		{
			//data t_model
			JSONArray models = ((JSONObject) WSSource).getJSONArray("models");
			JSONArray deletedModelId = ((JSONObject) WSSource).getJSONArray("deletedModelId");
			//end data t_model

			if(models.length()>0)
			{
				// Locks on DBHelper.class so this write does not interleave with other blocks
				// taking the same lock.
				synchronized(DBHelper.class){			
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
					
					try {
						dbHelper.openDataBase();
						
						for(int i=0;i< models.length();i++){						
						
							T_Model _t_model = new T_Model( models.getJSONObject(i) );
							
							//Append brandName and current date
							_t_model.brandName = brand.brandName;
							// Stamped with the device's current date, which the next request reads
							// back as the last sync date.
							_t_model.lastSynchDate = Utility.getCurrentDate();
							
							// check exist
							Cursor c_exist = null;
							try
							{
								// The existence test compares the upper-cased, trimmed id, while
								// the update matches modelId as given.
								c_exist = dbHelper.selectRecordsCursor("select 1 from t_model where UPPER(modelId)=?", new String[]{ _t_model.modelId.toUpperCase().trim() });
								
								if(c_exist.moveToFirst()){
									//update
									dbHelper.updateRecordsInDB("t_model", _t_model.getContentValues(), "modelId=?", new String[]{ _t_model.modelId });
									
								}else{
									//insert 							
									dbHelper.insertRecordsInDB("t_model", null, _t_model.getContentValues());
									
								}
							}finally{
								if(c_exist!=null) c_exist.close();
							}
							
						}
						
					} catch (Exception e) {
						// An exception stops the remaining rows. Rows already written stay.
						e.printStackTrace();		
					}finally{
						try {
							dbHelper.close();
						} catch (Exception e2) {
		
						}
					}
					
				}
			}
			
			// Deletions run whether or not any models came back.
			if(deletedModelId.length()>0)
			{
				synchronized(DBHelper.class){			
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
					
					try
					{
						dbHelper.openDataBase();

						//Delete Model Id
						for (int i = 0; i < deletedModelId.length(); i++)
							dbHelper.deleteRecordInDB("t_model", "modelId= ?", new String[]{ deletedModelId.getString(i) });
						//End Delete Model Id
			
					}catch(Exception e)
					{
						e.printStackTrace();
					}finally{
						try {
							dbHelper.close();
						} catch (Exception e2) {
		
						}
					}
				}
			}
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
