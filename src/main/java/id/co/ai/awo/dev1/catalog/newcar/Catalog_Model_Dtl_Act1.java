/*
 * Shows the detail screen for one car model: a color gallery that drives the main picture, a
 * variant gallery with spec text and price tag, accessory grids, spec and price dialogs, a
 * call-back request form and a 360 viewer launch. onCreate reads the model and brand from the
 * intent extras and starts TaskDownloadModel, whose onPostExecute calls setLayout to fill the
 * galleries from the static dataModelHandler. Each AsyncTask field doubles as a single-flight
 * guard: the start methods create a task only while the field is null, and the task nulls it when
 * it ends, so isDownloadComplete can gate refresh. Selections, page indexes and data handlers are
 * static, so they are shared by every instance and outlive the activity until resetValues or
 * reload clears them.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.json.catalog.detail.Accessories;
import com.cyrotor.android.json.catalog.detail.CarVariantAWO;
import com.cyrotor.android.json.catalog.detail.ColorImage;
import com.cyrotor.android.json.catalog.detail.Get360Handler;
import com.cyrotor.android.json.catalog.detail.GetAccessoriesHandler;
import com.cyrotor.android.json.catalog.detail.GetModelDetailAWOHandler;
import com.cyrotor.android.json.catalog.detail.GetVariantDetailsHandler;
import com.cyrotor.android.json.catalog.detail.M_SpecDtl;
import com.cyrotor.android.json.catalog.detail.Model360;
import com.cyrotor.android.json.catalog.detail.VarPrice;
import com.cyrotor.android.json.catalog.detail.VarSpec;
import com.cyrotor.android.lib.APicture;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.RupiahWatcher;
import com.cyrotor.android.lib.SafeViewFlipper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;
import com.zenvevex.android.json.catalog.Model;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.PictureDialog;
import id.co.ai.awo.dev1.catalog.See360;
import id.co.ai.awo.dev1.catalog.adapter.M_SpecExpandableListAdapter;
import id.co.ai.awo.dev1.catalog.user.User;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class Catalog_Model_Dtl_Act1 extends AWOBasicActivity{

  /**
   * Variant whose details, prices and credit data are used; set by a variant gallery click or by
   * the first setLayout pass, and nulled by resetValues and reload. viewDetail, viewPrices and
   * onCreditCal refuse to act while it is null.
   */
  private static CarVariantAWO selectedCarVariant ;
  /**
   * Read by setDefaultHeader to append the color name to the header; set by a color click or the
   * first setLayout pass.
   */
  private static ColorImage selectedColor ;
  /**
   * True until the first layout pass seeds the selections; also decides whether setHeader installs
   * its push-up animations. Because it is static, a value left false by an earlier screen skips
   * the seeding unless resetValues ran.
   */
  public static boolean firstTime = true ;
  /**
   * Child indexes last shown in the main flipper and the accessories flipper; the move methods
   * compare against them to skip redundant flips.
   */
  private static int lastPageV_A = 0, lastPageAcc= 0;
  /**
   * Holds colorImageList and variantsList after TaskDownloadModel fills it; static, so a later
   * screen sees the previous model's lists until reload or a new download replaces them.
   */
  public static GetModelDetailAWOHandler dataModelHandler = new GetModelDetailAWOHandler();

  
  /**
   * Gallery positions restored by setSelection in setLayout, so reopening the screen returns to
   * the same variant and color.
   */
  private static int LAST_SPEC_POSITION = 0 ;
  private static int LAST_COLOR_POSITION = 0 ;
  
  /**
   * Receives the spec and price lists for selectedCarVariant; read by the dialogs built in
   * TaskDownloadVariants.onPostExecute.
   */
  public static GetVariantDetailsHandler dataVariantDetailsHandler  = new GetVariantDetailsHandler();
  public static GetAccessoriesHandler dataAccessoriesHandler = new GetAccessoriesHandler();
  /**
   * Holds the 360 frame list that get360 walks and caches.
   */
  public static Get360Handler data360Handler = new Get360Handler();
  private LoaderImageViewCache mainImage;
  private TextView labelProgress360;
  private RelativeLayout layout360;
  private ViewFlipper layout_dots,  layoutHeader, layoutAcc, layoutTwo;
  private Gallery galleryColor, galleryCarVariant;
  private TextView specText;
  private GridView gridViewExt, gridViewInt;
  
  /**
   * Child indexes of the layout_two flipper: vehicles first, accessories second.
   */
  private final int PAGE_VEHICLES = 0 , PAGE_ACCESSORIES = 1  ;
  /**
   * Child indexes of the layout_acc flipper.
   */
  private final int PAGE_ACC_EXT = 0 , PAGE_ACC_INT = 1  ;
  
  public String imageUrl, modelId, modelName, brandId,brandName;
  
  ProgressDialog progressDialog ;
  
  /**
   * Each task field is non-null only while its task runs; see the overview for how this guards
   * against duplicate starts.
   */
  private TaskDownloadModel _taskDownloadModel = null ;
  private TaskDownloadVariants _taskDownloadVariants = null; 
  private TaskDownloadAccessories _taskDownloadAcc = null ;
  private TaskDownload360 _taskDownload360 = null ;
  private TaskLucy _taskLucy = null;
  
  User user = new User();
  /**
   * Counts reloads triggered by an empty variant list, so setLayout reloads at most once per
   * activity instance.
   */
  private int refreshCountVariant=0 ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.catalog_model_dtl);
    boolean isauto2k = Catalog_Model_Dtl_Act1.isauto2k;

    // Assumes the launching intent carries extras; all five strings are kept as fields used by the
    // downloads, headers and credit hand-off.
    imageUrl = getIntent().getExtras().getString("imageUrl");
    modelId = getIntent().getExtras().getString("modelId");
    modelName = getIntent().getExtras().getString("modelName");
    brandId = getIntent().getExtras().getString("brandId");
    brandName = getIntent().getExtras().getString("brandName");
    mainImage = (LoaderImageViewCache) findViewById(R.id.MainImage01);
    layout_dots = (ViewFlipper) findViewById(R.id.layout_dots);
    // Shows the model name (plus any remembered color) before TaskDownloadModel.onPreExecute
    // replaces it with the loading text.
    setDefaultHeader();
    startDownloadModel();
    // Fills user from the local database so viewLucy can prefill its form.
    loadUserProfile();
    // Applies orientation- and size-dependent sizes to the flipper and main image.
    reCheckLayout();
    
  }
  
  /**
   * Produces "model - color" once a color is chosen, otherwise just the model name.
   */
  private void setDefaultHeader(){
    if(selectedColor!=null){
      setHeader(modelName + " - " + selectedColor.colorImageName);
    }else{
      setHeader(modelName) ;
    }
  }
  
  /**
   * Starts the model download unless one is already running; the task nulls the field itself when
   * it finishes or is cancelled.
   */
  private void startDownloadModel(){
    if(_taskDownloadModel==null){
      _taskDownloadModel = new TaskDownloadModel();
      _taskDownloadModel.execute();
    }
  }
  
  /**
   * Requires a running task; onDestroy checks the field before calling this.
   */
  private void cancelDownloadModel(){
    _taskDownloadModel.cancel(true);
    _taskDownloadModel = null ;
  }
  
  private void cancelDownload360(){
    _taskDownload360.cancel(true);
    _taskDownload360 = null ;
  }
  
  /**
   * The flag ("details" or "prices") passes through doInBackground unchanged so onPostExecute
   * knows which dialog to build.
   */
  private void startDownloadVariants(String flag){
    if(_taskDownloadVariants==null){
      _taskDownloadVariants = new TaskDownloadVariants();
      _taskDownloadVariants.execute(flag);
    }
  }
  
  /**
   * Same single-flight pattern as startDownloadModel, guarded by _taskDownloadAcc.
   */
  private void startDownloadAccessories(){
    if(_taskDownloadAcc==null){
      _taskDownloadAcc = new TaskDownloadAccessories();
      _taskDownloadAcc.execute();
    }
  }
  
  private void startDownload360(){
    if(_taskDownload360==null){
      _taskDownload360 = new TaskDownload360();
      _taskDownload360.execute();
    }
  }
  
  /**
   * Restores the shared static state to its defaults so the next detail screen starts on the
   * vehicles page with the first color and variant, and re-seeds its selections.
   */
  private void resetValues(){
    lastPageV_A = -1 ;
    lastPageAcc = -1 ;
    
    firstTime = true ;
    lastPageV_A = PAGE_VEHICLES ;
    lastPageAcc= PAGE_ACC_EXT;
    LAST_SPEC_POSITION = 0 ;
    LAST_COLOR_POSITION = 0 ;
    selectedColor = null ;
    selectedCarVariant = null ;
  }
  
  /**
   * Routing back through resetValues keeps the static selections from leaking into the next
   * model's screen.
   */
  @Override
  public void onBackPressed() {
    resetValues();
    finish();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key and sends it through onBackPressed so resetValues runs before finish.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      return true ;
    }
    return super.onKeyDown(keyCode, event) ;
  }
  
  /**
   * Layout click handler that leaves the screen the same way as the back key.
   */
  public void onBackToCoverFlow(View v) {
    resetValues();
    finish();
  }

  /**
   * Asks for confirmation, then dials the number stored in the phone_callus string resource via
   * Utility.callPhone.
   */
  public void viewCallUs(View v) {
    AlertDialog d = new AlertDialog.Builder(this)
    .setIcon(android.R.drawable.ic_dialog_alert)
    .setTitle(getResources().getString(android.R.string.dialog_alert_title))
    .setMessage("Calling DriveHub ?")
    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        Utility.callPhone(Catalog_Model_Dtl_Act1.this, getResources().getString(
            R.string.phone_callus));
      }
    })
    .setNegativeButton("Cancel", null)
    .create();
    d.show();
  }

  /**
   * Opens the call-back request form only while no TaskLucy is running; otherwise the else branch
   * tells the user to wait for the server.
   */
  public void viewLucy(View v) {
    if(_taskLucy==null){
   
    String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());     
    String isLogged =  AstraApplication.getIsLogged(getApplicationContext()); 
    if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {
      if (!"N".equalsIgnoreCase(isLogged)) {
        if("".equalsIgnoreCase(isLogged)){
        }
      }
    }
   
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    dialog.setContentView(R.layout.cat_lucy);
    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.lucywhite32);
   dialog.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1 );
   final EditText email= (EditText)dialog.findViewById(R.id.email);
   final EditText phone= (EditText)dialog.findViewById(R.id.phone);
   final EditText name= (EditText)dialog.findViewById(R.id.name);
   email.setText(user.getEmail());
   phone.setText(user.getPhone1());
   // Joins first and last name; trim drops the separating space when one part is empty, e.g. ""
   // and "Tan" give "Tan".
   String _fl = "" + user.getFirstName() + " " + user.getLastName(); 
   name.setText(_fl.trim());
   // Starts empty; the brand listener below fills it with the models of the selected brand.
   final ArrayAdapter<Model> _dummyModelAdapter = new ArrayAdapter<Model>(this,android.R.layout.simple_spinner_item) ;
   _dummyModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) ;
   final Spinner _spinModel = (Spinner) dialog.findViewById(R.id.SpinnerModel);
   _spinModel.setAdapter(_dummyModelAdapter);
   // The brand choices come from the list held by BrandsActivity.coverBrandAdapter.
   ArrayAdapter<T_Brand> brandAdapter = new ArrayAdapter<T_Brand>(this,android.R.layout.simple_spinner_item,  BrandsActivity.coverBrandAdapter.list) ;
   brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) ;
   final Spinner _spinBrand = (Spinner) dialog.findViewById(R.id.SpinnerBrand);
   _spinBrand.setAdapter(brandAdapter);
   // On each brand pick the model adapter is cleared and refilled from the local database by brand
   // name, then the model matching this screen's modelId is selected; pos_model stays -1 when the
   // brand has no such model.
   _spinBrand.setOnItemSelectedListener(new OnItemSelectedListener(){

     @Override
     public void onItemSelected(AdapterView<?> parent, View view,
         int position, long id) {
       T_Brand _selectedBrand = (T_Brand) ((Adapter)parent.getAdapter()).getItem(position);
       d("_spinBrand.position:" + position + ",id:" + id) ;
       Vector<Model> _list = GetModelListHandler.getModelListFromDB(Catalog_Model_Dtl_Act1.this, _selectedBrand.brandName);
       d("_list.size:" + _list.size()) ;
       _dummyModelAdapter.clear();
       int i = 0 ;
       for(;i<_list.size();i++){
         _dummyModelAdapter.add(_list.get(i)); 
       }
       int pos_model = -1;
       for(i=0; i<_dummyModelAdapter.getCount(); i++) {
         Model spinModel = (Model) _spinModel.getItemAtPosition(i);
         if(spinModel.modelId.equals(modelId)){
           pos_model = i;
           break;
         }
       }
       _spinModel.setSelection(pos_model);
     }

     @Override
     public void onNothingSelected(AdapterView<?> parent) {
       
     }
     
   });

   // Finds the brand whose brandId matches this screen; selecting it makes the listener above fill
   // the model spinner and preselect the current model.
   int pos = -1;
   for(int i=0; i<_spinBrand.getCount(); i++) {
     T_Brand spinBrand = (T_Brand) _spinBrand.getItemAtPosition(i);
     if(spinBrand.brandId.equals(brandId)){
       pos = i;
       break;
     }
   }
   
   _spinBrand.setSelection(pos);
   
   Button done = (Button) dialog.findViewById(R.id.done);
   // Submits only when e-mail, name and phone are all non-blank after trimming, the e-mail passes
   // Utility.isValidEmail and a model is selected; the form stays open on any failed check.
   done.setOnClickListener(new View.OnClickListener() {
    
    @Override
    public void onClick(View view) {
      Animation shake = AnimationUtils.loadAnimation(Catalog_Model_Dtl_Act1.this, R.anim.shake);
      if( email.getText().toString().trim().length()>=1 && name.getText().toString().trim().length() >= 1 && phone.getText().toString().trim().length() >= 1  ){
        
        if (!Utility.isValidEmail(email.getText().toString().trim())){
          showDialogError(getResources().getString(R.string.msg_invalidaccount));
        }else{
          Model _selectedModel = (Model)_spinModel.getSelectedItem();
           if(_selectedModel==null){
             showMsg(getResources().getString(R.string.msg_select_model));
           }else{
             // Checked again because the form outlives the guard in viewLucy; a second tap while a
             // request runs just closes the form.
             if(_taskLucy==null){
               _taskLucy = new TaskLucy(email.getText().toString().trim(), _selectedModel.modelId,name.getText().toString().trim(),phone.getText().toString().trim());
               _taskLucy.execute();
             }
             dialog.dismiss();
           }
         
        }
      }else{
        // Each blank field is shaken on its own, so the user sees exactly which inputs are
        // missing.
        if(email.getText().toString().trim().length()<1){
          email.clearAnimation();
          email.startAnimation(shake);
        }
        
        if(name.getText().toString().trim().length()<1){
          name.clearAnimation();
          name.startAnimation(shake);
        }
        
        if(phone.getText().toString().trim().length()<1){
          phone.clearAnimation();
          phone.startAnimation(shake);
        }
        showMsg(getResources().getString(R.string.msg_incompletefields));
      }
    }
   });

   Button cancel = (Button) dialog.findViewById(R.id.cancel); 
   cancel.setOnClickListener(new View.OnClickListener() {
     public void onClick(View view) {
       dialog.dismiss();
     }
    
   });
  
   dialog.setTitle(getResources().getString(R.string.label_lucy));
   TextView title = (TextView)dialog.getWindow().findViewById(android.R.id.title);
   if(title!=null){
     title.setTextColor(Color.BLACK);
     title.setTextAppearance(this,R.style.TextViewJustShadow2);
     title.setTypeface(null,Typeface.BOLD);
   }
   dialog.setCancelable(true);
   WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
   // Lets the dialog window extend past the screen limits and blurs the activity behind it.
   lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
   dialog.getWindow().setAttributes(lp);
   dialog.show();
    }else{
      // A TaskLucy is still waiting for the server, so no second form is offered.
      showDialogMsg(getResources().getString(R.string.msg_serverwait),R.drawable.lucywhite32,getResources().getString(R.string.label_lucy));         
    }
  }


  private void showDetailsStyle1() throws Exception {
    LayoutInflater li = LayoutInflater.from(this);
    View textEntryView = li.inflate(R.layout.cat_model_viewspec, null);
    ExpandableListView listView = (ExpandableListView) textEntryView
        .findViewById(R.id.listView);
    M_SpecExpandableListAdapter adapter = new M_SpecExpandableListAdapter(
        this, new ArrayList<>(), new ArrayList<>());
    listView.setAdapter(adapter);
    for (int i = 0; i < dataVariantDetailsHandler.varSpecList.size(); i++) {
      VarSpec _obj = dataVariantDetailsHandler.varSpecList.get(i);
      String[] _keyValues = _obj.variantSpecDetail.split(";");
      for (int j = 0; j < _keyValues.length; j++) {
        String[] key_value = _keyValues[j].split("#");
        if (key_value.length == 2) {
          M_SpecDtl _item = new M_SpecDtl(_obj.variantSpecCategory,
              key_value[0], key_value[1]);
          d("adding " + _item);
          adapter.addItem(_item);
          adapter.notifyDataSetChanged();
        }
      }
    }
    AlertDialog d = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.details_of,selectedCarVariant.type)).setView(textEntryView)
        .setPositiveButton(getResources().getString(R.string.label_done),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

              }
            }).create();
    d.show();
  }

   private View writeLeftRight(ViewGroup parent, String left, String right, String[] _keyValues, boolean select) {
     View child = getLayoutInflater().inflate(R.layout.cat_model_viewspec_child_simple, parent, false);
     TextView kiri = (TextView) child.findViewById(R.id.TextViewKey);
     kiri.setTypeface(Typeface.SERIF, Typeface.BOLD);
     kiri.setText(left);
     TextView kanan = (TextView) child.findViewById(R.id.TextViewValue);
     kanan.setTypeface(Typeface.SERIF, Typeface.NORMAL);
     kanan.setText(right);
     RelativeLayout RL_SpecDetail = (RelativeLayout) child.findViewById(R.id.RL_SpecDetail);
     TextView[] aa = new TextView[_keyValues.length];
     TextView[] bb = new TextView[_keyValues.length];
     for (int j = 0; j < _keyValues.length; j++) {
       String[] key_value = _keyValues[j].split("#", 2);
       if (key_value.length == 2) {
         d("adding " + key_value[0]);        
         aa[j] = new TextView(this);
         aa[j].setText(key_value[0]);
         aa[j].setTextSize(11);
         aa[j].setTextColor(getResources().getColor(R.color.cape_cod));
         aa[j].setId(j + 10);
         RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
             LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         if (j > 0) {
           lp1.addRule(RelativeLayout.BELOW, aa[j - 1].getId());
         }
         aa[j].setLayoutParams(lp1);
         RL_SpecDetail.addView(aa[j]);
         bb[j] = new TextView(this);
         bb[j].setText(key_value[1]);
         bb[j].setTextSize(11);
         bb[j].setId(j + 20);
         bb[j].setTextColor(getResources().getColor(R.color.cape_cod));
         bb[j].setTypeface(null, Typeface.BOLD);
         bb[j].setBackgroundColor(Color.RED);

         RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
             LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         if (j > 0) {
           lp2.addRule(RelativeLayout.BELOW, bb[j - 1].getId());
         }
         lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         bb[j].setLayoutParams(lp2);
         RL_SpecDetail.addView(bb[j]);
       }
     }
     return child;
   }
   
  /**
   * Builds one spec section: the category name on the left, then one horizontal row per
   * "key#value" entry with key and bold value sharing the width equally (weight 1 each).
   */
  private View writeLeftRightInLL(ViewGroup parent, String left, String right, String[] _keyValues) {
    View child = getLayoutInflater().inflate(R.layout.cat_model_viewspec_child_simple, parent, false);
    TextView kiri = (TextView) child.findViewById(R.id.TextViewKey);
    kiri.setTypeface(Typeface.SERIF, Typeface.BOLD);
    kiri.setText(left);
    TextView kanan = (TextView) child.findViewById(R.id.TextViewValue);
    kanan.setTypeface(Typeface.SERIF, Typeface.NORMAL);
    kanan.setText(right);
    LinearLayout LL_SpecDetail = (LinearLayout) child.findViewById(R.id.LL_SpecDetail);
    TextView[] aa = new TextView[_keyValues.length];
    TextView[] bb = new TextView[_keyValues.length];
    for (int j = 0; j < _keyValues.length; j++) {
      // The limit of 2 keeps any later '#' in the value, e.g. "Tyre#185/65 R15#alloy" gives key
      // "Tyre" and value "185/65 R15#alloy"; an entry with no '#' yields one part and adds no row.
      String[] key_value = _keyValues[j].split("#", 2);
      LinearLayout LL01 = new LinearLayout(this);
      // Striping follows the entry index, so entries 0, 1, 2 get plain, silver, plain backgrounds
      // even if one of them is later dropped for lacking a '#'.
      if(j%2 != 0){
        LL01.setBackgroundColor(getResources().getColor(R.color.silver));
      }
      LL01.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      if (key_value.length == 2) {
        aa[j] = new TextView(this);
        aa[j].setText(key_value[0]);
        aa[j].setTextSize(11);
        aa[j].setTextColor(getResources().getColor(R.color.cape_cod));
        aa[j].setId(j + 10);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.weight=1;
        lp1.gravity = Gravity.LEFT;
        aa[j].setLayoutParams(lp1);
        LL01.addView(aa[j]);        
        bb[j] = new TextView(this);
        bb[j].setText(key_value[1]);
        bb[j].setTextSize(11);
        bb[j].setId(j + 20);
        bb[j].setTextColor(getResources().getColor(R.color.cape_cod));
        bb[j].setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.weight=1;
        lp2.gravity = Gravity.RIGHT;
        bb[j].setLayoutParams(lp2);
        LL01.addView(bb[j]);        
         LL_SpecDetail.addView(LL01);
      }
    }
    return child;
  }
 
  /**
   * Shows the variant details dialog: a Jakarta price line on top, then one section per VarSpec
   * built by writeLeftRightInLL.
   */
  private void showDetailsStyle2() throws Exception {
    View mainView = getLayoutInflater().inflate(R.layout.cat_model_viewspec_simple, null);
    LinearLayout LL_Main01 = (LinearLayout) mainView.findViewById(R.id.LL_Main01);
    String priceJakarta = "" ;
    // Takes the first price whose area, lowercased and trimmed, starts with "jakarta"; the break
    // stops the search at that entry even when its price fails to parse, leaving the line blank.
    for (VarPrice _obj : dataVariantDetailsHandler.varPriceList) {
      if(_obj.area.toLowerCase().trim().startsWith("jakarta")){
        try{
          // parseMoney turns the stored price text into a number string, which numberToUang
          // formats back into rupiah notation after the "Rp. " prefix.
          priceJakarta = "Rp. " + RupiahWatcher.numberToUang(Double.parseDouble(RupiahWatcher.parseMoney(_obj.price)),"Rp");
        }catch (NumberFormatException e) {
          e.printStackTrace();
        }
        break ;
      }
    }    
    TextView tvPrice = (TextView) mainView.findViewById(R.id.tvPrice);
    tvPrice.setText(priceJakarta);
    for (VarSpec _obj : dataVariantDetailsHandler.varSpecList) {
      // variantSpecDetail is a ';'-separated list of "key#value" entries, e.g.
      // "Engine#1.5L;Seats#7" gives two rows.
      String[] _keyValues = _obj.variantSpecDetail.split(";");
      LL_Main01.addView(writeLeftRightInLL(LL_Main01, _obj.variantSpecCategory, "", _keyValues));
    }
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(mainView);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);
    TextView bannerDetail = (TextView) dialog.findViewById(R.id.bannerDetail);
    bannerDetail.setText(getResources().getString(R.string.details_of,selectedCarVariant.type));
    dialog.setCancelable(true);
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
    // Cancel on outside touch plus setCancelable lets the user dismiss the dialog either way; no
    // buttons are added.
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setAttributes(lp);
    dialog.show();
  }

  /**
   * Makes sure every 360 frame of the model is in the file cache and reports whether the model can
   * rotate. Frames not marked ready, or marked ready but missing from the cache, are fetched; each
   * non-empty fetch marks the frame ready and joins _cacheList, which is written back in one
   * updateCache call. Any exception is printed and the method returns false; the database is
   * closed in finally either way.
   */
  public boolean get360(TaskDownload360 task) {
    DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
    boolean rotate360 = false;
    try {
      dbHelper.openDataBase();
      
      ArrayList<Model360> _cacheList = new ArrayList<Model360>(); 
      for (int i = 0; i < data360Handler.list.size(); i++) {
        if(task!=null){
          // Percentage of frames processed so far, e.g. the 3rd of 12 frames gives 3 / 12 * 100 =
          // 25.
          float total = (float)(i + 1) / data360Handler.list.size() * 100;
          task.setProgress((int)total);
        }
        Model360 _m = data360Handler.list.get(i);
        if (!Utility.sNVL(_m.cacheReady).equals("1")) {
          String bHasil = Utility.sNVL(Utility.startAndGetCacheFileBinary(this,_m.imageUrl)) ;
          if (bHasil.length() > 0) {
            _m.cacheReady = "1" ;
            _cacheList.add(_m);
          }
        }else{
          if (!Utility.isCacheExists(this, _m.imageUrl)) {
            String bHasil = Utility.sNVL(Utility.startAndGetCacheFileBinary(this,_m.imageUrl)) ;
            if (bHasil.length() > 0) {
              _m.cacheReady = "1" ;
              _cacheList.add(_m);
            }
          }
        }
      }
      if (_cacheList.size() > 0) {
        data360Handler.updateCache(dbHelper, _cacheList);
      }
      // The final answer comes from the database check for this modelId, not from how many frames
      // were fetched on this pass.
      rotate360 = data360Handler.checkIsCanRotate(dbHelper, new String[] {modelId});
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        dbHelper.close();
      } catch (Exception x) {}
    }
    return rotate360;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig){
    // Resizes the existing views for the new orientation instead of rebuilding the screen.
    reCheckLayout();
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * Sizes the view flipper and main image by orientation, screen type and width. Small screens
   * (type below 2) only get sizes at listed widths: landscape 320 gives 200/180 and 480 gives
   * 300/280, portrait 240 gives 200/180 and 480 gives 300/280; any other width leaves both params
   * null so the current layout stays. Larger screens get a 350 (landscape) or 400 (portrait)
   * flipper and a wrap-content image.
   */
  private void reCheckLayout(){
    int screenType = getScreenType();
    int screenWidth = getScreenWidth();
    ViewGroup group = (ViewGroup) findViewById(R.id.layoutVariants);
    LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSpec01);

    boolean isLandscape = Utility.isLandscape(this) ;
    
    int st = getScreenType();
    if (isLandscape) {
      // On larger landscape screens the vehicles tab is clicked programmatically so the main
      // flipper shows the vehicles page.
      if(st>1){
            Button BtnVehicleTab = (Button) findViewById(R.id.BtnVehicleTab);
            BtnVehicleTab.performClick();
      }
      RelativeLayout headerAvailColors = (RelativeLayout) findViewById(R.id.headerAvailColors);
      headerAvailColors.setVisibility(View.GONE);
    }else{
      RelativeLayout headerAvailColors = (RelativeLayout) findViewById(R.id.headerAvailColors);
      headerAvailColors.setVisibility(View.VISIBLE);
    }
    
    
    LinearLayout layout1 = (LinearLayout) findViewById(R.id.LLDetail);
    LinearLayout.LayoutParams layoutDetail = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    SafeViewFlipper layout_one = (SafeViewFlipper) findViewById(R.id.layout_one);
    LinearLayout.LayoutParams vfOne = null, mainImageLayout = null;

   
    if (isLandscape){
      if (screenType < 2) {
        if (screenWidth == 320) {
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,200);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 180);
        }else if (screenWidth == 480) {
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 300);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 280);
        }
      }else{
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,350);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      }
    } else {
      if (screenType < 2) {
        if (screenWidth == 240) {
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,200);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,180);
        }else if (screenWidth == 480) {
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 300);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 280);
        }
      }else{
          vfOne = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,400);
          mainImageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      }
    
    }
    // Both params are set together or not at all; the image is centred within its row.
    if (vfOne != null && mainImageLayout != null) {
      layout_one.setLayoutParams(vfOne);
      mainImageLayout.gravity = Gravity.CENTER;
      mainImage.setLayoutParams(mainImageLayout);
    }
    Gallery galleryColor = (Gallery) findViewById(R.id.galleryColor);
    // Landscape uses a repeating background; portrait uses the layered gallery background.
    galleryColor.setBackgroundResource( isLandscape ? R.drawable.backrepeat : R.drawable.backmodeldtlgallerylayer);
  }

  /**
   * The model and variant downloads are cancelled here, and their fields are cleared.
   */
  @Override
  protected void onDestroy() {
    // cancelDownloadModel needs a running task, hence the null check.
    if(_taskDownloadModel != null){
      cancelDownloadModel();
    }
    if(_taskDownloadVariants != null){
      _taskDownloadVariants.cancel(true);
      _taskDownloadVariants = null ;
    }
    super.onDestroy();
  }

  /**
   * Fills the color and variant galleries from dataModelHandler and wires their clicks. Runs on
   * the UI thread from TaskDownloadModel.onPostExecute, which catches any exception thrown here.
   */
  public void setLayout() throws Exception {
    ColorImage[] c = new ColorImage[dataModelHandler.colorImageList.size()];
    int i = 0 ;
    for (; i < c.length; i++) {
      c[i] = dataModelHandler.colorImageList.get(i);
    }
    CarColorListAdapter _adapter = new CarColorListAdapter(this, R.layout.color_gallery_row, c);
    galleryColor = (Gallery) findViewById(R.id.galleryColor);
    galleryColor.setAdapter(_adapter);
    // A color click swaps the main image, remembers the position for the next visit and refreshes
    // the header.
    galleryColor.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CarColorListAdapter adapter = (CarColorListAdapter)parent.getAdapter();
          ColorImage _c = (ColorImage) adapter.getItem(position);
          mainImage.setImageDrawable(_c.colorImageUrl);
          LAST_COLOR_POSITION = position ;
          selectedColor = _c ;
          setDefaultHeader();
      }
    });
    galleryColor.setOnItemSelectedListener(new OnItemSelectedListener(){

      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
          int position, long id) {
        // Keeps the dots indicator in step with the gallery: flipper child N is the dot row that
        // highlights dot N.
        layout_dots.setDisplayedChild(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        
      }
      
    });
    
    // Restores the remembered color without animation; buildDots then creates one dot row per
    // color.
    galleryColor.setSelection(LAST_COLOR_POSITION, false);
    buildDots(c.length);
    CarVariantAWO[] v = new CarVariantAWO[dataModelHandler.variantsList.size()];
    for (i = 0; i < v.length; i++) {
      v[i] = dataModelHandler.variantsList.get(i);
    }
    
    // An empty variant list triggers one reload. It can pass isDownloadComplete here because
    // TaskDownloadModel.onPostExecute nulls its own field before calling setLayout; if the
    // accessories task is still running, reload does nothing.
    if (v.length < 1) {
      if (refreshCountVariant == 0) {
        refreshCountVariant=1;
        reload();
      }
    }
    galleryCarVariant = (Gallery) findViewById(R.id.gallerySpec);
    galleryCarVariant.setAdapter(new CarSpecListAdapter(this,
        R.layout.spec_row, v));
    // A variant click updates the spec text and price tag and remembers the choice for later
    // dialogs and the next visit.
    galleryCarVariant.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CarSpecListAdapter adapter = (CarSpecListAdapter)parent.getAdapter();
          CarVariantAWO _c = (CarVariantAWO) adapter.getItem(position);          
          displaySpec(_c);
          setPriceTag(_c.indicatorPrice);
          selectedCarVariant = _c ;
          LAST_SPEC_POSITION = position ;
      }
    });

    galleryCarVariant.setSelection(LAST_SPEC_POSITION, false);
    // Null makes displaySpec read the variant gallery's current selection.
    displaySpec(null);
    // Only the first layout pass seeds selectedColor and selectedCarVariant from the galleries'
    // initial selections; later passes keep the user's choices.
    if (firstTime) {
      selectedColor = (ColorImage) galleryColor.getSelectedItem();
      if (selectedColor != null) {
        mainImage.setImageDrawable(selectedColor.colorImageUrl);
      }  
      CarVariantAWO _c = (CarVariantAWO) galleryCarVariant
          .getSelectedItem();
      selectedCarVariant = _c ;
      setPriceTag(_c.indicatorPrice);
      firstTime=false ;
    }
  }

  /**
   * Writes the spec line for the given variant, or for the gallery selection when given null:
   * "label_empty" when nothing is selected, " - " when the spec is blank, else the type bold and
   * underlined followed by the spec, e.g. "<b><u>1.5 G</u></b>: 5-seater".
   */
  private void displaySpec(CarVariantAWO value){
    CarVariantAWO selected;
    if(value==null){
      selected = (CarVariantAWO) galleryCarVariant.getSelectedItem();  
    }else{
      selected = value ;
    }
    specText = (TextView) findViewById(R.id.TextViewSpec);
    if(selected==null){
      specText.setText(getString(R.string.label_empty));
    
    }else{
      specText.setText(Utility.sNVL(selected.specification).length()<1?" - ":Html.fromHtml("<b><u>"
          + selected.type + "</u></b>: " + selected.specification));
      
    }
  }
  
  /**
   * Fills the exterior and interior grids from dataAccessoriesHandler. The arrays are final so
   * each grid's click listener can open the picture viewer over the whole list starting at the
   * tapped item.
   */
  public void setLayoutAcc() throws Exception {
    final Accessories[] _extItems = new Accessories[dataAccessoriesHandler.exteriorAccList
        .size()];
    for (int i = 0; i < dataAccessoriesHandler.exteriorAccList.size(); i++) {
      _extItems[i] = dataAccessoriesHandler.exteriorAccList.get(i);
      d("setLayoutAcc.adding exterior " + _extItems[i]);
    }
    ExteriorInteriorListAdapter _extAdapter = new ExteriorInteriorListAdapter(
        this, R.layout.extint_row, _extItems);
    gridViewExt = (GridView) findViewById(R.id.gridViewExt);
    gridViewExt.setAdapter(_extAdapter);
    
    gridViewExt.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        showPictures2(_extItems,position,"Exterior");
      }
    });

    final Accessories[] _intItems = new Accessories[dataAccessoriesHandler.interiorAccList
        .size()];
    for (int i = 0; i < dataAccessoriesHandler.interiorAccList.size(); i++) {
      _intItems[i] = dataAccessoriesHandler.interiorAccList.get(i);
      d("setLayoutAcc.adding interior " + _intItems[i]);
    }
    ExteriorInteriorListAdapter _intAdapter = new ExteriorInteriorListAdapter(
        this, R.layout.extint_row, _intItems);
    gridViewInt = (GridView) findViewById(R.id.gridViewInt);
    gridViewInt.setAdapter(_intAdapter);
    gridViewInt.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        showPictures2(_intItems,position,"Interior");
      }
    });    
  }

  /**
   * Grid cell for one accessory: name, part number and thumbnail.
   */
  class ExteriorInteriorListAdapter extends ArrayAdapter<Accessories> {
    public ExteriorInteriorListAdapter(Context context, int textViewResourceId,
        Accessories[] objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call; convertView is not reused.
      View v = getLayoutInflater().inflate(R.layout.extint_row, parent, false);
      Accessories _data = (Accessories) getItem(position);
      TextView label = (TextView) v.findViewById(R.id.TextView01);
      // A field holding the text "null" is shown as blank.
      if(_data.name.equalsIgnoreCase("null")){
        label.setText("");
      }else{
        label.setText(_data.name);
      }
      TextView labelPartNo = (TextView) v.findViewById(R.id.TextViewPartNo);
      if(_data.partNumber.equalsIgnoreCase("null")){
        labelPartNo.setText("");
      }else{
        labelPartNo.setText(_data.partNumber);
      }
      LoaderImageViewCache icon = (LoaderImageViewCache) v
          .findViewById(R.id.Icon01);
      icon.setShadow(false);
      icon.setShadowRadius(4);
      // Fallback picture used when the thumbnail cannot be found; set before the URL so it applies
      // to this load.
      icon.setImageDrawableIfNotFound("nophoto.png");
      icon.setImageDrawable(_data.imageThumbnailUrl);  

      icon.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
      icon.mImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
      return v;
    }
  }

  /**
   * Both buttons need a selected variant; the flag tells TaskDownloadVariants which dialog to show
   * once the details arrive.
   */
  public void viewDetail(View v) {
    if(selectedCarVariant==null){
      showMsg(getResources().getString(R.string.msg_select_variants));
    }else{
      startDownloadVariants("details");
    }
  }
  
  public void viewPrices(View v) {
    if(selectedCarVariant==null){
      showMsg(getResources().getString(R.string.msg_select_variants));
    }else{
      startDownloadVariants("prices");
    }
  }
  
  private void enablePricesDetailButton(boolean enable){
    Button price = (Button) findViewById(R.id.ButtonPrice);
    price.setEnabled(enable);    
    Button dtl= (Button) findViewById(R.id.ButtonDetail);
    dtl.setEnabled(enable);        
  }
  
  /**
   * False disables both buttons and labels them with the wait text; true re-enables them and
   * restores their normal labels.
   */
  private void waitPricesDetailButton(boolean enable){
    Button price = (Button) findViewById(R.id.ButtonPrice);
    price.setEnabled(enable);    
    price.setText(enable?(getString(R.string.cat_view_prices)):( getString(R.string.label_wait)) );
    Button dtl= (Button) findViewById(R.id.ButtonDetail);
    dtl.setEnabled(enable);        
    dtl.setText(enable?(getString(R.string.cat_view_detail)):( getString(R.string.label_wait)) );
  }

  public void view360(View v) {
  }

  /**
   * Gallery cell for one color: its name in white over a shadowed thumbnail.
   */
  public class CarColorListAdapter extends ArrayAdapter<ColorImage> {
    public CarColorListAdapter(Context context, int textViewResourceId,
        ColorImage[] objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = getLayoutInflater().inflate(R.layout.color_gallery_row, parent,
          false);
      ColorImage _data = (ColorImage) getItem(position);
      TextView label = (TextView) v.findViewById(R.id.TextView01);
      label.setText(_data.colorImageName);
      label.setTextColor(Color.WHITE);
      LoaderImageViewCache icon = (LoaderImageViewCache) v
          .findViewById(R.id.Icon01);
      icon.setShadow(true);
      icon.setShadowRadius(4);
      icon.setImageDrawable(_data.colorImageThumbnail);

      return v;
    }
  }

  /**
   * Gallery cell for one variant, showing only its type in white.
   */
  public class CarSpecListAdapter extends ArrayAdapter<CarVariantAWO> {
    public CarSpecListAdapter(Context context, int textViewResourceId,
        CarVariantAWO[] objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = getLayoutInflater().inflate(R.layout.spec_row, parent, false);
      CarVariantAWO _data = (CarVariantAWO) getItem(position);
      TextView label = (TextView) v.findViewById(R.id.TextView01);
      label.setText(_data.type);
      label.setTextColor(Color.WHITE);

      return v;
    }
  }

  public void viewVehicles(View v) {
    d("viewAccessories:lastPageAcc=" + lastPageAcc + ",lastPageV_A"
        + lastPageV_A + ",PAGE_VEHICLES is " + PAGE_VEHICLES);
    // Slides in from the left, since vehicles is page 0.
    moveMainPage(PAGE_VEHICLES, false);
  }

  /**
   * Accessories are downloaded each time the user moves to this page from another;
   * startDownloadAccessories ignores the call while a download is already running.
   */
  public void viewAccessories(View v) {
    if (lastPageV_A != PAGE_ACCESSORIES) {
      startDownloadAccessories();
    }
    moveMainPage(PAGE_ACCESSORIES, true);
  }

  /**
   * Flips layout_two to the given page unless it is already shown; the direction picks the
   * matching in/out slide pair, and the index is saved in the static lastPageV_A.
   */
  private void moveMainPage(int index, boolean moveFromRightToLeft) {
    if (index != lastPageV_A) {
      layoutTwo = (ViewFlipper) findViewById(R.id.layout_two);
      layoutTwo.clearAnimation();
      if (moveFromRightToLeft) {
        layoutTwo.setInAnimation(GUI.inFromRightAnimation());
        layoutTwo.setOutAnimation(GUI.outToLeftAnimation());
      } else {
        layoutTwo.setInAnimation(GUI.inFromLeftAnimation());
        layoutTwo.setOutAnimation(GUI.outToRightAnimation());
      }
      layoutTwo.setDisplayedChild(index);
      lastPageV_A = index;
    }
  }

  /**
   * The header flipper holds two TextViews; the new text goes into the hidden one, which is then
   * shown, so each change plays the flip animation. Animations are only assigned while firstTime
   * is true.
   */
  private void setHeader(String msg) {
    layoutHeader = (ViewFlipper) findViewById(R.id.layout_header);
    if(firstTime){
      layoutHeader.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
      layoutHeader.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
    }
    if (layoutHeader.getDisplayedChild() == 0) {
      TextView _textHeader2 = (TextView) findViewById(R.id.TextViewHeader2);
      _textHeader2.setText(msg);
      layoutHeader.setDisplayedChild(1) ;
    }else{
      TextView _textHeader1 = (TextView) findViewById(R.id.TextViewHeader1);
      _textHeader1.setText(msg);
      layoutHeader.setDisplayedChild(0) ;   
    }
  }

  public void viewExterior(View v) {
    moveSubPageAcc(PAGE_ACC_EXT, false);
  }

  public void viewInterior(View v) {
    moveSubPageAcc(PAGE_ACC_INT, true);
  }

  /**
   * Same pattern as moveMainPage for the exterior/interior flipper, tracked by lastPageAcc.
   */
  private void moveSubPageAcc(int index, boolean moveFromRightToLeft) {
    if (index != lastPageAcc) {
      layoutAcc = (ViewFlipper) findViewById(R.id.layout_acc);
      layoutAcc.clearAnimation();
      if (moveFromRightToLeft) {
        layoutAcc.setInAnimation(GUI.inFromRightAnimation());
        layoutAcc.setOutAnimation(GUI.outToLeftAnimation());
      } else {
        layoutAcc.setInAnimation(GUI.inFromLeftAnimation());
        layoutAcc.setOutAnimation(GUI.outToRightAnimation());
      }
      layoutAcc.setDisplayedChild(index);
      lastPageAcc = index;
    }
  }

  /**
   * Opens the picture dialog over all accessories of one grid, starting at the tapped one. Missing
   * or "null" names are blanked in place, so the shared Accessories objects are changed too.
   */
  private void showPictures2(Accessories[] acc, int initIndex, String caption) {
    APicture[] pics = new APicture[acc.length];
    for (int i = 0; i < acc.length; i++) {
      if(acc[i].name==null || acc[i].name.equalsIgnoreCase("null")){
        acc[i].name =""; 
      }
      pics[i] = new APicture(acc[i].imageUrl, acc[i].name);
    }
    PictureDialog d = new PictureDialog(this, pics,initIndex);
    d.setTitle(caption + " " + getString(R.string.label_accessories));
    d.setCanceledOnTouchOutside(true);
    d.getWindow().setBackgroundDrawableResource(R.drawable.filled_box_cat);
    d.show();
  }

  /**
   * Shows the percentage inside the progress_specificdata text, e.g. "25%" becomes "360 [25%]".
   */
  protected void updateProgress360(String msg) {
    labelProgress360 = (TextView) findViewById(R.id.labelProgress360);
    labelProgress360.setText(getResources().getString(R.string.progress_specificdata,"360" + " [" + msg + "]"));
  }

  private void showProgress360(boolean show) {
    layout360 = (RelativeLayout) findViewById(R.id.layout360);
    // INVISIBLE rather than GONE keeps the progress area's space in the layout.
    layout360.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }
  
  
  /**
   * Loads the logged-in user's name, address and phones from the local t_user table into user,
   * matching the e-mail without regard to case.
   */
  private void loadUserProfile() {
    String email = Utility.getLoggedUser(getApplicationContext()) ;  
    user.setEmail(email);
    // quotes are doubled so the e-mail cannot break out of the SQL literal
    String query = "select firstName, lastName, address, city, Phone1, Phone2 from t_user where upper(email) = '"+ email.toUpperCase().replace("'", "''")+ "'";
    
    DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
    ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
    ArrayList<String> arr_user = new ArrayList<String>();
    try {
      dbHelper.openDataBase();
      // On any database error arr_res stays the empty list created above, so user keeps only its
      // e-mail.
      arr_res = dbHelper.selectRecordsArrayList(query, null);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      dbHelper.close();
    }

    if (arr_res.size() > 0) {
      // Columns are read by position in the select order (0 firstName … 5 Phone2); if several rows
      // match, the last one wins.
      for (int i = 0; i < arr_res.size(); i++) {
        arr_user = arr_res.get(i);
        user.setFirstName( arr_user.get(0) );
        user.setLastName( arr_user.get(1) );
        user.setAddress( arr_user.get(2) ); 
        user.setCity( arr_user.get(3) );
        user.setPhone1( arr_user.get(4) );
        user.setPhone2(arr_user.get(5) );    
      }
    }
  }
  
  /**
   * Sends the call-back request form to the server. A non-cancellable progress dialog covers the
   * wait, and onPostExecute nulls _taskLucy so viewLucy can open the form again.
   */
  public class TaskLucy extends AsyncTask<Void, Void, String> {
    ProgressDialog dialog ;
    private String _email="",_modelId="",_name="",_phone="";
    @Override
    protected void onCancelled() {
      d("TaskLucy.onCancelled()");
      dialog.dismiss();
      super.onCancelled();
    }

    public TaskLucy(String email,String modelId,String name,String phone) {
      _email = email ;
      _modelId = modelId ;
      _name = name ;
      _phone = phone;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      dialog.dismiss() ;
      // A null result means the request or the call failed; "true" in any case means success; any
      // other text is shown after the error message.
      if(result==null){
        showDialogMsg(getResources().getString(R.string.msg_somethingwrong),R.drawable.lucywhite32,getResources().getString(R.string.label_lucy));
      }else{
        if(!result.equalsIgnoreCase("true")){
          showDialogMsg(getResources().getString(R.string.msg_somethingwrong) +" - " + result ,R.drawable.lucywhite32,getResources().getString(R.string.label_lucy));
        }else{
          showDialogMsg(getResources().getString(R.string.msg_lucyok),R.drawable.lucywhite32,"Request sent successfully");
          
        }
      }
      _taskLucy = null ;

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog = new ProgressDialog(Catalog_Model_Dtl_Act1.this) ;
      dialog.setMessage("please wait...");
      dialog.setIndeterminate(true) ;
      dialog.setCancelable(false);
      dialog.show();
   
    }

    @Override
    protected String doInBackground(Void... arg0) {
      CallJSON ws = new CallJSON();
      JSONObject _request = new JSONObject();
      String response = null ;
      try {
        _request.put("email",_email);
        _request.put("modelId",_modelId);
        _request.put("name",_name);
        _request.put("phone",_phone);
        // Posts the four fields as one JSON object to the service base URL plus a fixed path; a
        // null reply is turned into an exception so both failure kinds end in a null result.
        response = ws.getResponseAsStringAfter_d(ws.URL + "/SendLetUsCallYou",_request) ;
        if(response==null) throw new RuntimeException("Failed to fetch lucy from server !");
      } catch (Exception e) {
        e.printStackTrace();
        response = null ;
      }
      return response ;
    }
  }
  
  /**
   * Ensures the 360 frames are cached in the background, then opens See360 over them. Progress
   * reported by get360 on the worker thread reaches the UI through publishProgress and
   * onProgressUpdate.
   */
  public class TaskDownload360 extends AsyncTask<Void, Integer, String> {
    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      updateProgress360(values[0].toString() + "%");
    }

    @Override
    protected void onCancelled() {
      d("TaskDownload360.onCancelled()");
      showProgress360(false);
      super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
      d("TaskDownload360.onPreExecute()");
      super.onPreExecute();
      showProgress360(true);
    }

    /**
     * Public wrapper because publishProgress is protected and get360 needs to report progress from
     * outside the task.
     */
    public void setProgress(int value) {
      publishProgress(value);
    }

    @Override
    protected String doInBackground(Void... params) {
      boolean _cek = get360(TaskDownload360.this);
      if (_cek) {
        d("360 length:"+data360Handler.list.size());
        // See360 reads this static array of cache file paths; it has one slot per frame, and a
        // frame whose URL is malformed is skipped, leaving the trailing slots null.
        See360.mPhotoFiles = new String[data360Handler.list.size()];
        int _x = 0 ;
        // files are listed in reverse order of the downloaded list
        for (int i = data360Handler.list.size()-1; i >= 0; i--) {
          try {
            See360.mPhotoFiles[_x] = getCacheDir().getPath() + "/"+ Utility.getFileName(new URL(data360Handler.list.get(i).imageUrl));
            _x++ ;
            d("cache360file is " + getCacheDir().getPath() + "/"+ Utility.getFileName(new URL(data360Handler.list.get(i).imageUrl)) ) ;
          } catch (MalformedURLException e) {
            e.printStackTrace();
          }
        }
        // "ok" only when rotation is possible and at least one frame exists; null tells
        // onPostExecute not to open the viewer.
        return data360Handler.list.size() > 0 ? "ok" : null;
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      d("TaskDownload360.onPostExecute()");
      super.onPostExecute(result);
      showProgress360(false);
      try {
        if ((result != null) && See360.mPhotoFiles != null
            && See360.mPhotoFiles.length >= 1) {
          Intent i = new Intent(Catalog_Model_Dtl_Act1.this,id.co.ai.awo.dev1.catalog.See360.class);
          i.putExtra("title", "" + modelName + " 360'");
          startActivity(i);
        }
      } finally {
        // Cleared in finally so a failure starting See360 does not block a later 360 download.
        _taskDownload360 = null;
      }
    }
    
    

  }
  
  /**
   * Fetches the model's accessories in the background, then fills both grids on the UI thread. The
   * field is cleared in finally so a layout failure still allows another download.
   */
  public class TaskDownloadAccessories extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        dataAccessoriesHandler.populateListsEx(Catalog_Model_Dtl_Act1.this,modelId);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      d("TaskDownloadAccessories.onPostExecute()");
      super.onPostExecute(result);
      try {
        setLayoutAcc() ;
      } catch (Exception x) {
        x.printStackTrace();
      } finally {
        _taskDownloadAcc = null ;
      }
    }
  }
  
  /**
   * Loads the model's colors and variants into dataModelHandler, showing the loading text in the
   * header meanwhile.
   */
  public class TaskDownloadModel extends AsyncTask<Void, Void, Void>{

    @Override
    protected void onCancelled() {
      _taskDownloadModel = null ;
      super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
      setHeader(getResources().getString(R.string.progress2_specificdata, new Object[] {modelName}) );
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        dataModelHandler.populateListsEx(Catalog_Model_Dtl_Act1.this,modelId,modelName,"2011-01-01");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Cleared before setLayout so the one-time reload inside it can pass isDownloadComplete.
      _taskDownloadModel = null ;
      super.onPostExecute(result);
      try {
        setLayout();
      } catch (Exception e) {
        e.printStackTrace();
      }
      setDefaultHeader() ;
      // Makes sure the first-pass seeding in setLayout does not run again, even if setLayout threw
      // before reaching it.
      firstTime = false ;
    }
    
    
  }
  
  
  /**
   * Downloads spec and price details for selectedCarVariant, then shows either the details dialog
   * or the price list depending on the flag it was started with. The two buttons show the wait
   * state for the duration.
   */
  public class TaskDownloadVariants extends AsyncTask<String, Void, String>{

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
      setDefaultHeader() ;
      super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
      try {
          dataVariantDetailsHandler.populateListEx(Catalog_Model_Dtl_Act1.this, selectedCarVariant.variantId);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return params[0] ;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      waitPricesDetailButton(false) ;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      try {
        // Details are shown only when at least one spec group arrived; otherwise nothing opens.
        if(result.equals("details")){
          try {
            if (dataVariantDetailsHandler.varSpecList.size() >= 1) {
              showDetailsStyle2();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }else{
          View textEntryView = null;
          try {
              // With no prices nothing opens; the return still runs the finally block, which frees
              // the task field and restores the buttons.
              if (dataVariantDetailsHandler.varPriceList.size() < 1)
                return;
              VarPrice[] _buf = new VarPrice[dataVariantDetailsHandler.varPriceList.size()];
              for (int i = 0; i < _buf.length; i++) {
                _buf[i] = dataVariantDetailsHandler.varPriceList.get(i);
              }
              CarPriceListAdapter adapter = new CarPriceListAdapter(
                  Catalog_Model_Dtl_Act1.this,
                  R.layout.price_row, _buf);
              LayoutInflater li = LayoutInflater.from(Catalog_Model_Dtl_Act1.this);
              textEntryView = li.inflate(R.layout.cat_model_viewprice, null);
              ListView listView = (ListView) textEntryView
                  .findViewById(R.id.listView01);
              listView.setAdapter(adapter);
            } catch (Exception e) {
              e.printStackTrace();
            }
          // If building the list view failed, textEntryView is still null and the dialog opens
          // with just its title and button.
          AlertDialog d = new AlertDialog.Builder(
              Catalog_Model_Dtl_Act1.this)
              .setTitle(getResources().getString(R.string.price_of, new Object[] {selectedCarVariant.type}) )
              .setView(textEntryView)
              .setPositiveButton(getResources().getString(R.string.label_done),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int whichButton) {
                    }
                  }).create();
          d.show();
        }
      } finally {
        _taskDownloadVariants = null ;
        waitPricesDetailButton(true) ;
      }
    }
  }

  /**
   * One price row: area on the left and the price text exactly as received on the right.
   */
  public class CarPriceListAdapter extends ArrayAdapter<VarPrice> {
    public CarPriceListAdapter(Context context, int textViewResourceId,
        VarPrice[] objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = getLayoutInflater().inflate(R.layout.price_row, parent, false);
      VarPrice _data = (VarPrice) getItem(position);
      TextView label1 = (TextView) v.findViewById(R.id.TextViewLeft);
      label1.setText(_data.area);
      label1.setTextColor(Color.WHITE);
      TextView label2 = (TextView) v.findViewById(R.id.TextViewRight);
      label2.setText(_data.price);
      label2.setTextColor(Color.WHITE);
      return v;
    }
  }

  /**
   * True only when none of the five tasks is running; gates reload and the refresh menu item.
   */
  private boolean isDownloadComplete(){
    return _taskDownloadModel==null 
          && _taskDownload360==null 
          && _taskDownloadAcc==null 
          && _taskDownloadVariants==null
          && _taskLucy == null;
  }
  
  /**
   * Clears the cached model and accessory data for this modelId and the variant detail cache.
   */
  private void clearAllCache(){
    dataModelHandler.clearCache(this, new String[] {modelId});
    dataVariantDetailsHandler.clearCache(this, null);
    dataAccessoriesHandler.clearCache(this, new String[] {modelId});
  }
  
  /**
   * Refreshes everything when no task is running: drops the selections and gallery/grid views,
   * clears caches and handler lists, then restarts the model and accessory downloads. The
   * remembered gallery positions are kept, so setLayout restores them.
   */
  private void reload(){
    if(isDownloadComplete()){
      selectedColor = null ;
      selectedCarVariant = null ;
      if(galleryColor!=null){
        galleryColor.removeAllViewsInLayout();
      }
      if(galleryCarVariant!=null){
        galleryCarVariant.removeAllViewsInLayout();
      }
      if(gridViewExt!=null){
        gridViewExt.removeAllViewsInLayout();
      }
      if(gridViewInt!=null){
        gridViewInt.removeAllViewsInLayout();
      }
      clearAllCache();
      dataModelHandler.clear();
      dataAccessoriesHandler.clear();
      dataVariantDetailsHandler.clear();
      startDownloadModel() ;
      startDownloadAccessories() ;
      reCheckLayout() ;
    }
    
  }
    
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = (MenuItem)menu.findItem(R.id.item_refresh);
    // The refresh item stays disabled while any download or request is in progress.
    item.setEnabled(isDownloadComplete()) ;
    return true ;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.catalog_dtl_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.item_refresh){
      reload() ;
      return true ;
    }else{
      return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Builds one dot row per color, each holding maxDot dots with the row's own index enlarged from
   * 8 to 12 pixels; e.g. for 3 colors row 1 is small, large, small. The galleryColor listener
   * flips to the row for the selected position.
   */
  private void buildDots(int maxDot) {
    layout_dots.removeAllViews() ;
    for (int i = 0; i < maxDot; i++) {
      LinearLayout ll = new LinearLayout(this);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 12);
      params.gravity = Gravity.CENTER;
      ll.setGravity(Gravity.CENTER);
      ll.setLayoutParams(params);
      for (int j = 0; j < maxDot; j++) {
        ImageView dot = new ImageView(this);
        dot.setScaleType(ScaleType.FIT_XY);
        dot.setImageResource(R.drawable.dot_dark_1);

        LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(8, 8);
        pDot.setMargins(9, 0, 9, 0);
        pDot.gravity = Gravity.CENTER;
        if (j == i) {
          pDot.width = 12;
          pDot.height = 12;
        }
        dot.setLayoutParams(pDot);
        ll.addView(dot);
      }
      layout_dots.addView(ll);
    }
  }

  /**
   * After confirmation, hands the current model and variant to the credit calculator: six values
   * are stored in user settings under "creditsim." keys and the result carries action
   * "creditsim.build".
   */
  public void onCreditCal(View v) {

    AlertDialog d = new AlertDialog.Builder(this)

    .setIcon(android.R.drawable.ic_dialog_alert)
    .setTitle(getResources().getString(android.R.string.dialog_alert_title))
    .setMessage("This action will direct you to Credit Calculator.\nContinue ?")
    .setPositiveButton( getString(android.R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Without a selected variant there is nothing to hand over, so the dialog just closes with
        // a hint.
        if(selectedCarVariant==null){
          showMsg(getResources().getString(R.string.msg_select_variants));
          return;
        }
        Intent intent = new Intent();
        intent.setAction("creditsim.build");
        Utility.setUserValue(getApplicationContext(), "creditsim.modelId", modelId);
        Utility.setUserValue(getApplicationContext(), "creditsim.modelName", modelName);
        Utility.setUserValue(getApplicationContext(), "creditsim.brandId", brandId);
        Utility.setUserValue(getApplicationContext(), "creditsim.brandName", brandName);
        Utility.setUserValue(getApplicationContext(), "creditsim.variantId", selectedCarVariant.variantId);
        Utility.setUserValue(getApplicationContext(), "creditsim.variantName", selectedCarVariant.type);
        
        setResult(RESULT_OK, intent);
        // Goes back through onBackPressed so the static state is reset before the screen finishes
        // with the result set above.
        onBackPressed();
      }
    })
    .setNegativeButton(getString(android.R.string.no), null)
    .create();
    d.show();
  }
  
  /**
   * Shows "Price Rp. " and the formatted amount, a blank tag for an empty value, or clears the tag
   * when parsing fails; the tag then fades in over 250 ms and stays fully visible because of
   * setFillAfter.
   */
  private void setPriceTag(String money){
    TextView priceTag = (TextView) findViewById(R.id.priceTag);
    try{
      priceTag.setText(Utility.isEmpty(money)?"" : ("Price Rp. " + RupiahWatcher.numberToUang(Double.parseDouble(RupiahWatcher.parseMoney(money)),"Rp") ));
    }catch (NumberFormatException e) {
      e.printStackTrace();
      priceTag.setText(null);
    }
    AlphaAnimation aa = new AlphaAnimation(0,1) ; 
    aa.setDuration(250);
    aa.setFillAfter(true);
    priceTag.clearAnimation();
    priceTag.startAnimation(aa);
  } 

}
