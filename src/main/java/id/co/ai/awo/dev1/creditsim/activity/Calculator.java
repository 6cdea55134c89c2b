/*
 * Shows the user's saved car credit profiles in a swipeable gallery and lets them place profiles
 * side by side in comparison columns, two on a phone and three on a tablet, by tapping or dropping
 * onto a column's car image. Loading goes through TaskCalculator and changes go through
 * TaskCalculatorCompare; doSetCreditProfileList stores a new list and doRefreshLayout then
 * rebuilds the gallery, page dots and columns from it. Each column keeps the gallery index it
 * shows (-1 when empty) plus that profile's id and name, and refreshIcon mirrors those indices
 * into list_selected so the gallery marks profiles in use. A quick-action menu on each column's
 * edit icon edits, hides, duplicates or deletes that column's profile. A disclaimer must be
 * accepted before profiles load.
 */
package id.co.ai.awo.dev1.creditsim.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.adapter.CalculatorAdapter;
import com.cyrotor.android.json.calculator.TaskCalculator;
import com.cyrotor.android.json.calculator.TaskCalculatorCompare;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.ApplicationData;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;
import com.doffman.dragarea.DragArea;
import com.doffman.dragarea.DragEvent;
import com.doffman.dragarea.OnDragListener;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;
import id.co.ai.awo.dev1.creditsim.adapter.ProfileDetailAdapter;
import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import java.util.ArrayList;
import java.util.Locale;

public class Calculator extends AWOBasicActivity implements View.OnClickListener{
	/**
	 * Gates every logCat call; while true each message goes to the info log tagged with the class
	 * name.
	 */
	private final boolean ISDEBUG=true;
	private boolean isTablet=false;
	/**
	 * Set when the disclaimer's OK succeeds, and also by canAddProfile whenever the list has room,
	 * so adding works in this session even if the user chose not to remember the acceptance.
	 */
	private boolean disclaimerOK=false;
	private boolean isFromCalcEdit=false;//True when returning from CalculatorEdit
	/**
	 * Set in onCreate so the first onResume, which follows right after, skips the reload that
	 * onCreate has already started or left to the disclaimer.
	 */
	private boolean isFirstInitiate=false;
	/**
	 * Read from the ISCATALOGUE extra; false when the extra or the whole bundle is missing. It
	 * decides whether Back asks before leaving.
	 */
	private boolean isCatalogue=false;
	private String email="";
	/**
	 * Gallery index currently selected; every setColumn call copies the profile at this index, so
	 * both taps and drops place the selected profile, not the dropped view itself.
	 */
	private int intVehiclePos=0;
	/**
	 * Id of the selected gallery profile, used by the quick action only when no column position is
	 * set; cleared on every layout rebuild.
	 */
	private String record_id="";
	/**
	 * Id and profile name shown in each column; they become the ID and NAME extras for editing and
	 * the target for duplicate and delete.
	 */
	private String record_id_col1="",record_id_col2="",record_id_col3="";
	private String record_name_col1="",record_name_col2="",record_name_col3="";
	/**
	 * Gallery index shown in column 1, or -1 when the column is empty; the same holds for columns
	 * 2 and 3. Deletes shift these down in refreshIcon(int) so they keep pointing at the same
	 * profile.
	 */
	private int intSelectCol1=-1;
	private int intSelectCol2=-1;
	private int intSelectCol3=-1;
	private ImageView btn_add;
	private DragArea dragArea;
	private LoaderImageViewCache img_col1_car;
	private LoaderImageViewCache img_col2_car;
	private LoaderImageViewCache img_col3_car;
	private ImageView img_edit1;
	private ImageView img_edit2;
	private ImageView img_edit3;
	private TextView tv_col1_filter;
	private TextView tv_col2_filter;
	private TextView tv_col3_filter;
	private Gallery galleryVehicle;
	private LinearLayout llCompare;
	private RelativeLayout rlNone;
	private ViewFlipper layout_vehicles_dots;
	private ImageView btn_disclaimer;
	private QuickAction mQuickAction;
	/**
	 * Column whose edit icon opened the quick action (1 to 3); reset to 0 when the menu is
	 * dismissed, which makes the item handler fall back to record_id.
	 */
	private int quickaction_position=1;
	/**
	 * Copy of quickaction_position taken when an item is chosen, so the refresh after the task
	 * still knows the column after the dismiss reset.
	 */
	private int quickaction_task_position=0;
	
	private TaskCalculator _taskCalculator=null;
	/**
	 * Profiles shown by the gallery, replaced wholesale by doSetCreditProfileList; may be null,
	 * which canAddProfile treats as room to add.
	 */
	private ArrayList<Cal_CreditProfile> list_creditprofile=new ArrayList<Cal_CreditProfile>();
	/**
	 * One flag per profile, true when that profile sits in any column; rebuilt as all false on
	 * each layout refresh, then filled by refreshIcon before being handed to the adapter.
	 */
	private ArrayList<Boolean> list_selected=new ArrayList<Boolean>();
	public ApplicationData appData;
	private CalculatorAdapter ca;
	
	/**
	 * Action codes passed to TaskCalculatorCompare and used as doRefreshLayout's type; ID_START
	 * asks for a plain reload, and ID_DELETE_CROSS marks a delete whose position is matched
	 * against every column.
	 */
	private static final int ID_START=0;
    private static final int ID_EDIT = 1;
    private static final int ID_HIDE   = 2;
    private static final int ID_DUPLICATE = 3;
    private static final int ID_DELETE = 4;
    private static final int ID_DELETE_CROSS = 5;
	
	@Override
	public void onBackPressed() {
		// Outside the catalogue flow Back is routed to confirmExit with the app name instead of
		// finishing straight away.
		if(!isCatalogue){
			confirmExit(Constan.getApp().toString());
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_add:
				// Once the disclaimer is accepted, now or on an earlier run, adding needs a
				// connection and room under the limit.
				if(disclaimerOK||Utility.getChecked(this)){
					if(Utility.checkConnection(this)){
						// canAddProfile caps the list at nine profiles: with eight it passes, with
						// nine the error dialog shows.
						if(canAddProfile()){
							goToCalculatorEdit();
						}else{
							showDialogError("Maximum 9 Car Profiles");
						}
					}else{
						Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
					}
				}else if(!Utility.getChecked(this)){
					showDisclaimer();
				}else{
					goToCalculatorEdit();
				}
				break;
			case R.id.btn_disclaimer:
				showDisclaimer();
				break;
			case R.id.img_col1_car:
			case R.id.img_col2_car:
			case R.id.img_col3_car:
				// A tap fills the chosen column with the gallery's current selection, then
				// refreshIcon marks that profile in the gallery.
				int value=v.getId();
				switch(value){
					case R.id.img_col1_car:
						setColumn1();
						break;
					case R.id.img_col2_car:
						setColumn2();
						break;
					default:
						setColumn3();
				}
				refreshIcon();
				break;
			case R.id.img_edit1:
			case R.id.img_edit2:
			case R.id.img_edit3:
				// The edit icons record which column the menu belongs to before the menu opens,
				// because the item handler reads quickaction_position to pick that column's id,
				// name and index.
				value=v.getId();
				switch(value){
					case R.id.img_edit1:
						logCat("Edit car A");
						quickaction_position=1;
						break;
					case R.id.img_edit2:
						logCat("Edit car B");
						quickaction_position=2;
						break;
					default://R.id.img_edit3
						logCat("Edit car C");
						quickaction_position=3;
				}
				mQuickAction.show(v);
				break;
		}
	}

	/**
	 * Opens CalculatorEdit for a new profile; request code 1 is shared with editing, and
	 * onActivityResult handles both, reloading only when the result carries ISCREATE true.
	 */
	private void goToCalculatorEdit(){
		Intent intent = new Intent(this,CalculatorEdit.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("ISEDIT", false);
		intent.putExtras(bundle);
		
		startActivityForResult(intent,1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		isFirstInitiate=true;
		
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			isCatalogue=mBundle.getBoolean("ISCATALOGUE");
		}
		appData=ApplicationData.getInstance(this);
		appData.initDeviceProperties(this);
		isTablet=appData.isTablet();
		
		// The default locale and this context's resource configuration are forced to English.
		final Locale locale=new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		dragArea=(DragArea)findViewById(R.id.drag_area);
		btn_add=(ImageView)findViewById(R.id.btn_add);
		btn_disclaimer=(ImageView)findViewById(R.id.btn_disclaimer);
		img_col1_car=(LoaderImageViewCache)findViewById(R.id.img_col1_car);
		img_col2_car=(LoaderImageViewCache)findViewById(R.id.img_col2_car);
		img_edit1=(ImageView)findViewById(R.id.img_edit1);
		img_edit2=(ImageView)findViewById(R.id.img_edit2);
		tv_col1_filter=(TextView)findViewById(R.id.tv_col1_filter);
		tv_col2_filter=(TextView)findViewById(R.id.tv_col2_filter);
		rlNone=(RelativeLayout)findViewById(R.id.rlNone);
		llCompare=(LinearLayout)findViewById(R.id.llCompare);
		btn_add.setOnClickListener(this);
		btn_disclaimer.setOnClickListener(this);
		img_edit1.setOnClickListener(this);
		img_edit2.setOnClickListener(this);
		// Column 3 views exist only in the tablet layout, so they are looked up and wired only
		// here; every column 3 method checks isTablet before touching them.
		if(isTablet){
			img_col3_car=(LoaderImageViewCache)findViewById(R.id.img_col3_car);
			img_edit3=(ImageView)findViewById(R.id.img_edit3);
			tv_col3_filter=(TextView)findViewById(R.id.tv_col3_filter);
			img_edit3.setOnClickListener(this);
		}
		
        galleryVehicle = (Gallery) findViewById(R.id.galleryVehicle);
        layout_vehicles_dots = (ViewFlipper)findViewById(R.id.layout_vehicles_dots);
        
        galleryVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				logCat("New select position:"+arg2);
				// Each swipe updates the selection the columns copy from, moves the adapter's
				// highlight and flips the page dots to the matching row; record_id is set only
				// when the index lies inside the list.
				intVehiclePos=arg2;
				((CalculatorAdapter)galleryVehicle.getAdapter()).setHightlightPos(arg2);
				((CalculatorAdapter)galleryVehicle.getAdapter()).refreshTouch();
				if(list_creditprofile!=null && list_creditprofile.size()>intVehiclePos){
					record_id=list_creditprofile.get(arg2).id;
				}
				layout_vehicles_dots.setDisplayedChild(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        
        // A drop on a column image fills that column from intVehiclePos, just as a tap does; other
        // drag actions are ignored.
        dragArea.addDragListener(img_col1_car, new OnDragListener() {
			public void onDrag(View view, DragEvent event) {
				if(event.getAction() == DragEvent.ACTION_DROP) { // Notify at bottom of drop
					setColumn1();
					refreshIcon();
				}
			}
		});
        dragArea.addDragListener(img_col2_car, new OnDragListener() {
			public void onDrag(View view, DragEvent event) {
				if(event.getAction() == DragEvent.ACTION_DROP) { // Notify at bottom of drop
					setColumn2();
					refreshIcon();
				}
			}
		});
        if(isTablet){
	        dragArea.addDragListener(img_col3_car, new OnDragListener() {
				public void onDrag(View view, DragEvent event) {
					if(event.getAction() == DragEvent.ACTION_DROP) { // Notify at bottom of drop
						setColumn3();
						refreshIcon();
					}
				}
			});
        }
        setQuickAction();
        // Loading starts here only if the disclaimer was accepted on an earlier run; otherwise the
        // dialog's OK starts it.
        if(!Utility.getChecked(this)){
        	showDisclaimer();
        }else{
			_taskCalculator=new TaskCalculator(this);
			_taskCalculator.execute();
        }
	}
	
	/**
	 * Builds the four-item menu shared by all column edit icons; its handler maps the opening
	 * column to that column's id, name and gallery index, then acts on the chosen item.
	 */
	private void setQuickAction(){
		ActionItem aiEdit = new ActionItem(ID_EDIT, "Edit", getResources().getDrawable(R.drawable.icon));
		ActionItem aiHide = new ActionItem(ID_HIDE, "Hide", getResources().getDrawable(R.drawable.icon));
		ActionItem aiDuplicate = new ActionItem(ID_DUPLICATE, "Duplicate", getResources().getDrawable(R.drawable.icon));
		ActionItem aiDelete = new ActionItem(ID_DELETE, "Delete", getResources().getDrawable(R.drawable.icon));
		
		mQuickAction 	= new QuickAction(this);
		
		mQuickAction.addActionItem(aiEdit, true, false, true);
		mQuickAction.addActionItem(aiHide, false, false, true);
		mQuickAction.addActionItem(aiDuplicate, false, false, true);
		mQuickAction.addActionItem(aiDelete, false, true, false);
		
		//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				ActionItem actionItem = quickAction.getActionItem(pos);
				String paramid="";
				String name="";
				int selected_position=-1;
				quickaction_task_position=quickaction_position;

				switch(quickaction_position){
				case 1:
					paramid=record_id_col1;
					name=record_name_col1;
					selected_position=intSelectCol1;
					break;
				case 2:
					paramid=record_id_col2;
					name=record_name_col2;
					selected_position=intSelectCol2;
					break;
				case 3:
					paramid=record_id_col3;
					name=record_name_col3;
					selected_position=intSelectCol3;
					break;
				// Position 0 means the menu is not tied to a column, so the gallery's selected id
				// is used with an empty name and position -1.
				default:
					paramid=record_id;
				}
				//here we can filter which action item was clicked with pos or actionId parameter
				switch(actionId){
					case ID_EDIT:
						Log.i(getClass().getName(), "ID_EDIT. QuickAction: "+actionItem.getTitle());
						// Editing reuses request code 1 with ISEDIT true plus the column's ID and
						// NAME.
						Intent intent = new Intent(Calculator.this,CalculatorEdit.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("ISEDIT", true);
						bundle.putString("ID",paramid);
						bundle.putString("NAME",name);
						intent.putExtras(bundle);
						startActivityForResult(intent,1);
						break;
					case ID_HIDE:
						Log.i(getClass().getName(), "ID_HIDE. QuickAction: "+actionItem.getTitle());
						// Hiding only empties the column on screen; the profile stays in the list,
						// and refreshIcon drops its mark in the gallery.
						switch(quickaction_position){
						case 1:
							clearColumn1();
							break;
						case 2:
							clearColumn2();
							break;
						case 3:
							clearColumn3();
							break;
						}
						refreshIcon();
						break;
					case ID_DUPLICATE:
						Log.i(getClass().getName(), "ID_DUPLICATE. QuickAction: "+actionItem.getTitle());
						// Duplicating adds a profile, so the same nine-profile cap as adding
						// applies before the task starts.
						if(canAddProfile()){
							new TaskCalculatorCompare(Calculator.this, ID_DUPLICATE, paramid, selected_position).execute();
						}else{
							showDialogError("Maximum 9 Car Profiles");
						}
						break;
					case ID_DELETE:
						Log.i(getClass().getName(), "ID_DELETE. QuickAction: "+actionItem.getTitle());
						new TaskCalculatorCompare(Calculator.this, ID_DELETE, paramid, selected_position).execute();
						break;
				}
			}
		});
		
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
				logCat("QuickAction dismiss");
				quickaction_position=0;
			}
		});
	}
	
	/**
	 * A type of ID_START matches no case in doRefreshLayout's switch, so only the gallery, the
	 * marks and the filled columns' contents are rebuilt.
	 */
	public void doRefreshTask(){
		logCat("doRefreshTask");
		new TaskCalculatorCompare(Calculator.this, ID_START).execute();
	}
	
	public void showDisclaimer() {
		// Builds the disclaimer with its checkbox preset from the stored choice. Cancel is hidden
		// and the dialog is not cancelable, so OK is the only way out, and it works only with a
		// connection: it saves the checkbox, sets disclaimerOK and starts the profile load.
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.calculator_disclaimer, null);
		final CheckBox cbShow = (CheckBox) view.findViewById(R.id.cbShow);
		cbShow.setChecked(Utility.getChecked(this));
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvContent.setText(getResources().getString(R.string.disclaimer));
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.GONE);
		
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utility.checkConnection(v.getContext())){
					Utility.saveChecked(Calculator.this, cbShow.isChecked());
					disclaimerOK=true;
					dialog.dismiss();
					_taskCalculator=new TaskCalculator(Calculator.this);
					_taskCalculator.execute();
				}else{
					Utility.showDialogMsg(v.getContext(), v.getResources().getString(R.string.msg_somethingwrong));
				}
			}
		});
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disclaimerOK=false;
				dialog.dismiss();
			}
		});
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

	}
	
	/**
	 * Returns true for a null list or fewer than nine profiles; for example size 8 gives true and
	 * size 9 gives false. On the size path it also sets disclaimerOK.
	 */
	private boolean canAddProfile(){
		boolean result=false;
		if(list_creditprofile==null){
			result=true;
			logCat("Current no profile");
		}else if(list_creditprofile!=null&&list_creditprofile.size()<9){
			result=true;
			logCat("Current size:"+list_creditprofile.size());
			disclaimerOK=true;
		}
		return result;
	}
	/**
	 * Rebuilds the screen after the list changed: a fresh adapter over the current list with all
	 * flags false, the last profile selected, dots regenerated and record_id cleared. Then type
	 * picks how columns move (duplicate placement, quick-action delete, or delete by position),
	 * refreshIcon shifts indices for deletes, and doEditRefresh reloads each filled column. With
	 * an empty or null list the same column steps run, but the empty panel replaces the comparison
	 * area.
	 */
	public void doRefreshLayout(int type,int position){
		logCat("doRefreshLayout");
		if (list_creditprofile != null && list_creditprofile.size() > 0) {
			llCompare.setVisibility(View.VISIBLE);
			rlNone.setVisibility(View.GONE);
			list_selected.clear();
			for(int i=0;i<list_creditprofile.size();i++){
				list_selected.add(false);
			}
			ca=new CalculatorAdapter(this, R.layout.calculator_car_row, list_creditprofile,list_selected,dragArea);
			galleryVehicle.setAdapter(ca);
			int count=galleryVehicle.getAdapter().getCount();
			// The newest profile, at the end of the list, is selected after every rebuild.
			galleryVehicle.setSelection(count-1);
			updateGalleryVehicleLayout();
			record_id="";
			/**
			 * Purpose: Refresh column
			 */
			switch(type){
			case ID_DUPLICATE:
				doDuplicateRefresh();
				break;
			case ID_DELETE:
				doDeleteRefresh();
				break;
			case ID_DELETE_CROSS:
				doDeleteRefreshByCross(position);
				break;
			}
			// For deletes, position moves every column index above it down by one before the marks
			// are redrawn.
			if(type==ID_DELETE_CROSS||type==ID_DELETE){
				refreshIcon(position);
			}else{
				refreshIcon();
			}
			// Runs after the index shift so each column reloads the profile now at its adjusted
			// index, which also shows edited values.
			doEditRefresh();
		}else{
			/**
			 * Purpose: Refresh column
			 */
			switch(type){
			case ID_DUPLICATE:
				doDuplicateRefresh();
				break;
			case ID_DELETE:
				doDeleteRefresh();
				break;
			case ID_DELETE_CROSS:
				doDeleteRefreshByCross(position);
				break;
			}
			if(type==ID_DELETE_CROSS||type==ID_DELETE){
				refreshIcon(position);
			}else{
				refreshIcon();
			}
			doEditRefresh();
			rlNone.setVisibility(View.VISIBLE);
			llCompare.setVisibility(View.GONE);
		}
	}
	/**
	 * Purpose: Refresh after Edit button is clicked and completing editing event
	 */
	private void doEditRefresh(){
		// Only filled columns (index above -1) are reloaded; empty ones keep their placeholder.
		if(intSelectCol1>-1){
			refreshColumn1();
		}
		
		if(intSelectCol2>-1){
			refreshColumn2();
		}
		
		if(intSelectCol3>-1){
			refreshColumn3();
		}
	}
	
	/**
	 * Purpose: Refresh after Duplicate button is clicked and completing duplicate event
	 * The duplicate (last item) is put into another column than the one the
	 * quick action came from, preferring an empty one on TABLET
	 */
	private void doDuplicateRefresh(){
		// intVehiclePos is set directly to the last index because the setColumn calls below copy
		// from it.
		galleryVehicle.setSelection(ca.getCount()-1);
		intVehiclePos=ca.getCount()-1;
		// A phone has only columns 1 and 2, so the copy goes into the other one; any other
		// quickaction_task_position moves nothing.
		if(!isTablet){
			// Any quickaction_task_position other than 1 or 2 leaves both phone columns unchanged.
			switch(quickaction_task_position){
				case 1:
					setColumn2();
					break;
				case 2:
					setColumn1();
					break;
			}
		//For Tablet
		}else{
			// From column 1 the copy prefers an empty column 2, then an empty column 3, else
			// replaces column 2; for example, with column 2 filled and column 3 empty it lands in
			// column 3. Columns 2 and 3 use the same order, rotated.
			switch(quickaction_task_position){
				case 1:
					//Look: Column2, Column3
					if(intSelectCol2==-1){
						setColumn2();
					}else if(intSelectCol3==-1){
						setColumn3();
					}else{
						setColumn2();
					}
					break;
				case 2:
					//Look: Column3, Column1
					if(intSelectCol3==-1){
						setColumn3();
					}else if(intSelectCol1==-1){
						setColumn1();
					}else{
						setColumn3();
					}
					break;
				case 3:
					//Look: Column1, Column 2
					if(intSelectCol1==-1){
						setColumn1();
					}else if(intSelectCol2==-1){
						setColumn2();
					}else{
						setColumn1();
					}
					break;
			}
		}
	}
	
	/**
	 * Purpose: Refresh after Delete button is clicked and completing deletion event
	 * Success prediction for: mobile and TABLET
	 * Clear column if user clicks from Quickaction
	 */
	private void doDeleteRefresh(){
		// quickaction_task_position keeps the column the menu acted on after it is dismissed.
		switch(quickaction_task_position){
			case 1:
				clearColumn1();
				break;
			case 2:
				clearColumn2();
				break;
			case 3:
				clearColumn3();
				break;
		}
	}
	
	/**
	 * Purpose: Refresh after Delete button is clicked and completing deletion event
	 * Success prediction for: mobile and TABLET
	 * Clear column if have match position with user's click
	 */
	private void doDeleteRefreshByCross(int deletePosition){
		// The deleted index is compared with every column, so each column that showed it is
		// emptied; the later shift in refreshIcon moves the rest.
		if(deletePosition==intSelectCol1){
			clearColumn1();
		}
		if(deletePosition==intSelectCol2){
			clearColumn2();
		}
		if(deletePosition==intSelectCol3){
			clearColumn3();
		}
	}
	
	/**
	 * Only swaps the list reference; the screen changes once doRefreshLayout runs.
	 */
	public void doSetCreditProfileList(ArrayList<Cal_CreditProfile> list_creditprofile){
		this.list_creditprofile=list_creditprofile;
		if(list_creditprofile!=null)
		logCat("list_creditprofile size: "+list_creditprofile.size());
	}
	
	/**
	 * Shows the gallery and one dot row per profile when the adapter has items; otherwise it hides
	 * the gallery and removes all dots.
	 */
	private void updateGalleryVehicleLayout(){
		logCat("updateGalleryVehicleLayout");
		if(galleryVehicle.getAdapter()!=null){
			if(galleryVehicle.getAdapter().getCount()>=1){
				galleryVehicle.setVisibility(View.VISIBLE);
				buildDots(galleryVehicle.getAdapter().getCount());
			}else{
				galleryVehicle.setVisibility(View.GONE);
				buildDots(0);
			}
		}else{
			galleryVehicle.setVisibility(View.GONE);
			buildDots(0);
		}
	}
	
	/**
	 * Empties column 1: clears its id, name and index, shows the filter hint, gives the detail
	 * list a null profile, hides the edit icon and shows the placeholder car.
	 */
	private void clearColumn1(){
		logCat("clearColumn1");
		record_id_col1="";
		record_name_col1="";
		intSelectCol1=-1;
        tv_col1_filter.setVisibility(View.VISIBLE);
        ListView listView=(ListView)findViewById(R.id.list_col1);
		listView.setAdapter(new ProfileDetailAdapter(listView,null));
		img_edit1.setVisibility(View.GONE);
		img_col1_car.setShadow(true);
		img_col1_car.setShadowRadius(4);
		img_col1_car.setImageDrawable("@drawable/cc_undefinedcar_b");
	}
	private void clearColumn2(){
		logCat("clearColumn2");
		record_id_col2="";
		record_name_col2="";
		intSelectCol2=-1;
        tv_col2_filter.setVisibility(View.VISIBLE);
        ListView listView=(ListView)findViewById(R.id.list_col2);
		listView.setAdapter(new ProfileDetailAdapter(listView,null));
		img_edit2.setVisibility(View.GONE);
		img_col2_car.setShadow(true);
		img_col2_car.setShadowRadius(4);
		img_col2_car.setImageDrawable("@drawable/cc_undefinedcar_b");
	}
	/**
	 * Does nothing on a phone, where the column 3 views were never looked up.
	 */
	private void clearColumn3(){
		logCat("clearColumn3 in Tablet");
		if(isTablet){
			record_id_col3="";
			record_name_col3="";
			intSelectCol3=-1;
	        tv_col3_filter.setVisibility(View.VISIBLE);
	        ListView listView=(ListView)findViewById(R.id.list_col3);
			listView.setAdapter(new ProfileDetailAdapter(listView,null));
			img_edit3.setVisibility(View.GONE);
			img_col3_car.setShadow(true);
			img_col3_car.setShadowRadius(4);
			img_col3_car.setImageDrawable("@drawable/cc_undefinedcar_b");
		}
	}
	
	/**
	 * Fills the flipper with maxDot rows, each holding maxDot dots, with the row's own index drawn
	 * dark and larger (12 px against 10 px), so showing row i highlights dot i. For 3 profiles
	 * that is 3 rows of 3 dots, and row 1 has its middle dot dark; maxDot 0 leaves the flipper
	 * empty.
	 */
	private void buildDots(int maxDot) {
        layout_vehicles_dots.removeAllViews();

        for (int j = 0; j < maxDot; j++) {
            //layout position the row
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams llparams =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            llparams.height = 12;
            llparams.gravity = Gravity.CENTER;
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(llparams);

            for (int k = 0; k < maxDot; k++) {
                ImageView dot = new ImageView(this);
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setImageResource((k == j) ? R.drawable.dot_dark_2 : R.drawable.dot_light_1);

                LinearLayout.LayoutParams viewParams =
                    new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                viewParams.width = viewParams.height = 10;
                viewParams.setMargins(10, 0, 10, 0);
                viewParams.gravity = Gravity.CENTER;
                if (k == j) {
                    viewParams.width = viewParams.height = 12;
                }
                dot.setLayoutParams(viewParams);
                ll.addView(dot);
            }
            layout_vehicles_dots.addView(ll);
        }
    }
	
	/**
	 * Puts the profile at intVehiclePos into column 1 only when an adapter exists and the index
	 * lies inside the list; otherwise the column stays as it was. Any exception is printed and
	 * swallowed.
	 */
	private void setColumn1(){
		logCat("setColumn1 position: "+intVehiclePos);
		try{
			if(galleryVehicle.getAdapter()!=null &&list_creditprofile!=null && list_creditprofile.size()>intVehiclePos){
				intSelectCol1=intVehiclePos;
				record_id_col1=list_creditprofile.get(intVehiclePos).id;
				record_name_col1=list_creditprofile.get(intVehiclePos).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intVehiclePos);
		        tv_col1_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col1);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit1.setVisibility(View.VISIBLE);
				img_col1_car.setShadow(true);
				img_col1_car.setShadowRadius(4);
				img_col1_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col1_car.setImageDrawable(ccp.maThumbnailImg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setColumn2(){
		logCat("setColumn2 position: "+intVehiclePos);
		try{
			if(galleryVehicle.getAdapter()!=null &&list_creditprofile!=null && list_creditprofile.size()>intVehiclePos){
				intSelectCol2=intVehiclePos;
				record_id_col2=list_creditprofile.get(intVehiclePos).id;
				record_name_col2=list_creditprofile.get(intVehiclePos).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intVehiclePos);
		        tv_col2_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col2);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit2.setVisibility(View.VISIBLE);
				img_col2_car.setShadow(true);
				img_col2_car.setShadowRadius(4);
				img_col2_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col2_car.setImageDrawable(ccp.maThumbnailImg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setColumn3(){
		logCat("setColumn3 in Tablet position: "+intVehiclePos);
		try{
			// Also requires isTablet, since the column 3 views are null on a phone.
			if(isTablet&&galleryVehicle.getAdapter()!=null &&list_creditprofile!=null && list_creditprofile.size()>intVehiclePos){
				intSelectCol3=intVehiclePos;
				record_id_col3=list_creditprofile.get(intVehiclePos).id;
				record_name_col3=list_creditprofile.get(intVehiclePos).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intVehiclePos);
		        tv_col3_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col3);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit3.setVisibility(View.VISIBLE);
				img_col3_car.setShadow(true);
				img_col3_car.setShadowRadius(4);
				img_col3_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col3_car.setImageDrawable(ccp.maThumbnailImg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-reads column 1 from the list at its stored index after a rebuild, so edits and index
	 * shifts show; unlike setColumn1 it leaves intSelectCol1 as it is and does not check the
	 * adapter.
	 */
	private void refreshColumn1(){
		logCat("refreshColumn1 intSelectCol1:"+intSelectCol1);
		try{
			if(list_creditprofile!=null && list_creditprofile.size()>intSelectCol1){
				record_id_col1=list_creditprofile.get(intSelectCol1).id;
				record_name_col1=list_creditprofile.get(intSelectCol1).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intSelectCol1);
		        tv_col1_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col1);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit1.setVisibility(View.VISIBLE);
				img_col1_car.setShadow(true);
				img_col1_car.setShadowRadius(4);
				img_col1_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col1_car.setImageDrawable(ccp.maThumbnailImg);
			}else{
				logCat("Do not refresh column1");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void refreshColumn2(){
		logCat("refreshColumn2 intSelectCol2:"+intSelectCol2);
		try{
			if(list_creditprofile!=null && list_creditprofile.size()>intSelectCol2){
				record_id_col2=list_creditprofile.get(intSelectCol2).id;
				record_name_col2=list_creditprofile.get(intSelectCol2).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intSelectCol2);
		        tv_col2_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col2);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit2.setVisibility(View.VISIBLE);
				img_col2_car.setShadow(true);
				img_col2_car.setShadowRadius(4);
				img_col2_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col2_car.setImageDrawable(ccp.maThumbnailImg);
			}else{
				logCat("Do not refresh column2");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void refreshColumn3(){
		logCat("refreshColumn3 intSelectCol3:"+intSelectCol3);
		try{
			// Same as the other refresh methods, but it also requires a tablet and an adapter,
			// because column 3 views exist only on tablets.
			if(isTablet&&galleryVehicle.getAdapter()!=null &&list_creditprofile!=null && list_creditprofile.size()>intSelectCol3){
				record_id_col3=list_creditprofile.get(intSelectCol3).id;
				record_name_col3=list_creditprofile.get(intSelectCol3).profileName;
		    	Cal_CreditProfile ccp=list_creditprofile.get(intSelectCol3);
		        tv_col3_filter.setVisibility(View.GONE);
		        ListView listView=(ListView)findViewById(R.id.list_col3);
				listView.setAdapter(new ProfileDetailAdapter(listView,ccp));
				img_edit3.setVisibility(View.VISIBLE);
				img_col3_car.setShadow(true);
				img_col3_car.setShadowRadius(4);
				img_col3_car.setImageDrawableIfNotFound("nophoto.png");
		    	img_col3_car.setImageDrawable(ccp.maThumbnailImg);
			}else{
				logCat("Do not refresh column3");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void refreshIcon(){
		this.refreshIcon(-1);
	}
	/**
	 * When position is at least 0, each column index above it drops by one; then each flag in
	 * list_selected becomes true when its index is in some column, and the flags go to the
	 * adapter. For example, columns at 2 and 5 with position 3 become 2 and 4. Nothing happens
	 * while no adapter exists.
	 */
	private void refreshIcon(int position){
		if(ca!=null&&list_selected!=null){
			logCat("refreshIcon-- position:"+position+" intSelectCol1:"+intSelectCol1+" intSelectCol2:"+intSelectCol2+" intSelectCol3:"+intSelectCol3);
			if(position>-1){
				if(intSelectCol1>position){
					intSelectCol1--;
				}
				if(intSelectCol2>position){
					intSelectCol2--;
				}
				if(intSelectCol3>position){
					intSelectCol3--;
				}
			}
			logCat("refreshIcon change");
			logCat("refreshIcon \nlist_selected.size():"+list_selected.size()+"\nintSelectCol1:"+intSelectCol1+"\nintSelectCol2:"+intSelectCol2+"\nintSelectCol3:"+intSelectCol3+"\nintVehiclePos:"+intVehiclePos+"\nquickaction_position:"+quickaction_position+"\nrecord_id:"+record_id);
			//Refresh reference chart
			for(int i=0;i<list_selected.size();i++){
				if(i==intSelectCol1){
					list_selected.set(i, true);
				}else if(i==intSelectCol2){
					list_selected.set(i, true);
				}else if(i==intSelectCol3){
					list_selected.set(i, true);
				}else{
					list_selected.set(i, false);
				}
			}
			ca.setSelected(list_selected);
			ca.notifyDataSetChanged();
		}else{
			logCat("refreshIcon not change");
		}
	}
	
	private void showPosition(){
		logCat("showPosition. intVehiclePos:"+intVehiclePos+" intSelectCol1:"+intSelectCol1+" intSelectCol2:"+intSelectCol2+" intSelectCol3:"+intSelectCol3);
	}
	private void logCat(String content){
		if(ISDEBUG){
			Log.i(getClass().getName(), new StringBuilder(getClass().getName()).append(". ").append(content).toString());
		}
	}
	
	/**
	 * @param requestCode = 1 if create or edit record
	 * @param resultCode = RESULT_CANCELED or RESULT_OK
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both adding and editing. On RESULT_OK the list reloads only when
		// ISCREATE is true; after a cancel, or after a create, isFromCalcEdit makes the next
		// onResume skip its own reload. An OK without ISCREATE leaves the flag off, so onResume
		// reloads the list instead.
		if(requestCode==1){
			switch(resultCode){
				case Activity.RESULT_OK:
					boolean isCreate=data.getBooleanExtra("ISCREATE", false);
					logCat("RESULT_OK. Is created record? "+isCreate);
					if(isCreate){
						//Do task refresh
						doRefreshTask();
						isFromCalcEdit=true;
					}
					break;
				case Activity.RESULT_CANCELED:
					logCat("RESULT_CANCELED");
					isFromCalcEdit=true;
					break;
				default:
					logCat("RESULT default");
			}
		}else{
			logCat("requestCode is not 1");
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every return to the screen except the first resume after onCreate and the
		// resume right after onActivityResult handled CalculatorEdit; each skip clears its own
		// flag. Without a remembered acceptance the disclaimer is shown instead of loading.
		if(!isFromCalcEdit){
			if(!isFirstInitiate){
				if(!Utility.getChecked(this)){
		        	showDisclaimer();
		        }else{
					_taskCalculator=new TaskCalculator(this);
					_taskCalculator.execute();
		        }
			}else{
				isFirstInitiate=false;
			}
		}else{
			isFromCalcEdit=false;
		}
		super.onResume();
	}
	/**
	 * Public accessor for the gallery index the columns copy from.
	 */
	public int getSelectedVehicle(){
		return intVehiclePos;
	}
}
