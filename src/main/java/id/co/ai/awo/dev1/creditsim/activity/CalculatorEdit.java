package id.co.ai.awo.dev1.creditsim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.android.json.calculator.TaskCalculator;
import com.cyrotor.android.json.calculator.TaskCalculatorCompare;
import com.cyrotor.android.json.calculator.TaskCalculatorEdit;
import com.cyrotor.android.json.calculator.TaskCalculatorLocal;
import com.cyrotor.android.json.calculator.TaskSimulator;
import com.cyrotor.android.json.catalog.detail.GetModelDetailAWOHandler;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_Brand;
import id.co.ai.awo.dev1.creditsim.Cal_City;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProgram;
import id.co.ai.awo.dev1.creditsim.Cal_Model;
import id.co.ai.awo.dev1.creditsim.Cal_Variant;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick sends each tapped row or button, by view id, to
 * saving, the disclaimer or the matching choice dialog.
 */
public class CalculatorEdit extends AWOBasicActivity implements View.OnClickListener {

    /**
     * Holds this same activity so that anonymous listeners, dialogs and tasks can pass it along as
     * the Context.
     */
    private CalculatorEdit activity;
    /**
     * True once onCreate finds brand, model, variant and their three ids in the extras. In that
     * mode a successful save opens Calculator instead of returning a result, and the back button
     * sets result -2.
     */
    private boolean isCatalogue = false;
    
    // Debug
    private final boolean ISDEBUG = true;
    
    // Declare task
    private static final int ID_START = 0;
    
    // Database
    private DBHelper dbHelper;

    // Sync date
    public String lastSyncDate;
    
    // State
    public String state;
    
    // ProgressDialog
    protected ProgressDialog dialog;
    
    // Button
    private View btn_save;
    private View btn_alert;

    // EditText
    private EditText et_profile;
    private TextView tv_brand_data;
    private TextView tv_model_data;
    private TextView tv_variant_data;
    private TextView tv_program_data;
    private TextView tv_city_data;
    private EditText et_vp;
    private TextView tv_acp_data;
    private EditText et_dp;
    private EditText et_rp;
    private TextView tv_ti_data;
    private EditText et_rate;
    private TextView tt_in;
    private TextView tt_tfp;
    
    // RelativeLayout Control
    private RelativeLayout rl_brand;
    private LinearLayout rl_model;
    private RelativeLayout rl_variant;
    private RelativeLayout rl_program;
    private RelativeLayout rl_city;
    private RelativeLayout rl_vp;
    private RelativeLayout rl_acp;
    private RelativeLayout rl_dp;
    private RelativeLayout rl_rp;
    private RelativeLayout rl_ti;
    private RelativeLayout rl_rate;
    private RelativeLayout rl_installment;
    private RelativeLayout rl_tsp;
    private RelativeLayout rl_profile;
    
    // Record id (For edit)
    private boolean isEdit = false;
    /**
     * Filled from the ID and NAME extras in edit mode; record_id picks the row that doSave
     * updates, and record_name lets recordExist accept the profile keeping its own name.
     */
    private String record_id = "";
    private String record_name = "";
    
    //For catalog
    private String brand = "";
    private String model = "";
    private String variant = "";
    
    // Credit Profile
    private String display_profile = "";
    
    // Spinner
    private int temp_position_brand = 0;
    private int temp_position_model = 0;
    private int temp_position_variant = 0;
    
    /**
     * Pending brand, model and variant picks made inside the vehicle dialog. Only its Done button
     * copies them into display_* and store_*Id, so Cancel leaves the committed choice as it was.
     */
    private String temp_display_profile = "";
    private String temp_display_brand = "";
    private String temp_display_model = "";
    private String temp_display_variant = "";
    
    private String temp_store_brandId = "";
    private String temp_store_modelId = "";
    private String temp_store_variantId = "";
    
    /**
     * Committed spinner indices, used as the initial selection when the vehicle dialog opens;
     * findBrandIdPosition and its siblings recompute them from the store ids.
     */
    private int position_brand = 0;
    private int position_model = 0;
    private int position_variant = 0;
    
    private boolean isRunningBrand = false;
    private boolean isRunningModel = false;
    private boolean isRunningVariant = false;
    
    /**
     * display_publishRate holds the published rate of the applied program and is the fallback
     * value when the rate field is left empty or unparseable.
     */
    private String display_brand = "";
    private String display_model = "";
    private String display_variant = "";
    private String display_creditprogramname = "";
    private String display_city = "";
    private String display_publishRate = "";
    
    /**
     * Values written into the saved row and passed to TaskSimulator. isReadyCal requires every
     * rate and fee here to be non-empty, and setDefaultValue fills empty ones with "0" so a
     * calculation can still run.
     */
    private String store_brandId = "";
    private String store_modelId = "";
    private String store_variantId = "";
    private String store_cityId = "";
    private String store_creditProgramId = "";
    private String store_acpRate = "";
    private String store_depreciationRateI = "";
    private String store_depreciationRateII = "";
    private String store_depreciationRateIII = "";
    private String store_depreciationRateIV = "";
    private String store_insuranceRate = "";
    private String store_tjhIIIFee = "";
    private String store_administrationFee = "";
    private String store_insuranceFee = "";

    /**
     * Built in showSpinner over the list_*_name lists themselves, so the doSet* methods refresh an
     * open dialog by clearing and refilling those lists and calling notifyDataSetChanged.
     */
    private ArrayAdapter<String> sa_brand;
    private ArrayAdapter<String> sa_model;
    private ArrayAdapter<String> sa_variant;

    private SpinnerBrandListener sl_brand;
    private SpinnerModelListener sl_model;
    private SpinnerVariantListener sl_variant;

    private Spinner sp_brand;
    private Spinner sp_model;
    private Spinner sp_variant;
    
    /**
     * list_model and list_variant are replaced by the public list setters and appended to by
     * loadFormModel and loadFormVariant; getCatalogueSync swaps in new list objects.
     */
    private List<Cal_Brand> list_brand = new ArrayList<Cal_Brand>();
    private List<Cal_Model> list_model = new ArrayList<Cal_Model>();
    private List<Cal_Variant> list_variant = new ArrayList<Cal_Variant>();
    private List<Cal_CreditProgram> list_creditprogram = new ArrayList<Cal_CreditProgram>();
    private List<Cal_CreditProgram> temp_list_creditprogram = new ArrayList<Cal_CreditProgram>();
    private List<Cal_City> list_city = new ArrayList<Cal_City>();
    
    private List<String> list_brand_name = new ArrayList<String>();
    private List<String> list_model_name = new ArrayList<String>();
    private List<String> list_variant_name = new ArrayList<String>();
    
    // Monitoring values for change on EditText
    private boolean vp_input = false;
    private boolean dp_input = false;
    private boolean rp_input = false;
    private boolean rate_input = false;
    private boolean vp_assign = false;
    private boolean dp_assign = false;
    private boolean rp_assign = false;
    private boolean rate_assign = false;
    private int vp_pos = 0;
    private int dp_pos = 0;
    private int rp_pos = 0;
    private int rate_pos = 0;
    
    // Credit Profile
    private Cal_CreditProfile creditprofile;
    
    // Check position
    private int checkPos_creditprogram = 0;
    private int checkPos_city = 0;
    private int checkPos_acp = 0;
    private int checkPos_ti = 0;
    
    /**
     * True while the DP percent drives the DP amount; an edit of the amount makes it false, and
     * resetDownPayment then derives the percent instead. doSave stores it as "1" or "0".
     */
    private boolean isChangedDp = true;
    
    // Number field types
    private final int TYPE_VP = 1;
    private final int TYPE_DP = 2;
    private final int TYPE_RP = 3;
    private final int TYPE_RATE = 4;
        
    /**
     * While isShowingSpinner is false, the spinner listeners start the follow-up loads. isStart
     * stays true until the first loadSpinnerNow pass in edit mode, which only restores positions
     * and does not open the dialog.
     */
    private boolean isShowingSpinner = false;
    private boolean isStart = true;
    
    /**
     * Number of openDialog calls not yet matched by closeDialog; the shared progress dialog is
     * dismissed only when this drops to zero.
     */
    private int dialogCount = 0;
    /**
     * Notices collected by CheckProfile and checkCreditProgramExpired and shown by
     * setAlertDialogExpired; the two flags below decide whether that alert appears at all.
     */
    private StringBuffer message = new StringBuffer();
    private boolean creditProgramIsAvailable = true;
    private boolean carModelIsAvailable = true;
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
        
            case R.id.btn_alert:
                showDisclaimer();
                break;
            case R.id.btn_save:
                
                // Before saving, each number field is rewritten in normalized form: price and
                // amount are regrouped ("1250000" becomes "1.250.000"), DP and rate are rounded
                // HALF_UP to three decimals with a comma ("33,33333" becomes "33,333"). Each
                // setText is preceded by its *_assign flag so the rewrite does not mark the
                // program name.
                if(isReadyCal()){
                    try {
                        String number1;
                        String strVp = et_vp.getText().toString();
                        logCat("number1: " + strVp);
                        // Dots are grouping marks in these fields, so they are stripped before
                        // parsing; a comma left in the text makes parseDouble throw, which lands
                        // in the catch below.
                        number1 = strVp.replaceAll("\\.", "");
                        logCat("number2: " + number1);
                        double amountVp = Double.parseDouble(number1);
                        DecimalFormat formatter1 = new DecimalFormat("###,###,##0");
                        String newNumber = formatter1.format(amountVp);
                        
                        // The default locale is English (set in onCreate), so DecimalFormat groups
                        // with commas; swapping them gives the dot grouping used in the fields.
                        newNumber = newNumber.replaceAll("\\,", "\\.");
                        
                        logCat("et_vp: " + newNumber);
                        
                        vp_assign = true;
                        et_vp.setText(newNumber);
                        
                        number1 = "";
                        
                        String strRp = et_rp.getText().toString();
                        logCat("number1: " + strRp);
                        
                        number1 = strRp.replaceAll("\\.", "");
                        
                        logCat("number2: " + number1);
                        
                        double amountRp = Double.parseDouble(number1);
                        DecimalFormat formatter2 = new DecimalFormat("###,###,##0");
                        String newNumber2 = formatter2.format(amountRp);
                        
                        newNumber2 = newNumber2.replaceAll("\\,", "\\.");
                        
                        logCat("et_rp: " + newNumber2);
                        
                        rp_assign = true;
                        et_rp.setText(newNumber2);
                        
                        number1 = et_dp.getText().toString();
                        number1 = number1.replaceAll("\\,", "\\.");
                        double amountDp = Double.parseDouble(number1);
                        DecimalFormat formatter3 = new DecimalFormat("#0.###");
                        formatter3.setRoundingMode(RoundingMode.HALF_UP);
                        String newNumber3 = formatter3.format(amountDp);
                        
                        logCat("et_dp: " + newNumber3);
                        
                        dp_assign = true;
                        et_dp.setText(newNumber3.replaceAll("\\.", "\\,"));
                        
                        number1 = et_rate.getText().toString();
                        number1 = number1.replaceAll("\\,", "\\.");
                        double amountRate = Double.parseDouble(number1);
                        DecimalFormat formatter4 = new DecimalFormat("#0.###");
                        formatter4.setRoundingMode(RoundingMode.HALF_UP);
                        String newNumber4 = formatter4.format(amountRate);
        
                        logCat("et_rate: " + newNumber4);
                        
                        // An out-of-range rate is clamped to 1 or 99 and reported, and neither
                        // calculation nor save happens on this tap; a second tap on save is
                        // needed.
                        if(amountRate < 1){
                            rate_assign = true;
                            Utility.showDialogMsg(activity,"Please insert rate only 1 - 99.");
                            et_rate.setText("1");
                        }else if(amountRate > 99){
                            rate_assign = true;
                            Utility.showDialogMsg(activity,"Please insert rate only 1 - 99.");
                            et_rate.setText("99");
                        }else{
                            rate_assign = true;
                            et_rate.setText(newNumber4.replaceAll("\\.", "\\,"));
                            
                            // resetDownPayment runs first so the percent and amount agree before
                            // the fields are read; recalculateWithSave is the variant that passes
                            // true to TaskSimulator.
                            resetDownPayment();
                            recalculateWithSave();
                        }
                        
                    } catch (Exception e) {
                        // A parse failure in any of the four fields ends up here: nothing is saved
                        // and an error message is shown.
                        e.printStackTrace();
                        showDialogError("All field must be filled");
                    }
                }else
                    showDialogError("All field must be filled");
                break;
            case R.id.rl_brand:
                // Brand, model and variant rows all go through loadModelBeforeShowSpinner, which
                // starts the model load for the current brand; the vehicle dialog itself is opened
                // later from loadSpinnerNow.
                loadModelBeforeShowSpinner();
                break;
            case R.id.rl_model:
                loadModelBeforeShowSpinner();
                break;
            case R.id.rl_variant:
                loadModelBeforeShowSpinner();
                break;
            case R.id.rl_program:
                showCreditProgramList();
                break;
            case R.id.rl_city:
                showCityList();
                break;
            case R.id.rl_acp:
                // Checks row 0 when the field reads ACP and row 1 otherwise, so the dialog opens
                // on the current choice.
                if(tv_acp_data.getText().equals("ACP"))checkPos_acp = 0;
                else
                    checkPos_acp = 1;
                showACPList();
                break;
            case R.id.rl_ti:
                showTIList();
                break;
            default:
                break;
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.calculator_edit);
        
        activity = this;
        
        Bundle bundle = getIntent().getExtras();
        // Launch extras: STATE and ISEDIT always, ID and NAME in edit mode; catalogue launches
        // also carry brand, model, variant and their ids.
        state = bundle.getString("STATE");
        isEdit = bundle.getBoolean("ISEDIT");
        if(isEdit){
            record_id = bundle.getString("ID");
            record_name = bundle.getString("NAME");
            // Makes the first CreditProgramSync of an edit launch keep the stored credit program
            // instead of applying the first one.
            EDIT_FIELD = false;
        }
        
        // Set locale
        activity = this;
        // With an English default locale every DecimalFormat here uses ',' for grouping and '.'
        // for decimals; the code relies on that when it swaps them into the field format, where
        // dots group and the comma is the decimal.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
            .getResources().getDisplayMetrics());
        
        // Create database
        dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
        
        // Shared progress dialog driven by openDialog and closeDialog; doCallCreditProgramTask and
        // getCatalogueSync replace it with new instances, so later open and close calls act on the
        // newest one.
        dialog = new ProgressDialog(activity);
        dialog.setMessage("please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        
        // Button
        btn_save = (View)findViewById(R.id.btn_save);
        btn_alert = (View)findViewById(R.id.btn_alert);

        // RelativeLayout control
        rl_brand        = (RelativeLayout)findViewById(R.id.rl_brand);
        rl_model        = (LinearLayout)findViewById(R.id.rl_model);
        rl_variant      = (RelativeLayout)findViewById(R.id.rl_variant);
        rl_program      = (RelativeLayout)findViewById(R.id.rl_program);
        rl_city         = (RelativeLayout)findViewById(R.id.rl_city);
        rl_acp          = (RelativeLayout)findViewById(R.id.rl_acp);
        rl_ti           = (RelativeLayout)findViewById(R.id.rl_ti);
    
        // EditText control
        et_profile      = (EditText)findViewById(R.id.et_profile);
        tv_brand_data   = (TextView)findViewById(R.id.tv_brand_data);
        tv_model_data   = (TextView)findViewById(R.id.tv_model_data);
        tv_variant_data = (TextView)findViewById(R.id.tv_variant_data);
        tv_program_data = (TextView)findViewById(R.id.tv_program_data);
        tv_city_data    = (TextView)findViewById(R.id.tv_city_data);
        et_vp           = (EditText)findViewById(R.id.et_vp);
        tv_acp_data     = (TextView)findViewById(R.id.tv_acp_data);
        et_dp           = (EditText)findViewById(R.id.et_dp);
        et_rp           = (EditText)findViewById(R.id.et_rp);
        tv_ti_data      = (TextView)findViewById(R.id.tv_ti_data);
        et_rate         = (EditText)findViewById(R.id.et_rate);
        tt_in           = (TextView)findViewById(R.id.tt_in);
        tt_tfp          = (TextView)findViewById(R.id.tt_tfp);
        
        // All six catalogue extras must be present; otherwise the screen is a plain add or edit
        // form set up right away by setLayoutForAddNew.
        if(bundle.getString("brand") != null && bundle.getString("model") != null && bundle.getString("variant") != null
            && bundle.getString("brandId") != null && bundle.getString("modelId") != null && bundle.getString("variantId") != null ){
            
            tv_model_data.setText(bundle.getString("brand").toString()+", "+bundle.getString("model").toString()+", "+bundle.getString("variant").toString());
            display_brand = bundle.getString("brand").toString();
            display_model = bundle.getString("model").toString();
            display_variant =  bundle.getString("variant").toString();
            this.store_brandId = bundle.getString("brandId");
            this.store_modelId = bundle.getString("modelId");
            this.store_variantId =bundle.getString("variantId");
            
            this.brand = bundle.getString("brand").toString();
            this.model = bundle.getString("model").toString();
            this.variant = bundle.getString("variant").toString();
            
            isCatalogue = true;
            
            // Number of saved profiles; a tenth is refused here, before any network work, matching
            // the limit that doSave checks again.
            int countCreditProfile = new TaskCalculatorCompare(this).loadCreateProfile().size();
            if(countCreditProfile < 9){
                
                // When the disclaimer has not been acknowledged, its OK button starts the sync;
                // otherwise the sync starts directly when online, and offline the screen closes
                // after an alert.
                if(!Utility.getChecked(this)){
                    showDisclaimer();
                }else{
                    if(!Utility.checkConnection(this)){
                        
                        AlertDialog d = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                            .setMessage(getResources().getString(R.string.msg_somethingwrong))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .create();
                        d.show();
                        
                    }else {
                        // setLayoutForAddNew is not called on this path, so the form has no
                        // listeners until the sync's onPostExecute registers them.
                        CreditProgramSync calc = new CreditProgramSync();
                        calc.execute();
                    }
                }
                
            }else{
                
                AlertDialog d = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                    .setMessage("You already have 9 credit profiles.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .create();
                d.show();
                
            }
            
        }else{
            // Add and edit launches wire the listeners at once and start the local load with task
            // id ID_START.
            setLayoutForAddNew();
        }
        
    }
    
    /**
     * Registers click, focus and text listeners, seeds the add-mode defaults and starts
     * TaskCalculatorLocal with ID_START, all on the first call.
     */
    public void setLayoutForAddNew(){
    
        //----------------------------------------------------------------------------------------------------
        // Register button click and edit text editor with listener
        //----------------------------------------------------------------------------------------------------
        
        btn_save.setOnClickListener(this);
        btn_alert.setOnClickListener(this);
        
        rl_brand.setOnClickListener(this);
        rl_model.setOnClickListener(this);
        rl_variant.setOnClickListener(this);
        rl_program.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_acp.setOnClickListener(this);
        rl_ti.setOnClickListener(this);
        
        // Created here but attached only in doAssignTempValue, after the dialog's adapters and
        // lists are set; sl_brand being non-null is also how CreditProgramSync tells this method
        // already ran.
        sl_brand = new SpinnerBrandListener();
        sl_model = new SpinnerModelListener();
        sl_variant = new SpinnerVariantListener();            
        
        //----------------------------------------------------------------------------------------------------
        // Listening on text changed on edit text
        //----------------------------------------------------------------------------------------------------
        
        et_vp.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, an empty or unparseable price becomes 0; the value is then
                // regrouped ("250000000" becomes "250.000.000") and resetDownPayment rederives the
                // DP field before recalculating.
                vp_input = false;
                
                if(!hasFocus){
                    if(et_vp.getText().length() == 0 || !checkIfNumber(et_vp.getText().toString(), TYPE_VP)){
                        vp_assign = true;
                        et_vp.setText("0");
                    }
                    
                    String number1 = et_vp.getText().toString();
                    logCat("number1: " + number1);
                    
                    number1 = number1.replaceAll("\\.", "");
                    
                    logCat("number2: " + number1);
                    
                    double amount = Double.parseDouble(number1);
                    DecimalFormat formatter = new DecimalFormat("###,###,##0");
                    String newNumber = formatter.format(amount);
                    
                    newNumber = newNumber.replaceAll("\\,", "\\.");
                    
                    logCat("et_vp: " + newNumber);
                    
                    vp_assign = true;
                    et_vp.setText(newNumber);
                    
                    resetDownPayment();
                    recalculate();
                }
            }
        });

        et_dp.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // No hasFocus test here, so this runs both when the field gains and loses focus.
                // Both DP fields get defaults first (30 percent, amount 0) so that
                // resetDownPayment can parse them.
                dp_input = false;
                                
                if(et_dp.getText().length() == 0 || !checkIfNumber(et_dp.getText().toString(), TYPE_DP)){
                    dp_assign = true;
                    et_dp.setText("30");
                }
                
                if(et_rp.getText().length() == 0 || !checkIfNumber(et_rp.getText().toString(), TYPE_RP)){
                    rp_assign = true;
                    et_rp.setText("0");
                }

                // The comma decimal is turned into a dot to parse and back after rounding, so
                // "25,55555" shows as "25,556".
                String number = et_dp.getText().toString().replaceAll("\\,", "\\.");
                double amount = Double.parseDouble(number);
                DecimalFormat formatter = new DecimalFormat("#0.###");
                formatter.setRoundingMode(RoundingMode.HALF_UP);
                
                dp_assign = true;
                et_dp.setText(formatter.format(amount).replaceAll("\\.", "\\,"));
                
                resetDownPayment();
                recalculate();
            }
        });

        et_rp.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same defaults as the DP listener, also on both focus directions; the amount is
                // then regrouped the same way as the price field.
                rp_input = false;
                
                if(et_dp.getText().length() == 0 || !checkIfNumber(et_dp.getText().toString(), TYPE_DP)){
                    dp_assign = true;
                    et_dp.setText("30");
                }
                
                if(et_rp.getText().length() == 0 || !checkIfNumber(et_rp.getText().toString(), TYPE_RP)){
                    rp_assign = true;
                    et_rp.setText("0");
                }
                
                String number1 = et_rp.getText().toString();
                logCat("number1: " + number1);
                
                number1 = number1.replaceAll("\\.", "");
                
                logCat("number2: " + number1);
                
                double amount = Double.parseDouble(number1);
                DecimalFormat formatter = new DecimalFormat("###,###,##0");
                String newNumber = formatter.format(amount);
                
                newNumber = newNumber.replaceAll("\\,", "\\.");
                
                logCat("et_rp: " + newNumber);
                
                rp_assign = true;
                et_rp.setText(newNumber);
                
                resetDownPayment();
                recalculate();
            }
        });

        et_rate.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                rate_input = false;
                
                // An empty or invalid rate falls back to the applied program's published rate, or
                // to 6,5 when no usable published rate is known.
                if(et_rate.getText().length() == 0 || !checkIfNumber(et_rate.getText().toString(), TYPE_RATE)){
                    rate_assign = true;
                    if(display_publishRate.length() > 0 && checkIfNumber(display_publishRate, 0)){
                        double amount = Double.parseDouble(display_publishRate);
                        
                        DecimalFormat formatter = new DecimalFormat("#0.###");
                        formatter.setRoundingMode(RoundingMode.HALF_UP);
                        String newNumber = formatter.format(amount);
                        
                        rate_assign = true;
                        et_rate.setText(newNumber.replaceAll("\\.", "\\,"));
                    }else
                        et_rate.setText("6,5");
                }
                String number = et_rate.getText().toString();
                
                logCat("Rate number1: " + number);
                
                number = number.replaceAll("\\,", "\\.");
                
                logCat("Rate number2: " + number);
                
                
                double amount = Double.parseDouble(number);
                DecimalFormat formatter = new DecimalFormat("#0.###");
                formatter.setRoundingMode(RoundingMode.HALF_UP);
                
                // Clamps to 1..99: 120 becomes 99 and 0,5 becomes 1. resetDownPayment is not
                // called since the rate plays no part in the down payment.
                if(amount < 1){
                    rate_assign = true;
                    et_rate.setText("1");
                }else if(amount > 99){
                    rate_assign = true;
                    et_rate.setText("99");
                }else{
                    String newNumber = formatter.format(amount);
                    
                    logCat("Rate number3: " + newNumber);
                    
                    newNumber = newNumber.replaceAll("\\.", "\\,");
                    
                    logCat("Rate number4: " + newNumber);
                    
                    rate_assign = true;
                    et_rate.setText(newNumber);
                }
                
                recalculate();
            }
        });
        
        et_vp.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // The *_assign flag is one-shot: it absorbs one afterTextChanged call, the one
                // caused by the code's own setText. A user edit that changes the text length marks
                // the program name with an asterisk; an edit that keeps the length, such as
                // replacing one digit, does not.
                vp_input = true;
                if(vp_assign){
                    vp_assign = vp_assign ? false : true;
                    vp_input = false;
                }else{
                    if(vp_pos != s.toString().length()){
                        logCat("Text changed: et_vp");
                        setCustomCreditProgramName();
                    }
                }
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                vp_pos = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }            
        });

        et_dp.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                dp_input = true;
                if(dp_assign){
                    dp_assign = dp_assign ? false : true;
                    dp_input = false;
                }else{
                    if(dp_pos != s.toString().length()){
                        logCat("Text changed: et_dp");
                        // Editing the percent makes it the driving value for resetDownPayment.
                        isChangedDp = true;
                        setCustomCreditProgramName();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dp_pos = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
        });

        et_rp.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                rp_input = true;
                if(rp_assign){
                    rp_assign = rp_assign ? false : true;
                    rp_input = false;
                }else{
                    if(rp_pos != s.toString().length()){
                        logCat("Text changed: et_rp");
                        // Editing the amount makes resetDownPayment derive the percent from it
                        // instead.
                        isChangedDp = false;
                        setCustomCreditProgramName();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                rp_pos = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
        });

        et_rate.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Warns while the user types a rate outside 1..99; text that does not parse is
                // ignored here and corrected when focus changes.
                String rateString = et_rate.getText().toString();
                if(!rateString.equalsIgnoreCase("")||rateString=="0"){
                    try{
                    Double rateDouble = Double.valueOf(rateString.replace(",", "."));
        
                    if(rateDouble<1||rateDouble>99){
                        Toast t = Toast.makeText(CalculatorEdit.this,"Please insert rate only 1 - 99.",Toast.LENGTH_SHORT);
                        t.show();
                    }
                    }catch(NumberFormatException e){}
                }
                rate_input = true;
                if(rate_assign){
                    rate_assign = rate_assign ? false : true;
                    rate_input = false;
                }else{
                    if(rate_pos != s.toString().length()){
                        logCat("Text changed: et_rate");
                        setCustomCreditProgramName();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                rate_pos = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
        });
        
        // Add mode starts at 30 percent DP, ACP and 12 months, with '-' in both result fields
        // until a calculation runs; setDefaultValue then zero-fills the program rates and fills
        // the empty rate and price.
        if(!isEdit){
            dp_assign = true;
            et_dp.setText("30");
            tv_acp_data.setText("ACP");
            tv_ti_data.setText("12");
            rate_assign = true;
            tt_in.setText("-");
            tt_tfp.setText("-");
            
            setDefaultValue();
        }
        
        // Started after every listener is registered.
        TaskCalculatorLocal task = new TaskCalculatorLocal(activity, ID_START);
        task.execute();
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for check value in edit text
    //----------------------------------------------------------------------------------------------------
    
    public boolean checkIfNumber(String in, int type){
        // Dots are removed as grouping. For DP and rate a comma becomes the decimal point; price
        // and amount fields take no comma. So "1.250.000" is 1250000, "6,5" is 6.5, and "6.5" reads
        // as 65. Returns false for empty text or anything else that does not parse.
        boolean b = false;
        String number = in;
        double amount;
        
        try{
            number = number.replaceAll("\\.", "");
            if(type != TYPE_VP && type != TYPE_RP)number = number.replaceAll("\\,", "\\.");
            amount = Double.parseDouble(number);
            b = true;
        }catch(NumberFormatException e){}
        
        return b;
    }
    
    /**
     * Keeps only digits and puts a dot before every third digit counted from the first, so "Rp
     * 123456" becomes "123.456".
     */
    private String formatText(CharSequence text) {
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                if (count % 3 == 0 && count > 0) {
                    formatted.append(".");
                }
                
                formatted.append(text.charAt(i));
                count++;
            }
        }
        
        return formatted.toString();
    }
    
    //----------------------------------------------------------------------------------------------------
    // Start data caller
    //----------------------------------------------------------------------------------------------------
    
    public void callIfEdit(){
        
        // Only edit mode loads the stored row, by record_id.
        logCat("callIfEdit");
        
        if(isEdit){
            TaskCalculatorEdit task = new TaskCalculatorEdit(this, record_id);
            task.execute();
        }
        
    }

    //----------------------------------------------------------------------------------------------------
    // Method for calling and get data through background process
    //----------------------------------------------------------------------------------------------------
    
    private boolean EDIT_FIELD = true;
    
    /**
     * Takes a stored profile: copies its vehicle ids and maps its ACP text and tenure to check
     * positions, with 12, 24, 36 and 48 mapping to rows 0 to 3 and other tenures leaving the
     * position as it was. Only edit mode takes the program name from the profile.
     */
    public void doSetCreditProfileData(Cal_CreditProfile creditprofile){
        
        this.creditprofile = creditprofile;
        
        this.store_brandId = creditprofile.brandId;
        this.store_modelId = creditprofile.modelId;
        this.store_variantId = creditprofile.variantId;
        
        try {
            
            if(creditprofile.acp.equals("ACP"))checkPos_acp = 0;
            else
                checkPos_acp = 1;
            // A null or non-numeric tenure throws here and is only logged.
            int time = Integer.valueOf(creditprofile.timeInstallment);
            switch (time){
                case 12:
                    checkPos_ti = 0;
                    break;
                case 24:
                    checkPos_ti = 1;
                    break;
                case 36:
                    checkPos_ti = 2;
                    break;
                case 48:
                    checkPos_ti = 3;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(creditprofile != null){
            logCat("creditprofile is not null");
        
            if(isEdit)display_creditprogramname = creditprofile.creditProgramName;
        }
    }
    
    /**
     * Copies the program's rates and fees into store_*. Add mode shows this program's name, while
     * edit mode keeps the name stored with the profile.
     */
    public void doSetCreditProgramData(Cal_CreditProgram creditprogram){
        
        if(creditprogram != null){
            logCat("creditprogram is not null");
            if(!isEdit)display_creditprogramname = creditprogram.creditProgramName;
            
            store_acpRate = creditprogram.acpRate;
            store_depreciationRateI = creditprogram.depreciationRateI;
            store_depreciationRateII = creditprogram.depreciationRateII;
            store_depreciationRateIII = creditprogram.depreciationRateIII;
            store_depreciationRateIV = creditprogram.depreciationRateIV;
            store_insuranceRate = creditprogram.insuranceRate;
            store_tjhIIIFee = creditprogram.tjhIIIFee;
            store_administrationFee = creditprogram.administrationFee;
            store_insuranceFee = creditprogram.insuranceFee;
        }
        
    }
    
    /**
     * Pushes the stored profile into the form. In edit mode the vehicle is first revalidated by
     * CheckProfile, which may replace an unavailable model with the brand's first one, and the
     * selection state is rebuilt before the fields are filled.
     */
    public void doRefreshLayout(){
        logCat("doRefreshLayout");
        vp_input = false;
        dp_input = false;
        rp_input = false;
        
        store_brandId = creditprofile.brandId;
        store_modelId = creditprofile.modelId;
        store_variantId = creditprofile.variantId;
        store_creditProgramId = creditprofile.creditProgramId;
        
        if(isEdit){
            // Only an explicit "0" makes the amount the driving value; null or any other text
            // keeps the percent.
            if(creditprofile.isChangedDp != null){
                if(creditprofile.isChangedDp.equals("0")){
                    isChangedDp = false;
                }
            }
            
            String brandName = "";
            // Brand name looked up by id; the last match wins, and an unknown id leaves it empty.
            for(int i=0;i<list_brand.size();i++){
                if(creditprofile.brandId.equalsIgnoreCase(list_brand.get(i).brandId)){
                    brandName = list_brand.get(i).brandName;
                }
            }
            
            // Runs before the split below because CheckProfile can rewrite creditprofile.modelName
            // and vehiclePrice.
            CheckProfile(brandName);
            
            // modelName is stored as "brand, model, variant"; with fewer than three parts the
            // display fields keep their previous values.
            String[] arr = creditprofile.modelName.split(", ");
            if(arr.length > 2){
                display_brand = arr[0];
                display_model = arr[1];
                display_variant = arr[2];
                
                temp_display_brand = display_brand;
                temp_display_model = display_model;
                temp_display_variant = display_variant;
            }
            
            position_brand = findBrandIdPosition();
            
            temp_store_brandId = creditprofile.brandId;
            temp_store_modelId = creditprofile.modelId;
            temp_store_variantId = creditprofile.variantId;
            
            // Starts the model and variant reload for the brand. While isStart is true,
            // loadVariantBeforeShowSpinner and loadSpinnerNow only record positions instead of
            // opening the dialog.
            loadModelBeforeShowSpinner();
        }
        
        // Set after CheckProfile, so the profile name replaces the program name that
        // setCreditProgramSpinner wrote into this field.
        et_profile.setText(creditprofile.profileName);
        tv_model_data.setText(creditprofile.modelName);
        tv_program_data.setText(display_creditprogramname);
        tv_city_data.setText(creditprofile.city);
        // Each flag is set right before its setText, so loading a profile does not add the
        // asterisk to the program name.
        vp_assign = true;
        et_vp.setText(creditprofile.vehiclePrice);
        tv_acp_data.setText(creditprofile.acp);
        dp_assign = true;
        et_dp.setText(creditprofile.dp_percent);
        rp_assign = true;
        et_rp.setText(creditprofile.downPayment);
        tv_ti_data.setText(creditprofile.timeInstallment);
        rate_assign = true;
        et_rate.setText(creditprofile.rate);
        tt_in.setText(creditprofile.installment);
        tt_tfp.setText(creditprofile.totalFirstPayment);
        
        // Recomputes the derived DP field and both results from the loaded values instead of
        // keeping the saved ones.
        resetDownPayment();
        recalculate();
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for set result after calculated
    //----------------------------------------------------------------------------------------------------
    
    public void setCalReselt(double mCurrentInstallment, double mFirstInstallment, boolean va){
        
        try {
            
            // Both results are rounded to whole units with dot grouping. When va is true the form
            // is then saved through doSave, which runs its own validation.
            tt_in.setText(formatFigureTwoPlaces(mCurrentInstallment));
            tt_tfp.setText(formatFigureTwoPlaces(mFirstInstallment));
            
            if(va)doSave();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for formatting double
    //----------------------------------------------------------------------------------------------------
    
    public String formatFigureTwoPlaces(double n){
        // The pattern has no decimal places, so the value is rounded to whole units (HALF_EVEN by
        // default): 1234567.4 becomes "1.234.567".
        DecimalFormat formatter2 = new DecimalFormat("###,###,##0");
        return formatter2.format(n).replaceAll("\\,", "\\.");
    }
    
//----------------------------------------------------------------------------------------------------
// Method calculator
//----------------------------------------------------------------------------------------------------

    private void recalculate(){
        
        try {
            logCat("recalculate");
            
            // Get data from layout
            if(isReadyCal()){
                logCat("Ready to calculate");
                // Runs only after isReadyCal passes. Field text goes in unparsed (grouped price,
                // comma rate) with the applied program's rates, in TaskSimulator's argument order
                // and with false as the second argument.
                String store_acp = tv_acp_data.getText().toString();
                String store_vehicle_price = et_vp.getText().toString();
                String store_dp_normal = et_rp.getText().toString();
                String store_tenure = tv_ti_data.getText().toString();
                String store_publishRate = et_rate.getText().toString();
                
                TaskSimulator task = new TaskSimulator(activity, false, store_acp,store_acpRate,
                    store_vehicle_price,store_dp_normal,store_tenure,store_depreciationRateI,
                    store_depreciationRateII,store_depreciationRateIII,store_depreciationRateIV,
                    store_insuranceRate,store_tjhIIIFee,store_administrationFee,store_insuranceFee,
                    store_publishRate);
                task.execute();
                
            }else logCat("Not ready to calculate");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Same as recalculate except that true is passed as TaskSimulator's second argument; the save
     * button uses this one.
     */
    private void recalculateWithSave(){
        
        try {
            logCat("recalculateWithSave");
            
            // Get data from layout
            if(isReadyCal()){
                logCat("Ready to calculate");
                String store_acp = tv_acp_data.getText().toString();
                String store_vehicle_price = et_vp.getText().toString();
                String store_dp_normal = et_rp.getText().toString();
                String store_tenure = tv_ti_data.getText().toString();
                String store_publishRate = et_rate.getText().toString();
                
                TaskSimulator task = new TaskSimulator(activity, true, store_acp,store_acpRate,
                    store_vehicle_price,store_dp_normal,store_tenure,store_depreciationRateI,
                    store_depreciationRateII,store_depreciationRateIII,store_depreciationRateIV,
                    store_insuranceRate,store_tjhIIIFee,store_administrationFee,store_insuranceFee,
                    store_publishRate);
                task.execute();
                
            }else logCat("Not ready to calculate");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method check all data in edit text
    //----------------------------------------------------------------------------------------------------
    
    private boolean isReadyCal(){
        // True only when every input field and the program name have text, all nine program rates
        // and fees are non-empty, and the four number fields parse under checkIfNumber's rules;
        // any exception counts as not ready.
        try {
            
            if(tv_acp_data.getText().length() > 0 && et_vp.getText().length() > 0 
                && et_dp.getText().length() > 0 && et_rp.getText().length() > 0 
                && et_rate.getText().length() > 0 && tv_ti_data.getText().length() > 0
                && tv_program_data.getText().length() > 0
                && store_acpRate.length() > 0 && store_depreciationRateI.length() > 0
                && store_depreciationRateII.length() > 0 && store_depreciationRateIII.length() > 0
                && store_depreciationRateIV.length() > 0 && store_insuranceRate.length() > 0
                && store_tjhIIIFee.length() > 0 && store_administrationFee.length() > 0
                && store_insuranceFee.length() > 0 && checkIfNumber(et_vp.getText().toString(), TYPE_VP)
                && checkIfNumber(et_dp.getText().toString(), TYPE_DP) 
                && checkIfNumber(et_rp.getText().toString(), TYPE_RP) 
                && checkIfNumber(et_rate.getText().toString(), TYPE_RATE)){
                
                return true;
                
            }else return false;
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method auto calculate on change Down Payment and Vehicle Price
    //----------------------------------------------------------------------------------------------------
    
    private void resetDownPayment(){
        
        // Keeps percent and amount consistent. Percent-driven: the percent is clamped to 20..70
        // and amount = price × percent / 100, so price 200.000.000 at 30 gives 60.000.000, and 15
        // becomes 20 giving 40.000.000. Amount-driven: percent = amount / price × 100, so
        // 50.000.000 gives 25; 20.000.000 gives 10, which is raised to 20 and the amount rewritten
        // as 40.000.000.
        try {
            
            if(et_vp.getText().length() > 0 && !et_vp.getText().equals("-") && et_dp.getText().length() > 0
                && !et_dp.getText().equals("-")){
                
                // An unparseable price, such as "-", throws here and leaves both DP fields
                // untouched.
                double dbVp = Double.valueOf(et_vp.getText().toString().replaceAll("\\.", ""));
                
                if(dbVp > 9999999999d){
                    
                    dbVp = 9999999999d;
                    
                    DecimalFormat formatterVp = new DecimalFormat("###,###,##0");
                    
                    vp_assign = true;
                    et_vp.setText(formatterVp.format(dbVp).replaceAll("\\,", "\\."));
                    
                }
                
                DecimalFormat formatter = new DecimalFormat("#0.###");
                formatter.setRoundingMode(RoundingMode.HALF_UP);
                
                if(isChangedDp){
                    
                    // Both input flags are cleared because this branch rewrites the fields itself.
                    dp_input = false;
                    rp_input = false;
                    
                    double dbDp = Double.valueOf(et_dp.getText().toString().replaceAll("\\,", "."));
                
                    if(dbDp < 20){
                        dbDp = 20;
                        dp_assign = true;
                        // Clamped values are whole numbers, so no comma swap is needed when
                        // writing them.
                        et_dp.setText(formatter.format(dbDp));
                    }else if(dbDp > 70){
                        dbDp = 70;
                        dp_assign = true;
                        et_dp.setText(formatter.format(dbDp));
                    }

                    double dbRp = dbVp * dbDp / 100;

                    // A zero price or percent writes 0 as the amount.
                    if(dbVp > 0 && dbDp > 0){
                        rp_assign = true;
                        et_rp.setText(formatFigureTwoPlaces(dbRp));
                    }else {
                        rp_assign = true;
                        et_rp.setText("0");
                    }
                    
                }else{
                    
                    // The amount is stored with dot grouping, so dots are stripped before parsing.
                    double dbRp = Double.valueOf(et_rp.getText().toString().replaceAll("\\.", ""));
                    
                    if(dbVp > 0 && dbRp > 0){
                        
                        double dbDp = dbRp / dbVp * 100;
                        
                        dp_assign = true;
                        et_dp.setText(formatter.format(dbDp).replaceAll("\\.", "\\,"));
                        
                        if(dbDp < 20){
                            
                            dbDp = 20;
                            
                            dp_assign = true;
                            et_dp.setText(formatter.format(dbDp));
                            
                            dbRp = (dbVp * dbDp) / 100;
                            
                            rp_assign = true;
                            et_rp.setText(formatFigureTwoPlaces(dbRp));
                            
                        }else if(dbDp > 70){
                            
                            dbDp = 70;
                            
                            dp_assign = true;
                            et_dp.setText(formatter.format(dbDp));
                            
                            dbRp = (dbVp * dbDp) / 100;
                            
                            rp_assign = true;
                            et_rp.setText(formatFigureTwoPlaces(dbRp));
                            
                        }
                        
                    }else{
                        // A zero price or amount sets the percent to 0, which isValidToSave then
                        // rejects as out of range.
                        dp_assign = true;
                        et_dp.setText("0");
                    }
                    
                }
                
            }else{
                
                // An empty price or percent shows '-' as the amount, which fails checkIfNumber and
                // so blocks calculation.
                rp_input = false;
                rp_assign = true;
                et_rp.setText("-");
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for saving to database
    //----------------------------------------------------------------------------------------------------
    
    private void doSave(){ 
    
        try {
            
            // Validation and the duplicate-name check run on the calling thread; the database
            // write starts only when isValidToSave returns 0, otherwise the matching message is
            // shown.
            final int result = isValidToSave();
            final boolean isExist = recordExist();
            
            if(result == 0){
                
                new AsyncTask<Void, Void, String>(){
                    
                    // Filled in onPreExecute with the stored profile count and read by both the
                    // write and the result handling.
                    int countCreditProfile = 0;
                    
                    @Override
                    protected String doInBackground(Void... params) {
                        
                        logCat("doSave. Save now.");
                        
                        // Looked up before the database is opened here, because loadThumbnailImg
                        // opens and closes it itself.
                        String maThumbnailImg = loadThumbnailImg();
                        
                        try {
                            dbHelper.openDataBase();
                            
                            ContentValues cv_profile = new ContentValues();

                            cv_profile.put("profileName", et_profile.getText().toString());
                            cv_profile.put("brandId", store_brandId);
                            cv_profile.put("modelId", store_modelId);
                            cv_profile.put("variantId", store_variantId);
                            cv_profile.put("city", tv_city_data.getText().toString());
                            cv_profile.put("vehiclePrice", et_vp.getText().toString());
                            cv_profile.put("acp", tv_acp_data.getText().toString());
                            cv_profile.put("dp_percent", et_dp.getText().toString());
                            cv_profile.put("downPayment", et_rp.getText().toString());
                            cv_profile.put("timeInstallment", tv_ti_data.getText().toString());
                            cv_profile.put("installment", tt_in.getText().toString());
                            cv_profile.put("totalFirstPayment", tt_tfp.getText().toString());
                            cv_profile.put("maThumbnailImg", maThumbnailImg);
                            cv_profile.put("rate", et_rate.getText().toString());
                            cv_profile.put("modelName", tv_model_data.getText().toString());
                            cv_profile.put("creditProgramId", store_creditProgramId);
                            cv_profile.put("creditProgramName", tv_program_data.getText().toString());
                            if(isChangedDp)cv_profile.put("isChangedDp", "1");
                            else
                                cv_profile.put("isChangedDp", "0");

                            // Edit updates the row by record_id; add inserts only below 9
                            // profiles. A duplicate name writes nothing.
                            if(isEdit && !isExist){
                                dbHelper.updateRecordsInDB("t_credit_profile", cv_profile, "_id = ?", new String[]{record_id});
                            }else if(!isExist && countCreditProfile < 9){
                                dbHelper.insertRecordsInDB("t_credit_profile", null, cv_profile); 
                            }
                            
                            cv_profile.clear();
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dbHelper.close();
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onCancelled() {
                        closeDialog();
                        
                        super.onCancelled();
                    }
                    
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        
                        closeDialog();
                        
                        // Below the limit, a duplicate name shows an error and keeps the screen;
                        // otherwise catalogue mode opens Calculator, other modes broadcast
                        // creditsim.build and return RESULT_OK, and the screen closes.
                        if(countCreditProfile < 9){
                        
                            if(isExist){
                                showDialogError("Already saved same profile name.");
                            }else{
                                if(isCatalogue){
                                    
                                    Intent i = new Intent(CalculatorEdit.this, Calculator.class);
                                    i.putExtra("ISCATALOGUE", true);
                                    // A negative request code makes startActivityForResult act
                                    // like startActivity, so no result comes back here.
                                    startActivityForResult(i, -1);
                                    
                                }else{
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("ISCREATE",true);
                                    returnIntent.setAction("creditsim.build");
                                    sendBroadcast(returnIntent);
                                    setResult(RESULT_OK,returnIntent);
                                }
                                finish();
                            }
                            
                        }else{
                            
                            // At the limit an edit still finishes with RESULT_OK, while an add
                            // shows the limit message and stays.
                            if(isEdit){
                                    
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("ISCREATE",true);
                                returnIntent.setAction("creditsim.build");
                                sendBroadcast(returnIntent);
                                setResult(RESULT_OK,returnIntent);
                                finish();
                                
                            }else{
                                
                                showDialogError("You already have 9 Car Profiles. Maximum 9 Car Profiles");
                                
                            }
                            
                        }
                    }
                    
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        
                        openDialog();
                        
                        TaskCalculatorCompare tcc = new TaskCalculatorCompare(CalculatorEdit.this);
                        
                        // Runs on the UI thread before the background write.
                        countCreditProfile  = tcc.loadCreateProfile().size();
                        
                    }
                }.execute();
                
            }else{ 
                logCat("doSave. Please fill the form.");
                
                // Messages follow isValidToSave's codes 1 to 6.
                switch(result){
                    case 1:
                        showDialogError("Profile Name must be filled");
                        break;
                    case 2:
                        showDialogError("Model Car must be selected");
                        break;
                    case 3:
                        showDialogError("Vehicle Price must be filled");
                        break;
                    case 4:
                        showDialogError("All field must be filled");
                        break;
                    case 5:
                        showDialogError("Down Payment (%) range : 20-70");
                        break;
                    case 6:
                        showDialogError("Rate() range 1-99");
                        break;
                    case 7:
                        showDialogError("Already saved same profile name.");
                        break;
                }
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for check current calculated data is ready to save
    // 1=Profile Name must be filled
    // 2=Model Car must be selected
    // 3=Vehicle Price must be filled
    // 4=All field must be filled
    // 5=Down Payment (%) range : 20-70
    // 6=Rate range 1-99
    //----------------------------------------------------------------------------------------------------
    
    private int isValidToSave(){
        double dbDp = 0;
        double dbRate = 0;
        
        // Split on ", " to check that the model text holds three non-empty parts, e.g. "Brand,
        // Model, Variant".
        String[] arr = tv_model_data.getText().toString().split(", ");

        int result = 1;
        
        // DP and rate are read with a comma decimal, so "25,5" counts as 25.5. The checks below
        // stop at the first failure in the listed order.
        if(et_dp.getText().length() > 0)dbDp = Double.valueOf(et_dp.getText().toString().replaceAll("\\,", "\\."));
        if(et_rate.getText().length() > 0)dbRate = Double.valueOf(et_rate.getText().toString().replaceAll("\\,", "\\."));
        
        if(et_profile.getText().length() == 0)result = 1;
        else
            if(tv_model_data.getText().length() == 0)result = 2;
            else
                if(arr.length < 3)result = 2;
                else
                    if(arr[0].length() == 0 || arr[1].length() == 0 || arr[2].length() == 0)result = 2;
                    else
                        if(et_vp.getText().length() == 0)result = 3;
                        else
                            if(store_creditProgramId.length() == 0 || tv_program_data.getText().length() == 0 || tv_city_data.getText().length() == 0 
                                || tv_acp_data.getText().length() == 0 || et_dp.getText().length() == 0 || et_rp.getText().length() == 0
                                || tv_ti_data.getText().length() == 0 || et_rate.getText().length() == 0 || tt_in.getText().length() == 0
                                || tt_tfp.getText().length() == 0 || !checkIfNumber(et_vp.getText().toString(), TYPE_VP)
                                || !checkIfNumber(et_dp.getText().toString(), TYPE_DP) || !checkIfNumber(et_rp.getText().toString(), TYPE_RP)
                                || !checkIfNumber(et_rate.getText().toString(), TYPE_RATE))result = 4;
                            else
                                if(dbDp < 20 || dbDp > 70){
                                    logCat("dbDp:"+dbDp);
                                    result = 5;
                                }
                                else
                                    if(dbRate < 1 || dbRate > 99)result = 6;
                                    else
                                        result = 0;
                
        return result;
        
    }
    
    private boolean recordExist(){
        // True when a saved profile other than this one already uses the typed name. In edit mode
        // keeping the record's own name counts as free, so only a rename can collide.
        boolean result = false;
        
        try {
            try {
                dbHelper.openDataBase();
                
                if(isEdit){
                    logCat("recordExist record_name: "+record_name);
                    logCat("recordExist edittext: "+et_profile.getText().toString());
                    if(record_name.equals(et_profile.getText().toString()))result = false;
                    else{
                        Cursor c_exist = dbHelper.selectRecordsCursor("select * from t_credit_profile where profileName = ?", new String[]{et_profile.getText().toString()});
                        int count = c_exist.getCount();
                        logCat("Exist count: "+count);
                        c_exist.close();
                        
                        if(count > 0)result = true;
                        else
                            result = false;
                    }
                }else{
                    Cursor c_exist = dbHelper.selectRecordsCursor("select * from t_credit_profile where profileName = ?", new String[]{et_profile.getText().toString()});
                    int count = c_exist.getCount();
                    logCat("Exist count: "+count);
                    c_exist.close();
                    
                    if(count > 0)result = true;
                    else
                        result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            dbHelper.close();
        }
        
        return result;
    }
    
    private String loadThumbnailImg(){
        // imageIconUrl of store_modelId's t_model row, the last one if several match; empty when
        // none match or the query fails.
        String maThumbnailImg = "";
        
        try {
            dbHelper.openDataBase();
        
            Cursor c = dbHelper.selectRecordsFromDB("t_model", null, "modelId = ?", new String[]{store_modelId}, null, null, null);

            try {

                while(c.moveToNext()){
                    
                    maThumbnailImg = c.getString(c.getColumnIndex("imageIconUrl"));
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        
        return maThumbnailImg;
    }

//----------------------------------------------------------------------------------------------------
// Method for calling data from database async task class
//----------------------------------------------------------------------------------------------------

    public void doSetBrandList(List<Cal_Brand> list_brand, List<String> list_brand_name){
    
        // Replaces the brand lists in place so an open brand spinner sees the change through
        // sa_brand. display_brand follows position_brand, and all pending picks plus the model and
        // variant lists are cleared since they belonged to the previous brand list.
        logCat("doSetBrandList");
        
        this.list_brand.clear();
        this.list_brand.addAll(list_brand);
        this.list_brand_name.clear();
        this.list_brand_name.addAll(list_brand_name);
        
        if(sa_brand != null)sa_brand.notifyDataSetChanged();

        if(list_brand_name.size() > 0)display_brand = list_brand_name.get(position_brand);
        
        temp_display_brand = "";
        temp_store_brandId = "";
        
        temp_display_model = "";
        temp_store_modelId = "";
        
        temp_display_variant = "";
        temp_store_variantId = "";
        
        list_model.clear();
        list_model_name.clear();
        if(sa_model != null)sa_model.notifyDataSetChanged();
        
        list_variant.clear();
        list_variant_name.clear();
        if(sa_variant != null)sa_variant.notifyDataSetChanged();
        
    }

    public void doSetModelList(List<Cal_Model> list_model, List<String> list_model_name){
    
        // Replaces the models and clears the variants, restores the committed model position, then
        // loads variants for the committed position or the pending one depending on
        // isShowingSpinner.
        logCat("doSetModelList");
        
        temp_display_model = "";
        temp_store_modelId = "";
        
        temp_display_variant = "";
        temp_store_variantId = "";
        
        this.list_model.clear();
        this.list_model.addAll(list_model);
        this.list_model_name.clear();
        this.list_model_name.addAll(list_model_name);
        
        if(sa_model != null)sa_model.notifyDataSetChanged();
        
        list_variant.clear();
        list_variant_name.clear();
        if(sa_variant != null)sa_variant.notifyDataSetChanged();
        
        if(sp_model != null && list_model_name.size() > 0)sp_model.setSelection(position_model);
        
        if(isShowingSpinner){
            doCallModelTask(position_model);
        }else{
            doCallModelTask(temp_position_model);
        }
    
    }
    
    public void doSetVariantList(List<Cal_Variant> list_variant, List<String> list_variant_name){
        // Replaces the variants and restores the committed variant position; doCallVariantTask
        // then only records the pending variant, with no further load.
        logCat("doSetVariantList" + list_variant.size());
        
        temp_display_variant = "";
        temp_store_variantId = "";
        
        this.list_variant.clear();
        this.list_variant.addAll(list_variant);
        this.list_variant_name.clear();
        this.list_variant_name.addAll(list_variant_name);
        
        if(sa_variant != null)sa_variant.notifyDataSetChanged();
        
        if(sp_variant != null && list_variant_name.size() > 0)sp_variant.setSelection(position_variant);
        
        if(isShowingSpinner){
            doCallVariantTask(position_variant);
        }else{
            doCallVariantTask(temp_position_variant);
        }
    
    }
    
    /**
     * Picks the first city by default and reprices the vehicle for it when a price can be looked
     * up, then recalculates.
     */
    public void doSetCityList(List<Cal_City> list_city){
    
        try {
            logCat("doSetCityList");
            
            // Kept by reference; the city dialog's adapter reads this same list.
            this.list_city = list_city;
            
            if(list_city != null && list_city.size() > 0){
                store_cityId = list_city.get(0).areaCreditId;
                display_city = list_city.get(0).areaCreditName;
                
                logCat("City item: "+display_city);
                
                tv_city_data.setText(display_city);
                
                if(canVehiclePrice()){
                    
                    vp_input = false;

                    String vehicleprice = loadVehiclePrice(store_variantId, store_cityId);
                    
                    // Price text from t_area_price for the variant and city, regrouped for the
                    // field: 350000000 shows as "350.000.000".
                    double amount = Double.parseDouble(vehicleprice);
                    DecimalFormat formatter1 = new DecimalFormat("###,###,##0");
                    String newNumber = formatter1.format(amount);
                    
                    newNumber = newNumber.replaceAll("\\,", "\\.");
                    
                    vp_assign = true;
                    et_vp.setText(newNumber);
                    
                    resetDownPayment();
                    recalculate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }
    
    private void doCallBrandTask(int position){ 
        
        // Records the pending brand and starts TaskCalculatorLocal id 2 with its name; an index
        // past the list only logs.
        logCat("doCallBrandTask: "+position);
        
        if(list_brand != null && list_brand.size() > position){
            
            temp_display_brand = list_brand.get(position).brandName;
            temp_store_brandId = list_brand.get(position).brandId;
            
            TaskCalculatorLocal task = new TaskCalculatorLocal(activity, 2, temp_display_brand);
            task.execute();
            
        }else{
            logCat("doCallBrandTask list_brand is null");
        }
    
    }
    
    private void doCallModelTask(int position){ 
        
        // Records the pending model and starts TaskCalculatorLocal id 3 with the model id and
        // name.
        logCat("doCallModelTask: "+position);
        
        if(list_model != null && list_model.size() > position){
            logCat("list_model is not null. list_model size:"+list_model.size());
            
            temp_display_model = list_model.get(position).modelName;
            temp_store_modelId = list_model.get(position).modelId;
            
            TaskCalculatorLocal task = new TaskCalculatorLocal(activity, 3, temp_store_modelId, temp_display_model);
            task.execute();
            
        }else logCat("doCallModelTask list_model is null");
        
    }
    
    private void doCallVariantTask(int position){
        
        // Only records the pending variant; an index past the list leaves the pending values
        // unchanged.
        logCat("doCallVariantTask: "+position);
        
        if(list_variant != null && list_variant.size() > position){
            
            temp_display_variant = list_variant.get(position).type;
            temp_store_variantId = list_variant.get(position).variantId;
            
        }else{
            logCat("doCallVariantTask list_variant is null");
        }
    
    }
    
    public void CheckProfile(String brandName){
        // Revalidates the stored vehicle and program. When the model id is gone from t_model, the
        // brand's first model and its first variant replace it in creditprofile, the price is
        // reloaded for the profile's city, and a notice is queued. Programs are then reloaded, and
        // the sync runs when online or the expiry check when offline.
        dbHelper.openDataBase();
        if(!rowExists("SELECT 1 FROM t_model WHERE modelId = ?", new String[]{store_modelId})){
            carModelIsAvailable = false;
            loadFormModel(brandName);
            Cal_Model choosenModel = list_model.get(0);
            creditprofile.modelId = choosenModel.modelId;
            this.store_modelId = choosenModel.modelId;
            String modelName = choosenModel.modelName;
            loadFormVariant(creditprofile.modelId);
            Cal_Variant choosenVariant = list_variant.get(0);
            creditprofile.variantId = choosenVariant.variantId;
            this.store_variantId = choosenVariant.variantId;
            String variantName = choosenVariant.type;
            
            creditprofile.modelName = brandName +", "+ modelName +", "+ variantName;
            // The last city whose name matches the profile's wins; no match uses the first city.
            int indexCity = 0;
            for(int i=0;i<list_city.size();i++){
                if(list_city.get(i).areaCreditName.equalsIgnoreCase(creditprofile.city)){
                    indexCity = i;
                }
            }
            String vehicleprice = loadVehiclePrice(this.store_variantId, list_city.get(indexCity).areaCreditId);
            creditprofile.vehiclePrice = vehicleprice;
            
            // Queued for setAlertDialogExpired, which shows it once carModelIsAvailable is false.
            message.append("Current Car Model is not available, please choose another Car Model. \n");
            
        }else{
            loadFormModel(brandName);
            loadFormVariant(creditprofile.modelId);
        }
        
        loadCreditProgram();
        setCreditProgramSpinner();
        
        // Online, the sync's onPostExecute runs the expiry check; offline it runs here on the
        // local data.
        if(Utility.checkConnection(this)){
            CreditProgramSync calc = new CreditProgramSync();
            calc.execute();
        }else{
            checkCreditProgramExpired();
        }
    }
    
    /**
     * Flags the stored program as unavailable when today is outside its start and end dates or
     * when it is no longer linked to the current brand and model; either case queues the same
     * notice.
     */
    public void checkCreditProgramExpired(){
        dbHelper.openDataBase();
        try{
            // date('now') is SQLite's current date in UTC, compared against the date parts of both
            // period columns.
            boolean notExpired = rowExists("SELECT 1 FROM t_credit_program WHERE _id = ? and date(endPeriod) >= date('now') and date(startPeriod) <= date('now') ", new String[]{store_creditProgramId});
            boolean available = rowExists("SELECT 1 FROM t_credit_program_model WHERE creditProgramId = ? and brandId = ? and modelId = ?", new String[]{store_creditProgramId, store_brandId, store_modelId});
            if(!notExpired || !available){
                creditProgramIsAvailable = false;
                message.append("Current Credit Program has expired, please choose another Credit Program.\n");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        dbHelper.close();
    }
    
    /**
     * True when the query returns at least one row; it needs the database already open and closes
     * the cursor in all cases.
     */
    private boolean rowExists(String sql, String[] args){
        Cursor c = dbHelper.selectRecordsCursor(sql, args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
    
//----------------------------------------------------------------------------------------------------
// Method for calling from database
//----------------------------------------------------------------------------------------------------
    
    private int loadFormModel(String index){
        
        // Loads the brand's models ordered by displayOrder and appends them to list_model and
        // list_model_name; the lists are cleared only when no row matches. Returns the list size
        // after appending, or 0 when nothing matched or the query failed.
        int count = 0;
        
        try {
            dbHelper.openDataBase();
        
            Cursor c = dbHelper.selectRecordsFromDB("t_model", null, "brandName = ?", new String[]{index}, null, null, "displayOrder");

            try {

                if(c.getCount() > 0 && c.moveToFirst()){
                        
                    do{
                
                        Cal_Model _obj = new Cal_Model();

                        _obj.modelId = c.getString(c.getColumnIndex("modelId"));
                        _obj.modelName = c.getString(c.getColumnIndex("modelName"));
                        _obj.imageIconUrl = c.getString(c.getColumnIndex("imageIconUrl"));
                        _obj.mainImageUrl = c.getString(c.getColumnIndex("mainImageUrl"));
                        _obj.imageCoverFlowUrl = c.getString(c.getColumnIndex("imageCoverFlowUrl"));
                        _obj.brandName = c.getString(c.getColumnIndex("brandName"));
                        _obj.lastSynchDate = c.getString(c.getColumnIndex("lastSynchDate"));

                        list_model.add(_obj);

                        list_model_name.add(_obj.modelName);

                    }while(c.moveToNext());

                    if(list_model != null){

                        logCat("list_model size:"+list_model.size());
                        count = list_model.size();

                    }else 
                        logCat("list_model is null");

                    
                }else{
                    logCat("list_model cursor is null");
                    list_model.clear();
                    list_model_name.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        
        return count;
        
    }
    
    private int loadFormVariant(String index){
    
        // Loads the model's variants ordered by _id and appends them to list_variant and
        // list_variant_name, clearing them only when no row matches; the count follows the same
        // rule as loadFormModel.
        int count = 0;
        
        try {
            dbHelper.openDataBase();
        
            Cursor c = dbHelper.selectRecordsFromDB("t_model_variants_awo", null, "modelId = ?", new String[]{index}, null, null, "_id");

            try {

                if(c.getCount() > 0 && c.moveToFirst()){
                        
                    do{
                
                        Cal_Variant _obj = new Cal_Variant();
                        
                        _obj.variantId = c.getString(c.getColumnIndex("variantId"));
                        _obj.type = c.getString(c.getColumnIndex("type"));
                        _obj.specification = c.getString(c.getColumnIndex("specification"));
                        _obj.indicatorPrice = c.getString(c.getColumnIndex("indicatorPrice"));
                        _obj.modelId = c.getString(c.getColumnIndex("modelId"));
                        _obj.name = c.getString(c.getColumnIndex("name"));
                        _obj.mainImageUrl = c.getString(c.getColumnIndex("mainImageUrl"));

                        list_variant.add(_obj);

                        list_variant_name.add(_obj.type);

                    }while(c.moveToNext());

                    if(list_variant != null){

                        logCat("list_variant size:"+list_model.size());
                        logCat("list_variant size:"+list_variant.size());
                        count = list_variant.size();

                    }else 
                        logCat("list_variant is null");

                    
                }else{
                    logCat("list_variant cursor is null");
                    list_variant.clear();
                    list_variant_name.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        
        return count;
        
    }
    
    private void loadCreditProgram(){
        
        // Rebuilds list_creditprogram for the current brand and model from linked ids, keeping
        // only programs valid today that have a name. When no linked id is found the previous list
        // is kept as it was.
        logCat("creditprogram task.");

        ArrayList<String> list_creditProgramId = loadCreditId(this.store_brandId, this.store_modelId);

        if(list_creditProgramId != null && list_creditProgramId.size() > 0){
            
            list_creditprogram.clear();
            temp_list_creditprogram.clear();
            
            temp_list_creditprogram = loadCreditProgram(list_creditProgramId);
            
            if(temp_list_creditprogram != null && temp_list_creditprogram.size() > 0){
                
                logCat("2list_creditprogram size:"+ temp_list_creditprogram.size());
                
                for(int i=0;i<temp_list_creditprogram.size();i++){
                    Cal_CreditProgram obj = temp_list_creditprogram.get(i);
                    if(obj.creditProgramName != null)
                        list_creditprogram.add(temp_list_creditprogram.get(i));
                }

            }else
                logCat("2list_creditprogram is null.");
            
        }else
            logCat("creditProgramId is null.");
        
        checkPos_creditprogram = 0;
        
        // With a profile loaded, the last program whose name matches the profile's becomes the
        // checked row; otherwise row 0 stays checked.
        if(creditprofile != null)
            for(int i=0;i<list_creditprogram.size();i++){
                if(creditprofile.creditProgramName.equalsIgnoreCase(list_creditprogram.get(i).creditProgramName)){
                    checkPos_creditprogram = i;
                }
            }
    }

    private void setCreditProgramSpinner(){
        // Selects the program whose _id matches the profile's (last match, else the first), writes
        // its id and name back into creditprofile and puts the name in et_profile. An empty list
        // changes nothing.
        int indexCreditProgram = 0;
        
        if(list_creditprogram.size() > 0){
            for(int i=0;i<list_creditprogram.size();i++){
                Cal_CreditProgram obj = list_creditprogram.get(i);
                if(obj._id.equalsIgnoreCase(creditprofile.creditProgramId)){
                    indexCreditProgram = i;
                }
            }
            
            checkPos_creditprogram = indexCreditProgram;
            
            Cal_CreditProgram choosen_CreditProgram = list_creditprogram.get(indexCreditProgram);
            creditprofile.creditProgramId = choosen_CreditProgram._id;
            creditprofile.creditProgramName = choosen_CreditProgram.creditProgramName;
            et_profile.setText(choosen_CreditProgram.creditProgramName);
        }
    }
    
    private void doCallCreditProgramTask(final String item){
        // Clears the program list and reloads it in the background under its own progress dialog.
        // Afterwards, with a name given, the profile's program position is looked up; with a null
        // name the form is reset to defaults. Without a brand and model the list simply stays
        // empty.
        list_creditprogram.clear();
        if(this.store_brandId != null && this.store_modelId != null 
            && this.store_brandId.length() > 0 && this.store_modelId.length() > 0){
            
            logCat("store_brandId:"+this.store_brandId+" store_modelId:"+this.store_modelId);

           new AsyncTask<Void, Void, String>(){
               
               @Override
               protected String doInBackground(Void... params) {
                   
                   loadCreditProgram();

                   return null;
               }
               
               @Override
               protected void onCancelled() {
                   dialog.dismiss();
                   super.onCancelled();
               }
               
               @Override
               protected void onPreExecute() {
                   super.onPreExecute();

                   dialog = new ProgressDialog(activity);
                   dialog.setMessage("please wait...");
                   dialog.setIndeterminate(true);
                   dialog.setCancelable(false);
                   dialog.show();
               }

               @Override
               protected void onPostExecute(String result) {
                   super.onPostExecute(result);
                   
                   if(item != null && list_creditprogram != null){
                       
                       int pos = 0;
                       
                       for(Cal_CreditProgram cp : list_creditprogram){
                           
                           // Compares with creditprofile's program id, so a profile must be loaded
                           // on this path.
                           if(cp._id.equals(creditprofile.creditProgramId)){
                               checkPos_creditprogram = pos;
                               break;
                           }
                           
                           pos ++;
                       }
                       
                       // Position 0 stands for both the first program and no match; in either case
                       // the first program is applied.
                       if(checkPos_creditprogram == 0){
                           clickCreditProgram(0); //default
                       }
                       
                   }else{
                       
                       // Reset to add-mode defaults, with the percent driving the amount, before
                       // the first program is applied.
                       isChangedDp = true;
                       tv_acp_data.setText("ACP");
                       display_publishRate = "6,5";
                       rate_assign = true;
                       et_rate.setText(display_publishRate);
                       vp_assign = true;
                       et_vp.setText("0");
                       dp_assign = true;
                       et_dp.setText("30");
                       tv_ti_data.setText("12");

                       checkPos_creditprogram = 0;
                       checkPos_city = 0;
                       checkPos_acp = 0;
                       checkPos_ti = 0;
                       
                       clickCreditProgram(0); //default
                       
                   }
                   
                   dialog.dismiss();
               }
               
           }.execute();
           
        }
    }
    
    private void loadModelBeforeShowSpinner(){
        // Falls back to the first brand name when none is chosen, then starts TaskCalculatorLocal
        // id 6 for that brand.
        if(display_brand.length() == 0 && list_brand_name.size() > 0){
            display_brand = list_brand_name.get(0);
        }
        
        TaskCalculatorLocal task = new TaskCalculatorLocal(activity, 6, display_brand);
        task.execute();
        
    }
    
    public void loadVariantBeforeShowSpinner(List<Cal_Model> list_model, List<String> list_model_name){
        
        // Replaces the model lists, notifying the adapter after clearing and after refilling.
        // Picks the first model when none is committed, restores the model position on the first
        // edit pass, then starts TaskCalculatorLocal id 7 with the model id and name.
        this.list_model.clear();
        this.list_model_name.clear();
        
        if(sa_model != null)sa_model.notifyDataSetChanged();
        
        this.list_model.addAll(list_model);
        this.list_model_name.addAll(list_model_name);
        
        if(sa_model != null)sa_model.notifyDataSetChanged();
        
        if((store_modelId.length() == 0 || display_model.length() == 0) && list_model.size() > 0 && list_model_name.size() > 0){
            store_modelId = list_model.get(0).modelId;
            display_model = list_model_name.get(0);
        }
        
        if(isStart && isEdit){
            
            position_model = findModelIdPosition();
            
        }
        
        TaskCalculatorLocal task = new TaskCalculatorLocal(activity, 7, store_modelId, display_model);
        task.execute();
        
    }
    
    public void loadSpinnerNow(List<Cal_Variant> list_variant, List<String> list_variant_name){
        
        // Replaces the variant lists. On the first pass in edit mode it only restores the variant
        // position and ends that pass by clearing isStart; any later call opens the vehicle
        // dialog.
        this.list_variant.clear();
        this.list_variant_name.clear();
            
        if(sa_variant != null)sa_variant.notifyDataSetChanged();
        
        this.list_variant.addAll(list_variant);
        this.list_variant_name.addAll(list_variant_name);
        
        if(sa_variant != null)sa_variant.notifyDataSetChanged();
        
        if(isStart && isEdit){
            position_variant = findVariantIdPosition();
            isStart = false;
        }else{
            showSpinner();
        }
        
    }
    
    public void setAlertDialogExpired(){ 
        // Shows the queued notice when the model or the program was found unavailable. OK reloads
        // the programs under the current program name; Cancel leaves the screen.
        if(!creditProgramIsAvailable || !carModelIsAvailable){
        
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        doCallCreditProgramTask(display_creditprogramname);
                        carModelIsAvailable = false;
                        creditProgramIsAvailable = false;
                        // Cleared so that the edit branch of CreditProgramSync.onPostExecute,
                        // which tests for null, does not show the notice again.
                        message = null;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        onBackPressed();
                        break;
                    }
                }
            };
    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message.toString()).setPositiveButton("OK", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();
        }
    }
    
    private void doAssignTempValue(
        final int select_brand, 
        final int select_model, 
        final int select_variant, 
        final Spinner sp_brand, 
        final Spinner sp_model, 
        final Spinner sp_variant){
        
        // Seeds the pending picks from the given indices under the counted progress dialog, then
        // after 3000 ms attaches the listeners, applies the selections and closes the dialog.
        // showSpinnerIfReady waits for that close, so the picker appears only after the selections
        // are set.
        new AsyncTask<Void, Void, String>(){
            
            @Override
            protected String doInBackground(Void... params) {
            
                if(list_brand.size() > select_brand){
                    temp_store_brandId = list_brand.get(select_brand).brandId;
                    temp_display_brand = list_brand.get(select_brand).brandName;
                }
                
                if(list_model.size() > select_model){
                    temp_store_modelId = list_model.get(select_model).modelId;
                    temp_display_model = list_model.get(select_model).modelName;
                }
                
                if(list_variant.size() > select_variant){
                    temp_store_variantId = list_variant.get(select_variant).variantId;
                    temp_display_variant = list_variant.get(select_variant).type;
                }
                
                return null;
            }

            @Override
            protected void onCancelled() {
                closeDialog(); 
                super.onCancelled();
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                
                openDialog();
                
            }
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sp_brand.setOnItemSelectedListener(sl_brand);
                        sp_model.setOnItemSelectedListener(sl_model);
                        sp_variant.setOnItemSelectedListener(sl_variant);

                        if(list_brand_name.size() > select_brand)sp_brand.setSelection(select_brand);
                        if(list_model_name.size() > select_model)sp_model.setSelection(select_model);
                        if(list_variant_name.size() > select_variant)sp_variant.setSelection(select_variant);
                    
                        closeDialog();
                    }
                }, 3000);
                
                
            }
                
        }.execute();
        
    }
    
    private void showSpinner(){
        
        Bundle bundle = getIntent().getExtras();
        
        try {
            
            // Builds the vehicle dialog over the shared name lists, takes each initial row from
            // the committed ids (0 when not found) and shows the dialog once the progress dialog
            // is gone.
            final Dialog modelDialog = new Dialog(activity);
            modelDialog.setCancelable(true);
        
            View view_model = LayoutInflater.from(activity).inflate(R.layout.calculator_edit_model, null);
            sp_brand = (Spinner)view_model.findViewById(R.id.sp_brand);
            sp_model = (Spinner)view_model.findViewById(R.id.sp_model);
            sp_variant = (Spinner)view_model.findViewById(R.id.sp_variant);
            
            Button btn_done = (Button)view_model.findViewById(R.id.btn_done);
            Button btn_cancel = (Button)view_model.findViewById(R.id.btn_cancel);

            sa_brand = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_brand_name);
            sa_brand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            sa_model = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_model_name);
            sa_model.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            sa_variant = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_variant_name);
            sa_variant.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            sp_brand.setAdapter(sa_brand);
            sp_model.setAdapter(sa_model);
            sp_variant.setAdapter(sa_variant);
            
            position_brand = findBrandIdPosition();
            position_model = findModelIdPosition();
            position_variant = findVariantIdPosition();
            
            int select_brand 	= (position_brand <= list_brand_name.size()) ? position_brand : 0;
            int select_model 	= (position_model <= list_model_name.size()) ? position_model : 0;
            int select_variant 	= (position_variant <= list_variant_name.size()) ? position_variant : 0;
            
            doAssignTempValue(select_brand, select_model, select_variant, sp_brand, sp_model, sp_variant);
            
            modelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            modelDialog.setContentView(view_model);
            modelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            btn_done.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    
                    // Done commits the pending picks and writes "brand, model, variant" to the
                    // model field. Programs are then refreshed: online through CreditProgramSync,
                    // offline by an error message and setValueProfile; edit mode also calls
                    // setValueProfile.
                    position_brand = temp_position_brand;
                    position_model = temp_position_model;
                    position_variant = temp_position_variant;
                    
                    display_brand = temp_display_brand;
                    display_model = temp_display_model;
                    display_variant = temp_display_variant;
                        
                    store_brandId = temp_store_brandId;
                    store_modelId = temp_store_modelId;
                    store_variantId = temp_store_variantId;
                    
                    tv_model_data.setText(display_brand+", "+display_model+", "+display_variant);
                    
                    if(Utility.checkConnection(v.getContext())){
                        CreditProgramSync calc = new CreditProgramSync();
                        calc.execute();
                    }else{
                        Utility.showDialogMsg(v.getContext(), getResources().getString(R.string.msg_somethingwrong)); 
                        setValueProfile();
                    }

                    if(isEdit){
                        setValueProfile();
                    }
                    
                    modelDialog.dismiss();
                    
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Cancel commits nothing; this check only logs the current ids.
                    if(store_brandId != null && store_modelId != null 
                        && store_brandId.length() > 0 && store_modelId.length() > 0){
                        
                        logCat("store_brandId:"+store_brandId+" store_modelId:"+store_modelId);
                        
                    }
                    
                    modelDialog.dismiss();
                    
                }
            });

            // Show and check is dialog is ready to show spinner
            showSpinnerIfReady(modelDialog);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private void showCreditProgramList(){
    
        // Lists list_creditprogram with the current row checked; a valid pick applies that
        // program, and any other index falls back to setDefaultValue.
        if(list_creditprogram != null)
            logCat("showCreditProgramList. list_creditprogram size: "+list_creditprogram.size());
        else
            logCat("showCreditProgramList. list_creditprogram is null");
        
        AlertDialog.Builder modelDialog = new AlertDialog.Builder(activity);
        
        ListAdapter_CreditProgram lac = new ListAdapter_CreditProgram(activity, list_creditprogram);
        
        modelDialog.setTitle("Choose Credit Program");
        modelDialog.setAdapter(lac, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item) {
                
                checkPos_creditprogram = item;
                
                if(list_creditprogram != null && list_creditprogram.size() > item){
                    
                    logCat("showCreditProgramList list_creditprogram is not null");
                    
                    clickCreditProgram(item);
                    

                }else{
                    logCat("showCreditProgramList list_creditprogram is null");
                    setDefaultValue();
                }
            
            }
        });
        
        modelDialog.show();
        
    }
    
    private void clickCreditProgram(int item){
        
        // Applies a program: copies its rates and fees, shows its name, reprices the vehicle for
        // the current variant and city when a price exists, resets ACP, DP 30 percent
        // (percent-driven) and tenure 12, takes the published rate, then recomputes. An index past
        // the list zero-fills the rates and clears the program name.
        if(list_creditprogram != null && list_creditprogram.size() > item){
        
            logCat("showCreditProgramList list_creditprogram is not null");

            store_acpRate = list_creditprogram.get(item).acpRate;
            store_depreciationRateI = list_creditprogram.get(item).depreciationRateI;
            store_depreciationRateII = list_creditprogram.get(item).depreciationRateII;
            store_depreciationRateIII = list_creditprogram.get(item).depreciationRateIII;
            store_depreciationRateIV = list_creditprogram.get(item).depreciationRateIV;
            store_insuranceRate = list_creditprogram.get(item).insuranceRate;
            store_tjhIIIFee = list_creditprogram.get(item).tjhIIIFee;
            store_administrationFee = list_creditprogram.get(item).administrationFee;
            store_insuranceFee = list_creditprogram.get(item).insuranceFee;
            logCat("clickCreditProgram. creditProgramName: "+list_creditprogram.get(item).creditProgramName);
            display_creditprogramname = list_creditprogram.get(item).creditProgramName;
            display_publishRate = list_creditprogram.get(item).publishRate;

            logCat("CreditProgra item: "+display_creditprogramname);

            tv_program_data.setText(display_creditprogramname);
            // The id saved with the profile; checkCreditProgramExpired tests this one.
            store_creditProgramId = list_creditprogram.get(item)._id;

            if(canVehiclePrice()){
                String vehicleprice = loadVehiclePrice(store_variantId, store_cityId);

                logCat("vehicleprice: "+vehicleprice);
                vp_input = false;

                double amount = Double.parseDouble(vehicleprice);

                DecimalFormat formatter1 = new DecimalFormat("###,###,##0");

                String newNumber = formatter1.format(amount);
                newNumber = newNumber.replaceAll("\\,", "\\.");
                vp_assign = true;
                et_vp.setText(newNumber);
                resetDownPayment();
            }
            
            isChangedDp = true;
            tv_acp_data.setText("ACP");
            dp_assign = true;
            et_dp.setText("30");
            // Row 0 of the tenure list is 12, matching the text written below.
            checkPos_ti = 0;
            tv_ti_data.setText("12");

            rate_input = false;
            // publishRate is parsed with parseDouble, so it must be dot-decimal text; "6.5" is
            // shown as "6,5".
            double amount = Double.parseDouble(display_publishRate);

            DecimalFormat formatter = new DecimalFormat("#0.###");
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            String newNumber = formatter.format(amount);

            rate_assign = true;
            et_rate.setText(newNumber.replaceAll("\\.", "\\,"));

            resetDownPayment();
            recalculate();
                    
            
        }else{                        
            logCat("showCreditProgramList list_creditprogram is null");
            setDefaultValue();
            tv_program_data.setText("");
            
        }
        
    }
    
    private void setDefaultValue(){
        
        // Makes the form calculable without a program: empty rates and fees become "0" so
        // isReadyCal can pass, and empty rate, price and DP fields get 6,5, 0 and 30. Every check
        // position returns to the first row before recomputing.
        if(this.store_acpRate == null || this.store_acpRate.length() == 0)
            this.store_acpRate = "0";
        if(this.store_depreciationRateI == null || this.store_depreciationRateI.length() == 0)
            this.store_depreciationRateI = "0";
        if(this.store_depreciationRateII == null || this.store_depreciationRateII.length() == 0)
            this.store_depreciationRateII = "0";
        if(this.store_depreciationRateIII == null || this.store_depreciationRateIII.length() == 0)
            this.store_depreciationRateIII = "0";
        if(this.store_depreciationRateIV == null || this.store_depreciationRateIV.length() == 0)
            this.store_depreciationRateIV = "0";
        if(this.store_insuranceRate == null || this.store_insuranceRate.length() == 0)
            this.store_insuranceRate = "0";
        if(this.store_tjhIIIFee == null || this.store_tjhIIIFee.length() == 0)
            this.store_tjhIIIFee = "0";
        if(this.store_administrationFee == null || this.store_administrationFee.length() == 0)
            this.store_administrationFee = "0";
        if(this.store_insuranceFee == null || this.store_insuranceFee.length() == 0)
            this.store_insuranceFee = "0";
        // A null id becomes empty; an empty id stays as it is.
        if(this.store_creditProgramId == null || this.store_creditProgramId.length() == 0)
            this.store_creditProgramId = "";
        if(et_rate.length() == 0){
            rate_input = false;
            display_publishRate = "6,5";
            rate_assign = true;
            et_rate.setText(display_publishRate);
        }
        if(et_vp.length() == 0){
            vp_input = false;
            vp_assign = true;
            et_vp.setText("0");
        }
        if(et_dp.length() == 0){
            dp_input = false;
            dp_assign = true;
            et_dp.setText("30");
        }
        
        checkPos_creditprogram = 0;
        checkPos_city = 0;
        checkPos_acp = 0;
        checkPos_ti = 0;

        resetDownPayment();
        recalculate();
        
    }
    
    private void showCityList(){
    
        // A pick updates the city id and name and reprices the vehicle when a price exists;
        // recalculate runs even when the index is outside the list.
        AlertDialog.Builder modelDialog = new AlertDialog.Builder(activity);
        
        ListAdapter_City lac = new ListAdapter_City(activity, list_city);
        
        modelDialog.setTitle("Choose City");
        modelDialog.setAdapter(lac, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item) {
                
                checkPos_city = item;
                
                if(list_city != null && list_city.size() > item){
                    
                    store_cityId = list_city.get(item).areaCreditId; 
                    display_city = list_city.get(item).areaCreditName;
                    
                    logCat("City item: "+display_city);
                    
                    tv_city_data.setText(display_city);
                    
                    if(canVehiclePrice()){
                
                        vp_input = false;

                        String vehicleprice = loadVehiclePrice(store_variantId, store_cityId);

                        double amount = Double.parseDouble(vehicleprice);

                        DecimalFormat formatter1 = new DecimalFormat("###,###,##0");

                        String newNumber = formatter1.format(amount);

                        newNumber = newNumber.replaceAll("\\,", "\\.");

                        vp_assign = true;
                        et_vp.setText(newNumber);

                        resetDownPayment();

                    }
                    
                }
                
                recalculate();
            
            }
        });
        
        modelDialog.show();
    
    }
    
    private void showACPList(){
        // Two fixed choices under the title "TACP"; any pick marks the program name as changed and
        // recomputes.
        AlertDialog.Builder modelDialog = new AlertDialog.Builder(activity);
        final ListAdapter_ACP laa = new ListAdapter_ACP(activity);
        modelDialog.setTitle("TACP");
        modelDialog.setAdapter(laa, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item) {
                checkPos_acp = item;
                String acp = laa.getItem(item);
                
                logCat("ACP item: "+acp);
                
                tv_acp_data.setText(acp);
                
                setCustomCreditProgramName();
                
                recalculate();
            }
        });
        modelDialog.show();
    }
    
    private void showTIList(){
        // Tenure choice from 12, 24, 36 and 48 months; a pick marks the program name as changed
        // and recomputes.
        AlertDialog.Builder modelDialog = new AlertDialog.Builder(activity);
        final ListAdapter_TI lti = new ListAdapter_TI(activity);
        modelDialog.setTitle("Choose TI");
        modelDialog.setAdapter(lti, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item) {
                checkPos_ti = item;
                String ti = lti.getItem(item);
                
                logCat("TI item: "+ti);
                
                tv_ti_data.setText(ti);
                
                setCustomCreditProgramName();
                recalculate();
            }
        });
        modelDialog.show();
    }
    
    public void showDisclaimer(){
        
        // Shows the disclaimer with its checkbox preloaded from Utility.getChecked, with the
        // Cancel button hidden. OK starts the credit program sync when online, or leaves the
        // screen with an error when offline, and stores the checkbox state.
        final Dialog dialog = new Dialog(activity);
        
        View view = LayoutInflater.from(activity).inflate(R.layout.calculator_disclaimer, null);
        
        final CheckBox cbShow = (CheckBox)view.findViewById(R.id.cbShow);
        cbShow.setChecked(Utility.getChecked(activity));
        
        TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
        tvContent.setText(this.getResources().getString(R.string.disclaimer));
        
        Button btnOK = (Button)view.findViewById(R.id.btnOK);
        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        
        btnOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                
                checkCreditProgram();
                
                if(Utility.checkConnection(v.getContext())){
                    CreditProgramSync calc = new CreditProgramSync();
                    calc.execute();
                }else{
                    onBackPressed();
                    Utility.showDialogMsg(v.getContext(), getResources().getString(R.string.msg_somethingwrong)); 
                }
                
                // The stored flag is what onCreate's catalogue path checks to skip the disclaimer
                // next time.
                Utility.saveChecked(CalculatorEdit.this, cbShow.isChecked());
                
                dialog.dismiss();
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
                dialog.dismiss();
            }
        });
        
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }
    
    /**
     * Background sync of the model catalogue, areas, prices and credit programs, followed by
     * reloading the programs on the UI thread. It uses its own progress dialog, not the counted
     * shared one.
     */
    public class CreditProgramSync extends AsyncTask<Void, Void, String>
        {
            private ProgressDialog dialogue;

            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    dbHelper = DBHelper.getDBAdapterInstance(activity.getApplicationContext());
                    
                    // Sends the last stored credit-refresh date; the response's
                    // lastSynchronizeDate becomes lastSyncDate, which setCreditProgram and
                    // setLastSynchronizeDate store.
                    String lastSynchronizeDate = getLastSynchronizeDate("/RefreshAllDataCredit");
                    logCat("lastSynchronizeDate: "+ lastSynchronizeDate);
                    
                    JSONObject j = new JSONObject();
                    j.put("lastSynchronizeDate", lastSynchronizeDate);
                    
                    CallJSON ws = new CallJSON();
                    logCat("URL: "+ws.getURL() + "/RefreshAllDataCredit");
                    JSONObject jsonReturnRes = ws.getResponseAsObjAfter_dWcf(ws.getURL() + "/RefreshAllDataCredit", j);
                    lastSyncDate = jsonReturnRes.getString("lastSynchronizeDate");
                    
                    JSONObject jsonAreaCreditInfo = jsonReturnRes.getJSONObject("areaCreditInfo");
                    JSONObject jsonAreaPriceInfo = jsonReturnRes.getJSONObject("areaPriceInfo");
                    JSONObject jsonCreditProgram = jsonReturnRes.getJSONObject("creditProgram"); 
                    
                    if(ISDEBUG){
                        if(jsonAreaCreditInfo != null)logCat("jsonAreaCreditInfo json: "+jsonAreaCreditInfo.toString());
                        if(jsonAreaPriceInfo != null)logCat("jsonAreaPriceInfo json: "+jsonAreaPriceInfo.toString());
                        if(jsonCreditProgram != null)logCat("jsonCreditProgram json: "+jsonCreditProgram.toString());
                    }
                    
                    // Order: catalogue, then areas and prices, then programs, then the date.
                    // setAreaInfo and setCreditProgram rethrow failures, so a failure skips the
                    // later steps, the date is not advanced, and the next sync asks again from the
                    // old date.
                    getAllModelVariant();
                    
                    setAreaInfo(jsonAreaCreditInfo, jsonAreaPriceInfo);
                    setCreditProgram(jsonCreditProgram);
                    
                    setLastSynchronizeDate("/RefreshAllDataCredit");
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return null;
            }
            
            /**
             * For each locally stored brand, refreshes its models and then each model's variants
             * through the handlers, using the last model-sync date; a failing brand is logged and
             * the loop moves on. The model-sync date is written at the end even when some brands
             * failed.
             */
            public void getAllModelVariant(){
            
                TaskCalculatorLocal taskCalculatorLocal = new TaskCalculatorLocal(activity);
                GetModelListHandler modelListHandler = new GetModelListHandler();
                GetModelDetailAWOHandler variantListHandler = new GetModelDetailAWOHandler();
                
                new ArrayList<String>();
                new ArrayList<String>();
                
                List<Cal_Brand> list_brand = taskCalculatorLocal.loadFormBrand();
                String lastSynchronizeDate = getLastSynchronizeDate("/GetModelSynchronize");

                for(int i=0;i<list_brand.size();i++){
                    try {
                        
                        modelListHandler.populateListEx(activity, list_brand.get(i).brandName, true);
                        
                        taskCalculatorLocal.setIndex(list_brand.get(i).brandName);
                        
                        List<Cal_Model> list_model = taskCalculatorLocal.loadFormModel();
                    
                        for(int j=0;j<list_model.size();j++){
                            
                            variantListHandler.populateListsEx(activity, list_model.get(j).modelId, list_model.get(j).modelName, lastSynchronizeDate);
                            
                        }
                        
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                setLastSynchronizeDate("/GetModelSynchronize");
                
            }
            
            /**
             * Reads the stored date for a method name; a missing or empty row gives 2010-01-01
             * 00:00:00.
             */
            private String getLastSynchronizeDate(String methodName){
                
                String lastSynchronizeDate = "";
                
                try {
                    dbHelper.openDataBase();
                
                    Cursor c = dbHelper.selectRecordsFromDB("t_last_synchronize_date", null, "methodName = ?", new String[]{methodName}, null, null, null);
                    
                    if(c.getCount() > 0 && c.moveToFirst()){
                        lastSynchronizeDate = c.getString(c.getColumnIndex("lastUpdateDate"));
                    }
                    
                    c.close();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.close();
                }
                
                if(lastSynchronizeDate == null || lastSynchronizeDate.length() == 0)lastSynchronizeDate = "2010-01-01 00:00:00";
                
                return lastSynchronizeDate;
            }
            
            /**
             * Upserts the method's row with lastSyncDate from the credit-refresh response, so both
             * method names receive the server's date; count(1) decides between update and insert.
             */
            private void setLastSynchronizeDate(String methodName){
                
                String lastSynchronizeDate = "";
                
                try {
                    dbHelper.openDataBase();
                
                    Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_last_synchronize_date where methodName = ?", new String[]{methodName});
                    
                    if(c_exist.moveToFirst()){
                        
                        ContentValues cv = new ContentValues();

                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");
                        lastSynchronizeDate = formatter.format(new Date());

                        cv.put("methodName", methodName);
                        cv.put("lastUpdateDate", lastSyncDate);

                        if(c_exist.getInt(0) > 0){
                            logCat("update table --- t_last_synchronize_date");
                            dbHelper.updateRecordsInDB("t_last_synchronize_date", cv, "methodName = ?", new String[]{methodName});
                        }else{
                            logCat("insert table --- t_last_synchronize_date");
                            dbHelper.insertRecordsInDB("t_last_synchronize_date", null, cv);
                        }
                    }

                    c_exist.close();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.close();
                }
            
            }
            
            /**
             * Edit mode reloads programs, checks expiry and, except on the first pass after
             * opening, selects the first program. Add and catalogue modes apply the first program;
             * catalogue mode registers its listeners here on the first sync.
             */
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // Programs are reloaded from the tables just written, before any program is
                // applied.
                loadCreditProgram();
                if(isEdit){
                    checkCreditProgramExpired();
                     if(message != null){
                        setAlertDialogExpired();
                    }
                    if(EDIT_FIELD){
                        checkPos_creditprogram = 0;
                        clickCreditProgram(0);
                    }
                    EDIT_FIELD = true;
                }else{
                    // Once only: a second set of text watchers would treat the code's own
                    // changes as typing.
                    if(sl_brand == null)setLayoutForAddNew();
                    setValueProfile();
                    clickCreditProgram(0);
                }
                // Dismissed last, after the form has been updated.
                dialogue.dismiss();
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                dialogue = new ProgressDialog(CalculatorEdit.this);
                dialogue.setMessage("Loading credit program..");
                dialogue.setCancelable(false);
                dialogue.show();
            }

        }
    
    //----------------------------------------------------------------------------------------------------
    // SubClass
    //----------------------------------------------------------------------------------------------------
    
    private class ListAdapter_CreditProgram extends BaseAdapter{
    
        /**
         * Shows program names in a checked-text row, checking the row at checkPos_creditprogram;
         * each row view is inflated anew.
         */
        private List<Cal_CreditProgram> list_creditprogram;
        private Context c;
        
        public ListAdapter_CreditProgram(Context c, List<Cal_CreditProgram> list_creditprogram){
            this.c = c;
            this.list_creditprogram = list_creditprogram;
        }

        @Override
        public int getCount() {
            return this.list_creditprogram.size();
        }

        @Override
        public Cal_CreditProgram getItem(int index) {
            return this.list_creditprogram.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(c).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            try {
                Cal_CreditProgram creditprogram = getItem(position);
                CheckedTextView tv_item = (CheckedTextView)v.findViewById(android.R.id.text1);
                tv_item.setText(creditprogram.creditProgramName);
                
                if(checkPos_creditprogram == position){
                    tv_item.setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
        
    }
    
    /**
     * Same layout for cities, checking the row at checkPos_city.
     */
    private class ListAdapter_City extends BaseAdapter{
    
        private List<Cal_City> list_city;
        private Context c;
        
        public ListAdapter_City(Context c, List<Cal_City> list_city){
            this.c = c;
            this.list_city = list_city;
        }

        @Override
        public int getCount() {
            return this.list_city.size();
        }

        @Override
        public Cal_City getItem(int index) {
            return this.list_city.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(c).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            Cal_City city = getItem(position);
            CheckedTextView tv_item = (CheckedTextView)v.findViewById(android.R.id.text1);
            tv_item.setText(city.areaCreditName);
            if(checkPos_city == position){
                tv_item.setChecked(true);
            }
            return v;
        }
        
    }
    
    private class ListAdapter_ACP extends BaseAdapter{
    
        /**
         * The chosen text itself, "ACP" or "Non ACP", is what the form shows and saves.
         */
        private String[] list_acp = {"ACP", "Non ACP"};
        private Context c;
        
        public ListAdapter_ACP(Context c){
            this.c = c;
        }

        @Override
        public int getCount() {
            return list_acp.length;
        }

        @Override
        public String getItem(int index) {
            return list_acp[index];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(c).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            String acp = getItem(position);
            CheckedTextView tv_item = (CheckedTextView)v.findViewById(android.R.id.text1);
            tv_item.setText(acp);
            if(checkPos_acp == position){
                tv_item.setChecked(true);
            }
            return v;
        }
        
    }
    
    private class ListAdapter_TI extends BaseAdapter{
    
        /**
         * Tenures as text; the row index matches checkPos_ti, so row 0 means 12 months.
         */
        private String[] list_ti = {"12", "24", "36", "48"};
        private Context c;
        
        public ListAdapter_TI(Context c){
            this.c = c;
        }

        @Override
        public int getCount() {
            return list_ti.length;
        }

        @Override
        public String getItem(int index) {
            return list_ti[index];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(c).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            String acp = getItem(position);
            CheckedTextView tv_item = (CheckedTextView)v.findViewById(android.R.id.text1);
            tv_item.setText(acp);
            if(checkPos_ti == position){
                tv_item.setChecked(true);
            }
            return v;
        }
        
    }
    
    class SpinnerBrandListener implements AdapterView.OnItemSelectedListener{
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new brand resets the pending model and variant rows to 0; the brand's models are
            // loaded only when isShowingSpinner is false.
            logCat("SpinnerBrandListener onItemSelected view shown: "+view.isShown());
            logCat("SpinnerBrandListener onItemSelected position: "+position);
            
            temp_position_brand     = position;
            
            temp_position_model     = 0;
            temp_position_variant   = 0;
            
            if(!isShowingSpinner){
                doCallBrandTask(position);
            }
        
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logCat("SpinnerBrandListener onNothingSelected");
        }
        
    }
    
    class SpinnerModelListener implements AdapterView.OnItemSelectedListener{
    
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new model resets the pending variant row; isShowingSpinner is cleared when either
            // the model or the variant list is empty.
            logCat("SpinnerModelListener onItemSelected position: "+position);
            
            temp_position_model     = position;
            
            temp_position_variant   = 0;
            
            if(!isShowingSpinner){
                doCallModelTask(position);
            }
            
            if(list_model_name.size() == 0 || list_variant_name.size() == 0){
                isShowingSpinner = false;
            }
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logCat("SpinnerModelListener onNothingSelected");
        }
            
    }
    
    class SpinnerVariantListener implements AdapterView.OnItemSelectedListener{
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Records the pending variant; when isShowingSpinner is set, this selection only
            // clears the flag.
            logCat("SpinnerVariantListener onItemSelected position: "+position);
            
            temp_position_variant   = position;
            
            if(!isShowingSpinner){
                doCallVariantTask(position);
            }else{
                isShowingSpinner = false;
            }
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logCat("SpinnerVariantListener onNothingSelected");
        }
            
    }
    
    /**
     * Refreshes the model and variant catalogue like getAllModelVariant, but with TaskCalculator's
     * date helpers. Afterwards it reloads the models for the catalogue brand and the variants for
     * store_modelId and recomputes all three positions, replacing the shared progress dialog with
     * its own.
     */
    public class getCatalogueSync extends AsyncTask<Void, Void, String>
        {
            @Override
            protected String doInBackground(Void... params)
            {
                GetModelListHandler modelListHandler = new GetModelListHandler();
                GetModelDetailAWOHandler variantListHandler = new GetModelDetailAWOHandler();
                
                new ArrayList<String>();
                
                list_brand = new TaskCalculatorLocal(activity).loadFormBrand();
                
                TaskCalculatorLocal tcl = new TaskCalculatorLocal(activity);
                
                TaskCalculator tc = new TaskCalculator(activity);
                String lastSynchronizeDate = tc.getLastSynchronizeDate("/GetModelSynchronize");
                for(int i=0;i<list_brand.size();i++){
                    try {
                        
                        modelListHandler.populateListEx(activity, list_brand.get(i).brandName, true);
                        
                        tcl.setIndex(list_brand.get(i).brandName);
                        
                        List<Cal_Model> list_models = tcl.loadFormModel();
                        
                        for(int j=0;j<list_models.size();j++){
                            
                            variantListHandler.populateListsEx(activity, list_models.get(j).modelId, list_models.get(j).modelName, lastSynchronizeDate);
                            
                        }
                        
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                tc.setLastSynchronizeDate("/GetModelSynchronize");
                
                return null;
            }
            
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                
                TaskCalculatorLocal tcl = new TaskCalculatorLocal(activity);
                
                position_brand = findBrandIdPosition();
                
                tcl.setIndex(brand);
                list_model = tcl.loadFormModel();
                position_model = findModelIdPosition();
                
                tcl.setIndex(store_modelId);
                list_variant = tcl.loadFormVariant();
                position_variant = findVariantIdPosition();
                
                dialog.dismiss();
            }
            
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                
                dialog = new ProgressDialog(activity);
                dialog.setMessage("Loading car model..");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
            
        }
    
    //----------------------------------------------------------------------------------------------------
    // Method for Search
    //----------------------------------------------------------------------------------------------------
    
    private int findBrandIdPosition(){
        // Index of the brand whose id equals store_brandId; 0 when absent or the list is empty, so
        // "not found" and "first row" give the same result.
        int i = 0;
        if(list_brand != null && list_brand.size() > 0){
            for(Cal_Brand o : list_brand){
                if(o.brandId.equals(store_brandId))return i;
                i++;
            }
        }
        return 0;
    }
    
    private int findModelIdPosition(){
        // Index of the model whose id equals store_modelId, 0 when absent.
        int i = 0;
        if(list_model != null && list_model.size() > 0){
            for(Cal_Model o : list_model){
                if(o.modelId.equals(store_modelId))return i;
                i++;
            }
        }
        return 0;
    }
    
    private int findVariantIdPosition(){
        // Index of the variant whose id equals store_variantId, 0 when absent.
        int i = 0;
        if(list_variant != null && list_variant.size() > 0){
            for(Cal_Variant o : list_variant){
                if(o.variantId.equals(store_variantId))return i;
                i++;
            }
        }
        return 0;
    }
    
    public void openDialog(){
        
        // Shows the shared dialog on the first of nested calls and counts every call: two opens
        // and one close keep it visible.
        if(dialogCount == 0){
            if(!dialog.isShowing())dialog.show();
        }
        
        dialogCount++;
        
        logCat("openDialog. Current count:"+dialogCount);
        
    }
    
    public void closeDialog(){
        
        // Decrements and dismisses at zero; extra closes floor the count at 0.
        dialogCount--;
        
        if(dialogCount <= 0){
        
            dialogCount = 0;
            
            if(dialog.isShowing())dialog.dismiss();
            
        }
        
        logCat("closeDialog. Current count:"+dialogCount);
        
    }
    
    private void reopenDialog(){
        // Shows the dialog without changing the count.
        if(!dialog.isShowing())dialog.show();
        
        logCat("reopenDialog. Current count:"+dialogCount);
    }
    
    private void showSpinnerIfReady(final Dialog spinnerDialog){
        
        // Polls every 500 ms until the progress dialog is gone, then shows the picker.
        if(dialog.isShowing()){
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logCat("showSpinnerIfReady fail.");
                    showSpinnerIfReady(spinnerDialog);
                }
            }, 500);
            
        }else{
            logCat("showSpinnerIfReady scuuess.");
            spinnerDialog.show();
        }
        
    }
    
    
    
    @Override
    public void showDialogError(String msg){
    
        // Delegates to Utility.showDialogError with this activity as context.
        Utility.showDialogError(this, msg);
        
    }
    
    private void logCat(String content){
        // Logs at info level with the class name as both tag and prefix.
        Log.i(getClass().getName(), getClass().getName()+". "+content);
    }
    
    //----------------------------------------------------------------------------------------------------
    // Method for credit program
    //----------------------------------------------------------------------------------------------------
    
    private int checkCreditProgram(){
        
        // Number of rows in t_credit_program, or 0 when the table is empty.
        int result = 0;
        
        dbHelper.openDataBase();
        
        Cursor c_exist = dbHelper.selectRecordsCursor("select count(_id) from t_credit_program", null);
        if(c_exist.moveToFirst()){
            if(c_exist.getInt(0) > 0){
                result = c_exist.getInt(0);
            }
        }
        c_exist.close();
        
        dbHelper.close();
        
        return result;
        
    }
    
    /**
     * Upserts each area by areaCreditId, with count(1) choosing update or insert. Area prices are
     * written inside each area's pass, keyed by variantId and their own areaCreditId. The database
     * is closed in all cases.
     */
    private void setAreaInfo(JSONObject jsonAreaCreditInfo, JSONObject jsonAreaPriceInfo){
        
        logCat("setAreaCreditInfo");
        
        // Without area data the database is only closed.
        if(jsonAreaCreditInfo != null){
        
            try {
                
                JSONArray jsonAreaCredit = jsonAreaCreditInfo.getJSONArray("areaCredit");
                
                dbHelper.openDataBase();
                
                for(int n=0;n<jsonAreaCredit.length();n++){
                    String areaCreditId = jsonAreaCredit.getJSONObject(n).getString("areaCreditId").toString();
                    Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_area_credit where areaCreditId = ?", new String[]{areaCreditId});
                    if(c_exist.moveToFirst()){

                        ContentValues cv_area_credit = new ContentValues();

                        cv_area_credit.put("areaCreditId", areaCreditId);
                        cv_area_credit.put("areaCreditName", jsonAreaCredit.getJSONObject(n).getString("areaCreditName").toString());

                        if(c_exist.getInt(0) > 0){
                            logCat("update table --- t_area_credit");
                            dbHelper.updateRecordsInDB("t_area_credit", cv_area_credit, "areaCreditId = ?", new String[]{areaCreditId});
                        }else{
                            logCat("insert table --- t_area_credit");
                            dbHelper.insertRecordsInDB("t_area_credit", null, cv_area_credit);
                        }

                        cv_area_credit.clear();
                        
                        if(jsonAreaPriceInfo != null){
                            
                            JSONArray jsonAreaPriceVariant = jsonAreaPriceInfo.getJSONArray("areaPriceVariant");
                            
                            // Walks the full price array on each area pass; a price row is keyed
                            // by its own variant and areaCreditId, so repeated passes rewrite the
                            // same rows.
                            for(int y=0;y<jsonAreaPriceVariant.length();y++){
                            
                                String variantId = jsonAreaPriceVariant.getJSONObject(y).getString("variantId").toString();
                                String priceAreaId = jsonAreaPriceVariant.getJSONObject(y).getString("areaCreditId").toString();
                                Cursor c_exist_area_price = dbHelper.selectRecordsCursor("select count(1) from t_area_price where variantId = ? and areaCreditId = ?", new String[]{variantId, priceAreaId});
                                    if(c_exist_area_price.moveToFirst()){

                                    ContentValues cv_area_price = new ContentValues();

                                    cv_area_price.put("areaCreditId", priceAreaId);
                                    cv_area_price.put("_id", jsonAreaPriceVariant.getJSONObject(y).getString("id").toString());
                                    cv_area_price.put("price", jsonAreaPriceVariant.getJSONObject(y).getString("price").toString());
                                    cv_area_price.put("variantId", jsonAreaPriceVariant.getJSONObject(y).getString("variantId").toString());

                                    if(c_exist_area_price.getInt(0) > 0){
                                        logCat("update table --- t_area_price");
                                        dbHelper.updateRecordsInDB("t_area_price", cv_area_price, "variantId = ? and areaCreditId = ?", new String[]{variantId, priceAreaId});
                                    }else{
                                        logCat("insert table --- t_area_price");
                                        dbHelper.insertRecordsInDB("t_area_price", null, cv_area_price);
                                    }

                                    cv_area_price.clear();

                                }

                                c_exist_area_price.close();
                            
                            }

                        }

                    }

                    c_exist.close();
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so CreditProgramSync stops before the programs and the sync date.
                throw new RuntimeException(e);
            }finally{
                dbHelper.close();
            }
            
        }else{
            dbHelper.close();
        }
        
    }
    
    public void setValueProfile(){
        
        // Points checkPos_creditprogram at the profile's program when found. When the position is
        // 0 (first program, no profile or no match) the first program is applied through
        // clickCreditProgram.
        if(list_creditprogram != null){
                
            int pos = 0;
            
            for(Cal_CreditProgram cp : list_creditprogram){
                
                if(creditprofile != null && cp._id.equals(creditprofile.creditProgramId)){
                    checkPos_creditprogram = pos;
                    break;
                }
                
                pos ++;
            }
            
            if(checkPos_creditprogram == 0){
                clickCreditProgram(0); //default
            }
            
        }else{
            
            isChangedDp = true;
            tv_acp_data.setText("ACP");
            display_publishRate = "6,5";
            rate_assign = true;
            et_rate.setText(display_publishRate);
            vp_assign = true;
            et_vp.setText("0");
            dp_assign = true;
            et_dp.setText("30");
            tv_ti_data.setText("12");

            checkPos_creditprogram = 0;
            checkPos_city = 0;
            checkPos_acp = 0;
            checkPos_ti = 0;

            clickCreditProgram(0); //default
        }
    }
    
    private void setCreditProgram(JSONObject jsonCreditProgram){
        
        // Upserts each program by id with its rates, validity period and lastSyncDate. Each
        // program's brand and model links are deleted and reinserted so repeated syncs do not
        // duplicate them. Ids in deletedCreditProgramId are then removed from t_credit_program;
        // their link rows stay. getJSONArray throws on a missing key, which aborts the rest of the
        // sync.
        logCat("setCreditProgram");
        
        if(jsonCreditProgram != null){
            
            int j;
            
            try {
            
                JSONArray jsonCreditProgramArray = jsonCreditProgram.getJSONArray("creditProgram");
                
                dbHelper.openDataBase();

                for(int n=0;n<jsonCreditProgramArray.length();n++){
                    
                    String id = jsonCreditProgramArray.getJSONObject(n).getString("id").toString();
                    Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from t_credit_program where _id = ?", new String[]{id});
                
                    if(c_exist.moveToFirst()){

                        ContentValues cv_credit_program = new ContentValues();

                        cv_credit_program.put("_id", id);
                        cv_credit_program.put("acpRate", jsonCreditProgramArray.getJSONObject(n).getString("acpRate").toString());
                        cv_credit_program.put("administrationFee", jsonCreditProgramArray.getJSONObject(n).getString("administrationFee").toString());
                        cv_credit_program.put("creditProgramName", jsonCreditProgramArray.getJSONObject(n).getString("creditProgramName").toString());
                        cv_credit_program.put("depreciationRateI", jsonCreditProgramArray.getJSONObject(n).getString("depreciationRateI").toString());
                        cv_credit_program.put("depreciationRateII", jsonCreditProgramArray.getJSONObject(n).getString("depreciationRateII").toString());
                        cv_credit_program.put("depreciationRateIII", jsonCreditProgramArray.getJSONObject(n).getString("depreciationRateIII").toString());
                        cv_credit_program.put("depreciationRateIV", jsonCreditProgramArray.getJSONObject(n).getString("depreciationRateIV").toString());
                        cv_credit_program.put("endPeriod", jsonCreditProgramArray.getJSONObject(n).getString("endPeriod").toString());
                        cv_credit_program.put("insuranceFee", jsonCreditProgramArray.getJSONObject(n).getString("insuranceFee").toString());
                        cv_credit_program.put("insuranceRate", jsonCreditProgramArray.getJSONObject(n).getString("insuranceRate").toString());
                        cv_credit_program.put("publishRate", jsonCreditProgramArray.getJSONObject(n).getString("publishRate").toString());
                        cv_credit_program.put("startPeriod", jsonCreditProgramArray.getJSONObject(n).getString("startPeriod").toString());
                        cv_credit_program.put("tjhIIIFee", jsonCreditProgramArray.getJSONObject(n).getString("tjhIIIFee").toString());
                        cv_credit_program.put("lastSynchronizeDate", lastSyncDate);

                        if(c_exist.getInt(0) > 0){
                            logCat("update table --- t_credit_program");
                            dbHelper.updateRecordsInDB("t_credit_program", cv_credit_program, "_id = ?", new String[]{id});
                        }else{
                            logCat("insert table --- t_credit_program");
                            dbHelper.insertRecordsInDB("t_credit_program", null, cv_credit_program);
                        }

                        cv_credit_program.clear();

                        // start create several entry for credit program model
                        JSONArray jsonCreditProgramModel = jsonCreditProgramArray.getJSONObject(n).getJSONArray("creditProgramModel");
                        if(jsonCreditProgramModel != null){
                            
                            for(j=0;j<jsonCreditProgramModel.length();j++){
                                String creditProgramId = jsonCreditProgramModel.getJSONObject(j).getString("creditProgramId").toString();
                                String brandId = jsonCreditProgramModel.getJSONObject(j).getString("brandId").toString();
                                String modelId = jsonCreditProgramModel.getJSONObject(j).getString("modelId").toString();

                                // Delete then insert per link, so one copy of each
                                // creditProgramId, brandId and modelId triple remains.
                                ContentValues cv_credit_program_model = new ContentValues();
                                cv_credit_program_model.put("creditProgramId", creditProgramId);
                                cv_credit_program_model.put("brandId", brandId);
                                cv_credit_program_model.put("modelId", modelId);

                                //delete existing credit program model
                                dbHelper.deleteRecordInDB("t_credit_program_model", "creditProgramId = ? and brandId = ? and modelId = ?", new String[]{creditProgramId, brandId, modelId});
                                //insert new credit program model
                                dbHelper.insertRecordsInDB("t_credit_program_model", null, cv_credit_program_model);
                                
                                cv_credit_program_model.clear();
                            }
                        }
                        // end create several entry for credit program model
                    }

                    c_exist.close();
                    
                }

                // delete credit programs listed as deleted
                JSONArray jsonCreditProgramDelete = jsonCreditProgram.getJSONArray("deletedCreditProgramId"); 
                // Removes programs the server lists as deleted, after the upserts above.
                for(j=0;j<jsonCreditProgramDelete.length();j++){
                    //delete existing credit program
                    dbHelper.deleteRecordInDB("t_credit_program", "_id = ?", new String[]{jsonCreditProgramDelete.getString(j)});
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so CreditProgramSync skips the sync-date update.
                throw new RuntimeException(e);
            } finally {
                dbHelper.close();
            }
        
        }else{
            dbHelper.close();
        }
        
    }
    
    private boolean canVehiclePrice(){
        // Needs both a variant and a city. loadVehiclePrice returns "0" rather than "-" when no
        // price row exists, so a missing price passes here and sets the price field to 0.
        return (this.store_variantId.length() > 0 && store_cityId.length() > 0 
            && !loadVehiclePrice(this.store_variantId, store_cityId).equals("-"));
    }
    
    private void setCustomCreditProgramName(){
        // Appends " *" once, so "Promo" becomes "Promo *", marking that a field was changed after
        // the program was applied.
        logCat("setCustomCreditProgramName");
        String creditprogram = tv_program_data.getText().toString();
        if(!creditprogram.contains("*"))
            tv_program_data.setText(creditprogram+" *");
    }

    @Override
    public void onBackPressed() {
        // Catalogue mode sets result -2 and finishes; super.onBackPressed still runs afterwards.
        if(isCatalogue){
            setResult(-2);
            finish();
        }
        super.onBackPressed();
    }
    
    private ArrayList<String> loadCreditId(String brandId, String modelId){
        
        // Program ids linked to the brand and model, empty when none match or the query fails.
        ArrayList<String> _list = new ArrayList<String>();
        
        try {
            dbHelper.openDataBase();

            Cursor c = dbHelper.selectRecordsFromDB("t_credit_program_model", null, "brandId = ? and modelId = ?", new String[]{brandId, modelId}, null, null, null);

            try {

                while(c.moveToNext()){
                    _list.add(c.getString(c.getColumnIndex("creditProgramId")));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    
        return _list;
    
    }
    
    private ArrayList<Cal_CreditProgram> loadCreditProgram(ArrayList<String> list_id){
        
        // Empties t_credit_program_temp, looks up each id among programs valid on
        // Utility.getCurrentDate(), writes them into the temp table tagged with the current
        // vehicle ids, and reads them back newest sync first. The database stays open across these
        // steps, which insertCreditProgramTemp and loadCP rely on. An id with no valid program
        // adds nothing.
        ArrayList<Cal_CreditProgram> _list = new ArrayList<Cal_CreditProgram>();
        ArrayList<Cal_CreditProgram> _list2 = new ArrayList<Cal_CreditProgram>();
        
        try {
            dbHelper.openDataBase();
            
            dbHelper.deleteRecordInDB("t_credit_program_temp", null, null);
            
            for(int i=0;i<list_id.size();i++){
            
                String creditProgramId = list_id.get(i);
                
                Cursor c = dbHelper.selectRecordsFromDB("t_credit_program", null, "_id = ? and date(endPeriod) >= date(?) and date(startPeriod) <= date(?)", new String[]{creditProgramId, Utility.getCurrentDate().toString(), Utility.getCurrentDate().toString()}, null, null, null);

                try {
                    
                    // One object per id, filled from the matching row.
                    Cal_CreditProgram _obj = new Cal_CreditProgram();   
                    
                    while(c.moveToNext()){

                        _obj._id = c.getString(c.getColumnIndex("_id"));
                        _obj.acpRate = c.getString(c.getColumnIndex("acpRate"));
                        _obj.administrationFee = c.getString(c.getColumnIndex("administrationFee"));
                        _obj.creditProgramName = c.getString(c.getColumnIndex("creditProgramName"));
                        _obj.depreciationRateI = c.getString(c.getColumnIndex("depreciationRateI"));
                        _obj.depreciationRateII = c.getString(c.getColumnIndex("depreciationRateII"));
                        _obj.depreciationRateIII = c.getString(c.getColumnIndex("depreciationRateIII"));
                        _obj.depreciationRateIV = c.getString(c.getColumnIndex("depreciationRateIV"));
                        _obj.endPeriod = c.getString(c.getColumnIndex("endPeriod"));
                        _obj.insuranceFee = c.getString(c.getColumnIndex("insuranceFee"));
                        _obj.insuranceRate = c.getString(c.getColumnIndex("insuranceRate"));
                        _obj.lastSynchronizeDate = c.getString(c.getColumnIndex("lastSynchronizeDate"));
                        _obj.publishRate = c.getString(c.getColumnIndex("publishRate"));
                        _obj.startPeriod = c.getString(c.getColumnIndex("startPeriod"));
                        _obj.tjhIIIFee = c.getString(c.getColumnIndex("tjhIIIFee"));

                        _list.add(_obj);
                        
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
                
            }
            
            insertCreditProgramTemp(_list);
            _list2 = loadCP();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        
        return _list2;
    
    }
    
    private String loadVehiclePrice(String variantId, String cityId){
    
        // Price text for a variant in a city from t_area_price, the last row if several match; "0"
        // when none match, and empty when the query itself fails.
        logCat("loadVehiclePrice variantId:"+variantId+" cityId:"+cityId);
        
        String price = "";
        
        try {
            dbHelper.openDataBase();
            
            Cursor c = dbHelper.selectRecordsFromDB("t_area_price", null, "variantId = ? and areaCreditId = ?", new String[]{variantId, cityId}, null, null, null);
            
            try {

                while(c.moveToNext()){
                    price = c.getString(c.getColumnIndex("price"));
                }
                
                if(price.length() > 0){
                    
                } else price = "0";

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        
        return price;
    
    }
    
    //-----------------------Insert credit program temp
    
    public void insertCreditProgramTemp(ArrayList<Cal_CreditProgram> list_cp){
        // Expects the database already open; each row also records the current brand, model and
        // variant ids.
        try {

        for(int i=0; i<list_cp.size(); i++) {
            ContentValues cv_credit_program = new ContentValues();

            cv_credit_program.put("_id", list_cp.get(i)._id.toString());
            cv_credit_program.put("acpRate", list_cp.get(i).acpRate.toString());
            cv_credit_program.put("administrationFee", list_cp.get(i).administrationFee.toString());
            cv_credit_program.put("creditProgramName", list_cp.get(i).creditProgramName.toString());
            cv_credit_program.put("depreciationRateI", list_cp.get(i).depreciationRateI.toString());
            cv_credit_program.put("depreciationRateII", list_cp.get(i).depreciationRateII.toString());
            cv_credit_program.put("depreciationRateIII", list_cp.get(i).depreciationRateIII.toString());
            cv_credit_program.put("depreciationRateIV", list_cp.get(i).depreciationRateIV.toString());
            cv_credit_program.put("endPeriod", list_cp.get(i).endPeriod.toString());
            cv_credit_program.put("insuranceFee", list_cp.get(i).insuranceFee.toString());
            cv_credit_program.put("insuranceRate", list_cp.get(i).insuranceRate.toString());
            cv_credit_program.put("publishRate", list_cp.get(i).publishRate.toString());
            cv_credit_program.put("startPeriod", list_cp.get(i).startPeriod.toString());
            cv_credit_program.put("tjhIIIFee", list_cp.get(i).tjhIIIFee.toString());
            cv_credit_program.put("lastSynchronizeDate", list_cp.get(i).lastSynchronizeDate.toString());

            cv_credit_program.put("brandId", store_brandId);
            cv_credit_program.put("modelId", store_modelId);
            cv_credit_program.put("variantId",store_variantId);

            dbHelper.insertRecordsInDB("t_credit_program_temp", null, cv_credit_program); 

            cv_credit_program.clear();

        }
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Cal_CreditProgram> loadCP(){
        // Reads t_credit_program_temp with the most recent lastSynchronizeDate first; like
        // insertCreditProgramTemp it neither opens nor closes the database.
        ArrayList<Cal_CreditProgram> _listCP = new ArrayList<Cal_CreditProgram>();

        Cursor c = dbHelper.selectRecordsFromDB("t_credit_program_temp", null, null, null, null, null, "lastSynchronizeDate DESC");

        try {

            while(c.moveToNext()){
                Cal_CreditProgram _obj = new Cal_CreditProgram();

                _obj._id = c.getString(c.getColumnIndex("_id"));
                _obj.acpRate = c.getString(c.getColumnIndex("acpRate"));
                _obj.administrationFee = c.getString(c.getColumnIndex("administrationFee"));
                _obj.creditProgramName = c.getString(c.getColumnIndex("creditProgramName"));
                _obj.depreciationRateI = c.getString(c.getColumnIndex("depreciationRateI"));
                _obj.depreciationRateII = c.getString(c.getColumnIndex("depreciationRateII"));
                _obj.depreciationRateIII = c.getString(c.getColumnIndex("depreciationRateIII"));
                _obj.depreciationRateIV = c.getString(c.getColumnIndex("depreciationRateIV"));
                _obj.endPeriod = c.getString(c.getColumnIndex("endPeriod"));
                _obj.insuranceFee = c.getString(c.getColumnIndex("insuranceFee"));
                _obj.insuranceRate = c.getString(c.getColumnIndex("insuranceRate"));
                _obj.lastSynchronizeDate = c.getString(c.getColumnIndex("lastSynchronizeDate"));
                _obj.publishRate = c.getString(c.getColumnIndex("publishRate"));
                _obj.startPeriod = c.getString(c.getColumnIndex("startPeriod"));
                _obj.tjhIIIFee = c.getString(c.getColumnIndex("tjhIIIFee"));

                _listCP.add(_obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return _listCP;
    }
    
}
