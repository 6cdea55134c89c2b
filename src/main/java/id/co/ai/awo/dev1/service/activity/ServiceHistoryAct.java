/*
 * Shows a vehicle's service history as a paged, expandable list in a dialog-styled screen. The
 * vehicle, member, brand and variant arrive as intent extras. A background task posts them, with
 * the current page index and a cached login token, to a service history endpoint. Back on the UI
 * thread it parses the header records, stores the returned token and passes the headers to a
 * detail loader. That loader fetches each record's operation and material lines, adds
 * header/detail pairs to the adapter and updates the paging controls. The task field doubles as a
 * busy flag: the paging handlers start a load only while it is null.
 */
package id.co.ai.awo.dev1.service.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.SHExpandableListAdapter;
import id.co.ai.awo.dev1.service.bean.ServiceHistory;
import id.co.ai.awo.dev1.service.bean.ServiceHistoryDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHistoryAct extends AWOBasicActivity {
	
	// parent
	RelativeLayout rl_service_hist_data = null;
	LinearLayout llNavigate = null;
	
	// child parent
	TextView TextViewServiceHistory = null;
	Button btnRefreshServiceHist = null;
	Button btnPrev = null;
	Button btnNext = null;
	
	
	ExpandableListView elv_service_hist_data = null;
	
	TextView labelRows = null;
	
	private SHExpandableListAdapter shAdapter ;

	private String selected_awo_member_id;
	private String selected_vin;
	private String selected_brand;
	private String selected_variant;
	private String selected_keyword;
	
	//paging :
	private int pageIndex = 0;
	/**
	 * One-based page number shown to the user, always pageIndex + 1 after a load; pageIndex itself
	 * is the zero-based value sent to the server.
	 */
	private int pageNum = 1;
	/**
	 * Page count taken from the server's totalPage field; it stays at its previous value when that
	 * field cannot be read.
	 */
	private int pageTotal = 0;
		
	/**
	 * Non-null while a load is in flight and set back to null in onPostExecute or onCancelled, so
	 * onNext and onPrev can tell whether a request is still running.
	 */
	private TaskGetServiceHist _taskGetServiceHist = null;
	
	private Typeface fontPlate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_history_dialog);
		
		getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);
		getWindow().getAttributes().windowAnimations = R.style.ServiceHistoryDialogAnimation;
		
		fontPlate = Typeface.createFromAsset(getAssets(), "fonts/licenseplate.ttf");
		
		elv_service_hist_data = (ExpandableListView) ServiceHistoryAct.this.findViewById(R.id.elv_service_hist_data);
		
		rl_service_hist_data = (RelativeLayout) findViewById(R.id.rl_service_hist_data);
		/* service history parents */
		TextViewServiceHistory = (TextView) findViewById(R.id.TextViewServiceHistory);
		labelRows = (TextView) findViewById(R.id.labelRows);
		btnRefreshServiceHist = (Button) findViewById(R.id.btnRefreshServiceHist);
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);
		llNavigate = (LinearLayout) findViewById(R.id.llNavigate);
		
		Intent sender = getIntent();
		selected_awo_member_id = sender.getStringExtra("awo_member_id");
		selected_vin = sender.getStringExtra("vin");
		selected_brand = sender.getStringExtra("brand");
		selected_variant = sender.getStringExtra("variant");
		selected_keyword = sender.getStringExtra("keyword");
		
		this.setTitle(sender.getStringExtra("title"));
	
		TextView tvTitle = (TextView) getWindow().findViewById(R.id.tvTitle);
		tvTitle.setTypeface(fontPlate, Typeface.NORMAL);
		tvTitle.setText(this.getTitle());
		
		TextView labelInfo = (TextView) findViewById(R.id.labelInfo);
		labelInfo.setText(selected_variant);
		
		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});		
		btnRefreshServiceHist = (Button) findViewById(R.id.btnRefreshServiceHist);
		// This handler does not check the busy flag because onPreExecute hides the button for the
		// whole load and onPostExecute shows it again.
		btnRefreshServiceHist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				_taskGetServiceHist = new TaskGetServiceHist();
				_taskGetServiceHist.execute();
			}
		});
		
		// The first load starts before shAdapter is created below; this works because
		// onPostExecute runs on the UI thread only after onCreate has returned, by which time the
		// adapter is assigned.
		_taskGetServiceHist = new TaskGetServiceHist();
		_taskGetServiceHist.execute();
		
		elv_service_hist_data = (ExpandableListView) ServiceHistoryAct.this.findViewById(R.id.elv_service_hist_data);
		shAdapter = new SHExpandableListAdapter(ServiceHistoryAct.this, new ArrayList<ServiceHistory>(), new ArrayList<ArrayList<ServiceHistoryDetail>>());
		elv_service_hist_data.setAdapter(shAdapter);
		
	}
	/**
	 * Issues one ViewDetailService call per header, sending its pkbId and brand, and adds each
	 * header with its detail to the adapter. The same request object is reused and its two keys
	 * are overwritten on each pass. An exception ends the loop, but pairs already added stay in
	 * the list.
	 */
	private void getServiceHistoryDetail(ArrayList<ServiceHistory> _listServiceHistory) {
		JSONObject  j = new JSONObject();
		ArrayList<ServiceHistoryDetail> _listServiceHistoryDetail = new ArrayList<ServiceHistoryDetail>();
		try
		{	
			for(int i=0; i< _listServiceHistory.size(); i++){
				j.put("pkbId", _listServiceHistory.get(i).getPkbId());
				j.put("brand", _listServiceHistory.get(i).getBrand());
				CallJSON ws = new CallJSON();
				
				JSONObject jsonReturnRes = ws.getResponseAsObjectAfter_d(ws.getURL()+"/ViewDetailService", j);
				
				ServiceHistoryDetail _shd2 = new ServiceHistoryDetail(); 
				_shd2.setPkbId(jsonReturnRes.getString("pkbId"));
				
				_shd2.setTotalAmount(jsonReturnRes.getString("totalAmount"));
				
				JSONArray jaDetailServiceOperation = jsonReturnRes.optJSONArray("detailServiceOperation");
				JSONArray jaDetailServiceMaterial = jsonReturnRes.optJSONArray("detailServiceMaterial");
				// A missing operation or material array becomes an empty one, so its description
				// and amount arrays have length zero instead of failing.
				if (jaDetailServiceOperation == null) jaDetailServiceOperation = new JSONArray();
				if (jaDetailServiceMaterial == null) jaDetailServiceMaterial = new JSONArray();
				
				// Descriptions and amounts are parallel arrays: index x in opDesc belongs with
				// index x in opAmt, and the same holds for the material arrays.
				String[] opDesc = new String[jaDetailServiceOperation.length()];
				String[] opAmt = new String[jaDetailServiceOperation.length()];
				for(int x=0; x<jaDetailServiceOperation.length(); x++){
					opDesc[x] = jaDetailServiceOperation.getJSONObject(x).getString("operationDesc").toString(); 
					opAmt[x] =jaDetailServiceOperation.getJSONObject(x).getString("operationAmount").toString();
				}
				_shd2.setOperationDesc(opDesc);
				_shd2.setOperationAmount(opAmt);
				
				String[] matDesc = new String[jaDetailServiceMaterial.length()];
				String[] matAmt = new String[jaDetailServiceMaterial.length()];

				for(int y=0; y<jaDetailServiceMaterial.length(); y++){
					matDesc[y] = jaDetailServiceMaterial.getJSONObject(y).getString("materialDesc").toString(); 
					matAmt[y] =jaDetailServiceMaterial.getJSONObject(y).getString("materialAmount").toString();
				}
				_shd2.setMaterialDesc(matDesc);
				_shd2.setMaterialAmount(matAmt);
				
				// Adding at index i keeps the detail list aligned with the header list, since both
				// grow by one entry per pass.
				_listServiceHistoryDetail.add(i,_shd2);
				shAdapter.addItem(_listServiceHistory.get(i), _listServiceHistoryDetail.get(i));
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// After the loop the paging controls are refreshed even when the list is empty, for
		// example after a failed or non-success response.
		elv_service_hist_data.setAdapter(shAdapter);
		elv_service_hist_data.setGroupIndicator(null);
		
		//paging:
        pageNum = pageIndex+1;        
        // Example: pageIndex 0 with pageTotal 3 gives pageNum 1, so Prev is hidden and Next is
        // shown; at pageIndex 2, pageNum is 3 and Next is hidden.
        btnNext.setVisibility((pageNum >= pageTotal)  ? View.INVISIBLE : View.VISIBLE);
        btnPrev.setVisibility((pageNum == 1) ? View.INVISIBLE : View.VISIBLE);
        labelRows.setVisibility(View.VISIBLE);
        labelRows.setText("- "+String.valueOf(pageNum)+ " -");      
	}
	/**
	 * The adapter is cleared before the index changes, so the next page replaces the current rows
	 * instead of being appended to them. There is no upper clamp here; the Next button is hidden
	 * once pageNum reaches pageTotal.
	 */
	public void onNext(View v){
        if(_taskGetServiceHist==null)
        {
        	shAdapter.clearAdapter();
        	pageIndex++;
        	_taskGetServiceHist = new TaskGetServiceHist();
			_taskGetServiceHist.execute();
        }
        
    }
    
    public void onPrev(View v){
        if(_taskGetServiceHist==null)
        {
        	shAdapter.clearAdapter();
        	pageIndex--;
        	// Clamps the index at zero, so pressing Prev on the first page reloads page 1.
        	if (pageIndex < 0) pageIndex = 0;
        	_taskGetServiceHist = new TaskGetServiceHist();
			_taskGetServiceHist.execute();
        }
        
    }
	/**
	 * Fetches one page of service history headers. onPreExecute and onPostExecute run on the UI
	 * thread and update the view and paging state; doInBackground only builds and sends the
	 * request.
	 */
	public class TaskGetServiceHist extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the busy flag here lets paging start again after a cancelled load.
			_taskGetServiceHist = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the refresh button, the list and the paging controls, and shows the status
			// panel with a wait message until the result arrives.
			btnRefreshServiceHist.setVisibility(View.GONE);
			rl_service_hist_data.setVisibility(View.VISIBLE);
			elv_service_hist_data.setVisibility(View.GONE);
			TextViewServiceHistory.setText("please wait...");
			btnNext.setVisibility(View.INVISIBLE);
	        btnPrev.setVisibility(View.INVISIBLE);
	        labelRows.setVisibility(View.INVISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject  j = new JSONObject();
			JSONObject responseobj = null;
			try
			{	
				j.put("vin", selected_vin);
				j.put("awoMemberId", selected_awo_member_id);
				// The brand extra is sent under the key brandId, while pageIndex is sent
				// zero-based.
				j.put("brandId", selected_brand);
				j.put("pageIndex", pageIndex);
				j.put("tokenLogin", Utility.getTokenLoginToCache(ServiceHistoryAct.this));
			
				CallJSON ws = new CallJSON();
				responseobj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/ViewServiceHistoryAuthToken", j);
									
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure while building or sending the request yields null, which
				// onPostExecute reports with the generic error string.
				responseobj = null;
			}
			
			return responseobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			super.onPostExecute(result);
			ArrayList<ServiceHistory> _listServiceHistory = new ArrayList<ServiceHistory>();
			
			// The busy flag is cleared first, so paging is allowed again whatever the outcome
			// below.
			_taskGetServiceHist = null;
			btnRefreshServiceHist.setVisibility(View.VISIBLE);
			if(result==null) {
				TextViewServiceHistory.setText(getResources().getString(R.string.msg_somethingwrong));
			}else{
				String msg = "";
				try {
					  // The value of errorMessage is discarded, but if that key is missing
					  // getString throws, so message and totalPage are not read. msg then stays
					  // empty, the response counts as non-success, and the status text is set to
					  // the empty string.
					  result.getString("errorMessage");
					  msg = result.getString("message");
					  pageTotal = Integer.parseInt(result.getString("totalPage"));
					  
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The comparison ignores case, so "Success" and "SUCCESS" are accepted as well.
				if("success".equalsIgnoreCase(msg)) {
				
					try {
						String tokenLogin = result.getString("tokenLogin");
						// The token returned with a successful page replaces the cached one; the
						// next request sends it back.
						Utility.setTokenLoginToCache(ServiceHistoryAct.this, tokenLogin);	
						JSONArray jaHeaderServiceHist = result.getJSONArray("service");
						_listServiceHistory = new ArrayList<ServiceHistory>();
						
						// Each entry in the service array becomes one group header. A missing
						// field throws and stops parsing, keeping only the headers built so far.
						for(int i=0;i<jaHeaderServiceHist.length();i++){
							ServiceHistory _sh = new ServiceHistory();
							_sh.setPkbId(jaHeaderServiceHist.getJSONObject(i).getString("pkbId").toString());
							_sh.setBrand(jaHeaderServiceHist.getJSONObject(i).getString("brand").toString());
							_sh.setServiceNo(jaHeaderServiceHist.getJSONObject(i).getString("serviceNo").toString());
							_sh.setServiceDate(jaHeaderServiceHist.getJSONObject(i).getString("serviceDate").toString());
							_sh.setBranchName(jaHeaderServiceHist.getJSONObject(i).getString("branchName").toString());
							_sh.setKilometer(jaHeaderServiceHist.getJSONObject(i).getString("kilometer").toString());
							_sh.setNotes(jaHeaderServiceHist.getJSONObject(i).getString("notes").toString());
							_sh.setServiceAdvisorName(jaHeaderServiceHist.getJSONObject(i).getString("serviceAdvisorName").toString());
							_sh.setServiceStatus(jaHeaderServiceHist.getJSONObject(i).getString("serviceStatus").toString());
							_sh.setColorSign(jaHeaderServiceHist.getJSONObject(i).getString("colorSign").toString());
							_sh.setLastUpdateStatusInfo(jaHeaderServiceHist.getJSONObject(i).getString("lastUpdateStatusInfo").toString());
							_sh.setServiceDeliveryTime(jaHeaderServiceHist.getJSONObject(i).getString("serviceDeliveryTime").toString());
							_listServiceHistory.add(_sh);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					rl_service_hist_data.setVisibility(View.GONE);
					elv_service_hist_data.setVisibility(View.VISIBLE);
				} else {
					TextViewServiceHistory.setText(msg);
					rl_service_hist_data.setVisibility(View.VISIBLE);
					elv_service_hist_data.setVisibility(View.GONE);
				}
				
				// Called on both the success and failure paths; on failure the list is empty, so
				// only the paging controls and page label are updated.
				getServiceHistoryDetail(_listServiceHistory);
			}
			
		}
	}
	

}
