/*
 * Loads one model's variants from the local t_model_variants_awo table and syncs them from the
 * remote GetModelSynchronize endpoint. The request sends the model's lastSynchDate and modelName.
 * Each entry in the response's "variants" array is upserted by variantId after being stamped with
 * the model's id, name and main image. Nothing is deleted here. Sync is tracked under the
 * "variants" key.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.database.Cursor;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Variants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetVariantsByModel extends GetData
{
	private T_Model model;
	private String sql;
	private String[] sqlArgs;

	public GetVariantsByModel(Context ctx, T_Model Model) {
		super("variants", true);
		
		this.ctx = ctx;
		this.model = Model;
		this.sql = "select * from t_model_variants_awo where UPPER(modelId)=?";
		// Upper-cased and trimmed to match UPPER(modelId) in the query.
		this.sqlArgs = new String[]{ Model.modelId.toUpperCase().trim() };
	}
	
	/**
	 * sqlArgs stays null here, so the given query must have no placeholders.
	 */
	public GetVariantsByModel(Context ctx, String sql, T_Model Model) {
		super("variants", true);

		this.ctx = ctx;
		this.sql = sql;
		this.model = Model;		
	}

	@Override
	public List<?> getDataFromDB() {

		List<T_Model_Variants> t_model_variants = new ArrayList<T_Model_Variants>();
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		Cursor c = null;
		try {
						
			dbHelper.openDataBase();

			c = dbHelper.selectRecordsCursor(sql, sqlArgs);
			
			if(c.getCount()>0 && c.moveToFirst()){
				do{
					T_Model_Variants _t_model_variants = new T_Model_Variants(c);
					t_model_variants.add(_t_model_variants);
					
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
		
		return t_model_variants;
	}

	@Override
	public Object getDataFromWebService() {
		JSONObject modelsAWOSynchronize = null;
		
		try
		{
			JSONObject _request = new JSONObject();
			
			// A null value leaves this key out of the request, because org.json's put removes a
			// key set to null.
			_request.put("lastSynchronizeDate", model.lastSynchDate);
			_request.put("modelName", model.modelName);
			
			CallJSON js = CallJSON.getInstance();
			modelsAWOSynchronize = js.getResponseAsObjectAfter_dWcf(
					js.URL+"/GetModelSynchronize", _request,"modelsAWOSynchronize");
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return modelsAWOSynchronize;
	}

	@Override
	public void writeToDB(Object WSSource) {
		
		try
		{
			//data variants
			JSONArray variants = ((JSONObject) WSSource).getJSONArray("variants");
			//end data variants

			if(variants.length()>0)
			{
				// Serialized with other writers that lock on DBHelper.class.
				synchronized(DBHelper.class){			
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
					
					try {
						dbHelper.openDataBase();
						
						for(int i=0;i< variants.length();i++){						
						
							T_Model_Variants _t_model_variants = new T_Model_Variants( variants.getJSONObject(i) );
							
							// These three fields always come from the parent model, overriding
							// whatever the response held.
							_t_model_variants.modelId = model.modelId;
							_t_model_variants.name = model.modelName;
							_t_model_variants.mainImageUrl = model.mainImageUrl;
							
							// check exist
							Cursor c_exist = null;
							String _sql = "select 1 from t_model_variants_awo where UPPER(variantId)=?";
							try
							{
								// The existence test compares the upper-cased, trimmed id, while
								// the update matches variantId as given.
								c_exist = dbHelper.selectRecordsCursor(_sql, new String[]{ _t_model_variants.variantId.toUpperCase().trim() });
								
								if(c_exist.moveToFirst()){
									//update
									dbHelper.updateRecordsInDB("t_model_variants_awo", _t_model_variants.getContentValues(), "variantId=?", new String[]{ _t_model_variants.variantId });
									
								}else{
									//insert 							
									dbHelper.insertRecordsInDB("t_model_variants_awo", null, _t_model_variants.getContentValues());
									
								}
								
							}catch(Exception ex){
								
								// A failing row is printed and skipped, and the loop continues
								// with the next variant.
								ex.printStackTrace();
								
							}finally{
								if(c_exist!=null) c_exist.close();
							}
														
							
						}
						
					} catch (Exception e) {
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
