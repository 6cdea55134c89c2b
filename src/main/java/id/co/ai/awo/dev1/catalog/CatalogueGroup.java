/*
 * Hosts the catalogue screens as child activities inside one ActivityGroup, keeping their ids on a
 * stack whose top is the child whose window is shown. setContent picks the first child and push
 * starts it through the LocalActivityManager: a vehicle list for the first stored brand when the
 * app is Auto2000, a brand list otherwise. The back key and any child's finish both go to pop,
 * which destroys the top child and restarts the one below, or asks to exit. The static helpers
 * read models and their action images from the local database, delete brands with their cached
 * images, and fetch model data from the web service.
 */
package id.co.ai.awo.dev1.catalog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Action;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.newcar.BrandsActivity;
import id.co.ai.awo.dev1.catalog.newcar.VehiclesActivity;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

public class CatalogueGroup extends ActivityGroup {

	
	private  String brandId 		= "";
	private  String brandName 		= "";
	private  String imageUrl 		= "";
	private  String isServiceAvailable 		= "";
	private  String isShowInCatalogue 		= "";
	/**
	 * True when Constan.getApp() names Auto2000, ignoring case. It decides which first child is
	 * pushed, and that popping back to a lower child asks to exit instead.
	 */
	private boolean isAuto2000		= false;
	private String isAuto2000String = "";
	private ArrayList<T_Brand> brandList=null;
	
	private Intent intent=null;
	
	@Override
	protected void onResume() {
		// Runs before super.onResume. A resume with no child on the stack repeats the connection
		// check and reloads the first brand from the database.
		if (stack.isEmpty())
			setContent();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.no_internet_connection);
	    // The stack must exist before setContent, since push adds to it; onResume also reads it
	    // and relies on onCreate having run first.
	    if (stack == null)
			stack = new Stack<String>();
	    
	   
	    if (Constan.getApp().equalsIgnoreCase("Auto2000")){
	    	isAuto2000 = true;
	    	isAuto2000String = "true";
	    }
	    else{
	    	isAuto2000 = false;
	    	isAuto2000String = "false";
	    }
	    
	    setContent();
	}
	
	/**
	 * Rebuilds the first child from scratch. Without a connection only a message dialog appears
	 * and the no-connection layout stays in place. With a connection but no stored brand nothing
	 * is pushed, so the stack stays empty and the next onResume tries again.
	 */
	public void setContent(){
	    intent= new Intent();
	    
	    if(Utility.checkConnection(this)){
		    brandList = Utility.getBrandListAWOFromDB(this, isAuto2000);
		    if(brandList != null && brandList.size() > 0){
			    // Only the first brand in the list is passed on; its fields travel as intent
			    // extras to VehiclesActivity.
			    intent.putExtra("brandId", brandList.get(0).brandId);
			    intent.putExtra("brandName", brandList.get(0).brandName);
			    intent.putExtra("imageUrl", brandList.get(0).imageUrl);
			    intent.putExtra("isServiceAvailable", brandList.get(0).isServiceAvailable);
			    intent.putExtra("isShowInCatalogue", brandList.get(0).isShowInCatalogue);
				if(getParent()==null){
					intent.setClass(getApplicationContext(), VehiclesActivity.class);
				}else{
					intent.setClass(getParent(), VehiclesActivity.class);
				}
			    
			    // Both branches register the child under the same id, FirstStackActivity, which
			    // pop does not destroy while it is the only entry.
			    if(isAuto2000)
				    push("FirstStackActivity",intent);
			    else
			    	push("FirstStackActivity",new Intent(this,BrandsActivity.class));
		    }
	
	    }else{
	    	Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
	    }
	    
	}
	

	@Override
	public void finishFromChild(Activity child) {
		Log.e("astra", "finishFromChild");
		pop();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does not reach the default handling, which would finish the
		// group; pop decides between going back and asking to exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getClass().getName(), "back button pressed");
			
			pop();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// to push another activity onto this context
	public void push(String classname, Intent intent) {
		// Starts or brings up the child registered under classname, with CLEAR_TOP added to the
		// intent. If starting throws, the activity under that id is destroyed. The id goes on the
		// stack and the group shows the child's window only when a window came back, so a failed
		// start leaves the stack and screen as they were.
		Window window = null;
		try {
			window = getLocalActivityManager().startActivity(classname,
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} catch (Exception e) {
			e.printStackTrace();
			getLocalActivityManager().destroyActivity(classname, true);
		}

		Log.e("catalogue", "window is " + window);
		if (window != null) {
			stack.push(classname);
			setContentView(window.getDecorView());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 65:
			// Request code 65 returning the action creditsim.build is passed on as an
			// action.alltabs broadcast with the same action in its extra, so receivers outside
			// this group hear of it; other codes are ignored.
			if (data.getAction().equals("creditsim.build")) {
				Intent i = new Intent();
				// broadcast to the tab receiver
				i.setAction("action.alltabs");
				i.putExtra("action", "creditsim.build");
				sendBroadcast(i);
			}
			break;
		default:
			break;

		}
	}

	// to pop this activity back
	public void pop() {
		// With an empty stack there is nothing to go back to, so exiting is offered.
		if (stack.size() < 1) {
			confirmExit(Constan.getApp().toString());
		} else {
			LocalActivityManager manager = getLocalActivityManager();

			if (stack.peek().equalsIgnoreCase("NATIONAL_MAP_CODE")) {

				Intent x = manager.getActivity(stack.peek()).getIntent();
				String ret = x.getStringExtra("return");
				if (ret != null) {
					if (ret.equalsIgnoreCase("nearby")) {
					}
				}

			}
			
			
			// A single entry is the first child; it is kept and exit is offered instead.
			if (stack.size() == 1){
				confirmExit(Constan.getApp().toString());
				return;
			}
			else if (stack.size() > 0) {
				
				// Worked case: stack [FirstStackActivity, X] destroys X and leaves
				// [FirstStackActivity]. Outside Auto2000 it then restarts that child with the
				// intent it was last started with and shows its window again.
				manager.destroyActivity(stack.pop(), true);
				
				
				if(stack.size()>0){
					
					if(Constan.getApp().equalsIgnoreCase("Auto2000")){
						confirmExit(Constan.getApp().toString());
						return;
					}
					else{
						Intent lastIntent = manager.getActivity(stack.peek()).getIntent();
						Window newWindow = manager.startActivity(stack.peek(), lastIntent);

						setContentView(newWindow.getDecorView());
						
					}
				
					
				}
				

			}
			
			

		}
	}
	

	/**
	 * Returns every t_model row whose brand name matches brandName ignoring case; the argument is
	 * upper-cased and trimmed, so " abc " matches a stored "Abc". Any exception, including a null
	 * brandName, is printed and whatever was collected is returned, possibly empty, and the
	 * database is closed in every case. Being static synchronized, it serializes with the other
	 * synchronized helpers of this class.
	 */
	public static synchronized ArrayList<T_Model> getModelListFromDB(
			Context ctx, String brandName) {
		ArrayList<T_Model> t_model = new ArrayList<T_Model>();

		String _sql = "";

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();

			_sql = "select * from t_model where UPPER(brandName)=?";
			Cursor c = null;

			try {
				c = dbHelper.selectRecordsCursor(_sql,
						new String[] { brandName.toUpperCase().trim() });
				if (c.getCount() > 0 && c.moveToFirst()) {
					do {
						t_model.add(new T_Model(c));
					} while (c.moveToNext());
				}
			} finally {
				if (c != null)
					c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.close();
			} catch (Exception ignored) {
			}
		}
		return t_model;
	}

	
	

	/**
	 * Collects the action rows of every model of a brand, in model order. getModelListFromDB opens
	 * and closes the helper itself, so it finishes before this method opens it again; the class
	 * lock is reentrant, so that nested call does not block. One query runs per model, e.g. three
	 * models with 2, 0 and 4 actions give six rows.
	 */
	public static synchronized ArrayList<T_Model_Action> getModelInActionFromDB(
			Context ctx, String brandName) {
		ArrayList<T_Model_Action> t_model_action = new ArrayList<T_Model_Action>();
		
		ArrayList<T_Model> t_model = getModelListFromDB(ctx, 
				brandName);

		String _sql = "";

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();

			for (int i = 0; i < t_model.size(); i++) {
				

				Cursor c = null;

				try {
					_sql = "select * from t_model_action where modelId=?";
					c = dbHelper.selectRecordsCursor(_sql,
							new String[] { String.valueOf(t_model.get(i).modelId) });
					if (c.getCount() > 0 && c.moveToFirst()) {
						do {
							t_model_action.add(new T_Model_Action(c));
						} while (c.moveToNext());
					}
				} finally {
					c.close();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.close();
			} catch (Exception ignored) {
			}
		}
		return t_model_action;
	}
	
	
	/**
	 * Runs the same per-model query over a list the caller supplies. It also holds the DBHelper
	 * class lock for all its database work, so it excludes any other code that synchronizes on
	 * that lock, not only the synchronized helpers here.
	 */
	public static synchronized ArrayList<T_Model_Action> getModelInActionFromDB(
			Context ctx, ArrayList<T_Model> t_model) {
		ArrayList<T_Model_Action> t_model_action = new ArrayList<T_Model_Action>();
		
		String _sql = "";

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		
		synchronized (DBHelper.class) {
		try {
			dbHelper.openDataBase();

			for (int i = 0; i < t_model.size(); i++) {
				

				Cursor c = null;

				try {
					_sql = "select * from t_model_action where modelId=?";
					c = dbHelper.selectRecordsCursor(_sql,
							new String[] { String.valueOf(t_model.get(i).modelId) });
					if (c.getCount() > 0 && c.moveToFirst()) {
						do {
							t_model_action.add(new T_Model_Action(c));
						} while (c.moveToNext());
					}
				} finally {
					c.close();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.close();
			} catch (Exception ignored) {
			}
		}
		}
		return t_model_action;
	}
	

	/**
	 * Deletes all brand rows when filterByBrandId is null; otherwise it deletes only rows whose
	 * brandId equals the first element, ignoring case, and later elements are not used. Rows are
	 * deleted even when no cached image could be removed, and failures are printed, not thrown.
	 */
	public static void clearBrands(Context ctx,String[] filterByBrandId) {
		String _sql="";
		String[] _args=null;
		if(filterByBrandId==null) _sql="select * from t_brand";
		else {
			_sql="select * from t_brand where upper(brandId)=upper(?)";
			_args=new String[]{filterByBrandId[0]};
		}
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();	

			Cursor c=null;
			try {
				c=dbHelper.selectRecordsCursor(_sql,_args);
				// Cached images are deleted before the rows, because the rows hold the URLs that
				// name the cache files. A row whose image cannot be resolved is skipped.
				if(c.getCount() > 0 && c.moveToFirst()){
					do{
						try {
						String _imageUrl=c.getString(c.getColumnIndex("imageUrl"));
						// The cache file is looked up in the app cache directory under a name
						// Utility.getFileName derives from the image URL.
						File cacheFile=new File(ctx.getCacheDir(), Utility.getFileName(new URL(_imageUrl)));
						if(cacheFile.delete()){
							Log.d("catalogue","Deleting cache file:"+cacheFile.getPath());
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}while(c.moveToNext());
				}
				
				if(filterByBrandId==null) dbHelper.deleteRecordInDB("t_brand",null,null);
				else dbHelper.deleteRecordInDB("t_brand","upper(brandId) = upper(?)",new String[]{filterByBrandId[0]});
			}finally{
				if(c!=null)c.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.close();
			} catch (Exception ignored) {}
		}
	}
	
	
	/**
	 * Connect to the server and returns the model list with cover flow in JSON data
	 * @param brandId brand id to be synchronized.
	 * @param lastSynchDate last synch date of the brand.
	 * @return the server response, or null on error.
	 */
	public static JSONObject getModelListWithCoverFlowFromWS(String brandId,String lastSynchDate) {
		JSONObject jsobject = null;

		try {
			JSONObject _jrequest = new JSONObject();
			_jrequest.put("brandId", brandId);
			_jrequest.put("lastSynchDate", lastSynchDate);
			
			CallJSON js = CallJSON.getInstance();
			// The endpoint name is appended to the base URL held by the shared CallJSON instance;
			// the request body carries brandId and lastSynchDate.
			String url = js.URL+"/GetModelListWithCoverFlow";
				
			jsobject = js.getResponseAsObjAfter_dWcf(url, _jrequest);
			

		} catch (Exception e) {
			e.printStackTrace();
		} 
		return jsobject;

	}	
	
	
	/**
	 * Connect to the server and returns the model in action image list in JSON data
	 * @param modelId model id to be synchronized.
	 * @param lastSynchDate last synch date of the model.
	 * @return the server response, or null on error.
	 */
	public static JSONObject getModelInActionImageFromWS(String modelId,String lastSynchDate) {
		JSONObject jsobject = null;
		try {
			JSONObject _jrequest = new JSONObject();
			_jrequest.put("modelId",modelId);
			_jrequest.put("lastSynchDate", lastSynchDate);
			CallJSON js = CallJSON.getInstance();
			String url = js.URL+"/GetModelInActionImage";
			jsobject = js.getResponseAsObjectAfter_d(url, _jrequest);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return jsobject;
	}	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu calls are passed on to the child that is currently shown, when there is one.
		Activity current = getLocalActivityManager().getCurrentActivity();
		return current != null ? current.onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		return current != null ? current.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		return current != null ? current.onPrepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * show the alert dialog
	 */
	public void confirmExit(String appName) {
		// The message depends on whether appName is Auto2000, ignoring case. "No" has no listener
		// and only dismisses the dialog; "Yes" reads the logged flag, user email and push device,
		// then finishes the group.
		AlertDialog d = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(
				getResources().getString(
						android.R.string.dialog_alert_title)).setMessage(
				appName.equalsIgnoreCase("Auto2000") ? R.string.confirm_exit_auto2000
						: R.string.confirm_exit_awo).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						AstraApplication.getLoggedFlag(CatalogueGroup.this);
						Utility.getUserEmail(CatalogueGroup.this);
						Utility.getPushDevice(CatalogueGroup.this);
					
						finish();

					}
				}).setNegativeButton("No", null).create();
		d.show();

	}
	
	
	/**
	 * Ids of the started children in push order; the top is the child whose window fills the
	 * group. It stays null until onCreate creates it.
	 */
	private  Stack<String> stack;
}
