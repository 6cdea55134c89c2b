/*
 * Builds one credit-simulation profile as a vertical stack of two inflated layouts: a header with
 * title, thumbnail and config button, and a body of car, city, ACP, down payment, rate, tenor,
 * installment, price and total fields, all exposed as public fields. setReadOnly switches the form
 * between editing and viewing, clear and clearCityRelated reset it, and the get_ methods read
 * numbers back out of the formatted text. setDragArea registers a listener that forwards drops and
 * cancels pending long presses. handleLongPress, run from messageHandler, starts a drag carrying
 * field_idProfile when the form is not being edited.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.DrawableDragShadowBuilder;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.PercentWatcher;
import com.cyrotor.android.lib.RupiahWatcher;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Variants;
import com.doffman.dragarea.DragArea;
import com.doffman.dragarea.DragEvent;

import id.co.ai.awo.dev1.R;

public class ProfileDetailLayout extends LinearLayout {

    protected static final long tapTime =
            // tapping time limit
            ViewConfiguration.getTapTimeout();

    protected static final long longPressTime = ViewConfiguration.getLongPressTimeout();

    /**
     * The only what value messageHandler accepts; any other value makes it throw.
     */
    protected static final int MSG_LONG_PRESS = 1; // message id

    /**
     * Read during construction to choose between the _hd and plain layouts, so it must be set
     * before an instance is created; changing it later does not affect views already built.
     */
    public static boolean isHD = false;


    public interface OnConfigClickListener {
        boolean onClick(View v);
    }

    public interface OnProfileEditListener {
        void onClick(ProfileDetailLayout This);
    }

    public interface OnProfileDuplicateListener {
        void onDuplicate(String idProfile);
    }

    public interface OnProfileDeleteListener {
        void onConfirm();
    }

    public interface OnProfileCancelListener {
        void onCancel();
    }

    public interface OnProfileHideListener {
        void onClick();
    }

    public interface OnProfileSubmitListener {
        void onClick(String idProfile);
    }

    /**
     * Receives the idProfile string from the dropped bundle, which handleLongPress of the dragged
     * layout put there.
     */
    public interface OnProfileDropReceiveListener {
        void onDrop(String idDestination);
    }

    /**
     * Assigned only in setDragArea, so clearDragArea and handleLongPress both need setDragArea to
     * have run first.
     */
    private DragArea parentDrag;

    /**
     * True after setReadOnly(false); while it is true handleLongPress starts no drag.
     */
    public boolean editing = false;
    // fields

    public EditText field_title, field_city, field_acp, field_dpPercent, field_dpFirst, field_rate, field_tenor, field_install;
    public TextView field_total, field_price;
    public EditText field_carInfo;
    public LoaderImageViewCache thumb;
    public Button config;

    /**
     * Strings that are not bound to any view; clear empties all of them except field_idProfile,
     * which is the id a long-press drag carries.
     */
    public String field_idProfile, field_brandName, field_modelName, field_variantName, field_imageUrl, field_position;


    /**
     * Each listener stays null until its setter stores one; the drop handler in setDragArea checks
     * for null before calling onProfileDropReceiveListener.
     */
    OnConfigClickListener onConfigClickListener = null;
    OnProfileEditListener onProfileEditListener = null;
    OnProfileHideListener onProfileHideListener = null;
    OnProfileDeleteListener onProfileDeleteListener = null;
    OnProfileCancelListener onProfileCancelListener = null;
    OnProfileDuplicateListener onProfileDuplicateListener = null;
    OnProfileSubmitListener onProfileSubmitListener = null;
    OnProfileDropReceiveListener onProfileDropReceiveListener = null;

    /**
     * handleLongPress reads its X and Y to place the drag shadow, so it must hold an event before
     * a long press is handled.
     */
    protected MotionEvent startXY; // track start point

    public ProfileDetailLayout(Context context) {
        super(context);
        initDraggableDot();

    }

    public ProfileDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraggableDot();
    }

    /**
     * Sets the thumbnail from no_creditcar.png through setImageDrawableIfNotFound and restores its
     * background, puts the literal ACP label back, empties title and car info, and blanks the five
     * name, url and position strings. It then resets the city-dependent fields through
     * clearCityRelated.
     */
    public void clear() {
        thumb.setImageDrawableIfNotFound("no_creditcar.png");
        thumb.setBackgroundResource(R.drawable.thumbdetail);
        thumb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        field_carInfo.setText(null);
        field_acp.setText("ACP");

        field_title.setText(null);
        field_brandName = "";
        field_modelName = "";
        field_variantName = "";
        field_imageUrl = "";
        field_position = "";
        clearCityRelated();
    }

    /**
     * Empties the city-dependent fields, but resets rate to the text 6.5 rather than leaving it
     * blank, so get_rate after a reset returns whatever parsePercent makes of 6.5.
     */
    public void clearCityRelated() {
        field_city.setText(null);
        field_dpPercent.setText(null);
        field_dpFirst.setText(null);
        field_rate.setText("6.5");
        field_install.setText(null);
        field_price.setText(null);
        field_total.setText(null);

    }

    /**
     * true locks the form: every field is disabled and unfocusable, and the right-hand icons are
     * removed. false reverses this and shows the icons. Fields that carry an icon (car info, city,
     * ACP, tenor) only get setFocusable, while the typed fields also get setFocusableInTouchMode.
     */
    public void setReadOnly(boolean value) {
        int actionEnabled = R.drawable.ic_search_dark20;
        int actionTenor = R.drawable.ic_search_dark20;

        editing = !value;

        field_title.setEnabled(!value);
        field_title.setFocusable(!value);
        field_title.setFocusableInTouchMode(!value);

        field_carInfo.setEnabled(!value);
        field_carInfo.setFocusable(!value);
        field_carInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, value ? 0 : actionEnabled, 0);

        field_city.setEnabled(!value);
        field_city.setFocusable(!value);
        field_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, value ? 0 : R.drawable.ic_search20, 0);

        field_acp.setEnabled(!value);
        field_acp.setFocusable(!value);
        field_acp.setCompoundDrawablesWithIntrinsicBounds(0, 0, value ? 0 : R.drawable.ic_search_dark20, 0);

        field_dpPercent.setEnabled(!value);
        field_dpPercent.setFocusable(!value);
        field_dpPercent.setFocusableInTouchMode(!value);

        field_dpFirst.setEnabled(!value);
        field_dpFirst.setFocusable(!value);
        field_dpFirst.setFocusableInTouchMode(!value);

        field_rate.setEnabled(!value);
        field_rate.setFocusable(!value);
        field_rate.setFocusableInTouchMode(!value);

        field_tenor.setEnabled(!value);
        field_tenor.setFocusable(!value);
        field_tenor.setCompoundDrawablesWithIntrinsicBounds(0, 0, value ? 0 : actionTenor, 0);

        field_install.setEnabled(!value);
        field_install.setFocusable(!value);
        field_install.setFocusableInTouchMode(!value);

        field_price.setEnabled(!value);
        field_price.setFocusable(!value);
    }

    /**
     * Inflates the header and then the body, taking the _hd variants when isHD is set. It caches
     * each child view it needs in a field and attaches format watchers to the numeric inputs
     * before adding each part to this layout.
     */
    private void initDraggableDot() {
        // Keeps a drawing cache so handleLongPress can use getDrawingCache as the bitmap for the
        // drag shadow.
        setDrawingCacheEnabled(true);
        this.setBackgroundColor(getContext().getResources().getColor(R.color.app_background));

        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater minflater = LayoutInflater.from(this.getContext());
        ViewGroup child;

        // Inflated with no parent, so addView attaches it with this LinearLayout's default layout
        // params instead of those declared on the layout's root.
        if (isHD)
            child = (ViewGroup) minflater.inflate(R.layout.creditrows_header_hd, null);
        else
            child = (ViewGroup) minflater.inflate(R.layout.creditrows_header, null);

        field_title = (EditText) child.findViewById(R.id.title);
        thumb = (LoaderImageViewCache) child.findViewById(R.id.thumb);
        config = (Button) child.findViewById(R.id.config);
        addView(child);

        if (isHD)
            child = (ViewGroup) minflater.inflate(R.layout.creditrows_hd, null);
        else
            child = (ViewGroup) minflater.inflate(R.layout.creditrows, null);
        // The layout animation applies to the body's children only, not to the header.
        child.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_creditrows));

        field_carInfo = (EditText) child.findViewById(R.id.carInfo);
        field_city = (EditText) child.findViewById(R.id.city);
        field_acp = (EditText) child.findViewById(R.id.acp);
        field_dpPercent = (EditText) child.findViewById(R.id.dpPercent);
        // Watchers are attached once, here; any text set later, including by clear and
        // test_fillFields, goes through them.
        field_dpPercent.addTextChangedListener(new PercentWatcher(field_dpPercent));
        field_dpFirst = (EditText) child.findViewById(R.id.dpFirst);
        field_dpFirst.addTextChangedListener(new RupiahWatcher(field_dpFirst));
        field_rate = (EditText) child.findViewById(R.id.rate);
        field_rate.addTextChangedListener(new PercentWatcher(field_rate));
        field_tenor = (EditText) child.findViewById(R.id.tenor);
        field_install = (EditText) child.findViewById(R.id.install);
        field_install.addTextChangedListener(new RupiahWatcher(field_install));

        field_price = (TextView) child.findViewById(R.id.price);
        field_price.addTextChangedListener(new RupiahWatcher(field_price));
        field_total = (TextView) child.findViewById(R.id.total);
        field_total.addTextChangedListener(new RupiahWatcher(field_total));

        addView(child);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected com.doffman.dragarea.OnDragListener dragListener = null;

    // clear drag area parent

    public void clearDragArea(){
        // Removes the same listener instance that setDragArea added to parentDrag.
        parentDrag.removeDragListener(dragListener);
    }

    /**
     * The listener is created once and reused, so repeated calls register the same object, and
     * clearDragArea can remove it by reference.
     */
    public void setDragArea(final DragArea dragArea) {
        parentDrag = dragArea;
        if (dragListener == null) {
            dragListener = new com.doffman.dragarea.OnDragListener() {
                @Override
                public void onDrag(View view, DragEvent dragEvent) {
                    switch (dragEvent.getAction()) {
                        case 3: // drop: pass the dragged profile id on
                            Bundle data = dragEvent.getBundle();
                            // The key matches the one handleLongPress writes from field_idProfile;
                            // the toString call below requires the value to be non-null.
                            CharSequence idProfile = data.getCharSequence("idProfile");
                            // Drops any pending long press first, so a drop on this layout is not
                            // followed by a drag starting from it.
                            messageHandler.removeMessages(MSG_LONG_PRESS);
                            if (onProfileDropReceiveListener != null)
                                onProfileDropReceiveListener.onDrop(idProfile.toString());
                            break;
                        case 4: // cancel a pending long press
                            messageHandler.removeMessages(MSG_LONG_PRESS);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        dragArea.addDragListener(this, dragListener);

    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view, which is where handleLongPress then touches views.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS:
                    // Errors from starting the drag are printed and swallowed so they do not
                    // propagate out of handleMessage.
                    try {
                        handleLongPress();
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    throw new RuntimeException("handleMessage: unknown message " + msg);
            }
        }
    };

    /**
     * Loads one fixed sample profile; the digits pass through the watchers attached in
     * initDraggableDot.
     */
    public void test_fillFields() {

        field_title.setText("Credit Program 4");
        field_city.setText("Jakarta");
        field_acp.setText("Non ACP");
        field_dpPercent.setText("20");
        field_dpFirst.setText("32000000");
        field_rate.setText("6.5");
        field_tenor.setText("24 months");
        field_install.setText("3800000");
        field_price.setText("180000000");
        field_total.setText("47000000");
    }

    /**
     * Converts the formatted display text back with PercentWatcher.parsePercent; the money getters
     * below follow the same pattern with RupiahWatcher.parseMoney.
     */
    public String get_dpPercent() {
        return com.cyrotor.android.lib.PercentWatcher.parsePercent(field_dpPercent.getText().toString());
    }

    public String get_dpFirst() {
        return com.cyrotor.android.lib.RupiahWatcher.parseMoney(field_dpFirst.getText().toString());
    }

    public String get_install() {
        return com.cyrotor.android.lib.RupiahWatcher.parseMoney(field_install.getText().toString());
    }

    public String get_price() {
        return com.cyrotor.android.lib.RupiahWatcher.parseMoney(field_price.getText().toString());
    }

    public String get_total() {
        return com.cyrotor.android.lib.RupiahWatcher.parseMoney(field_total.getText().toString());
    }

    /**
     * Deletes every m, o, n, t, h, s, comma, period and space. For example, 24 months becomes 24,
     * but 2 years becomes 2year because y, e, a and r are not in the class.
     */
    public String get_tenor() {
        return field_tenor.getText().toString().replaceAll("[months,. ]", "");
    }

    public String get_rate() {
        return com.cyrotor.android.lib.PercentWatcher.parsePercent(field_rate.getText().toString());
    }

    /**
     * Copies only the three names, so none of the arguments may be null; the image URL and
     * position are left unchanged.
     */
    public void setBrandModelVariant(T_Brand brand, T_Model model, T_Model_Variants variant) {
        this.field_brandName = brand.brandName;
        this.field_modelName = model.modelName;
        this.field_variantName = variant.type;

    }

    /**
     * Rows alternate dark and light from the header down to total; useRightBorder applies the same
     * alternation with the _right variants and the standard config button.
     */
    public void removeRightBorder() {
        LinearLayout llHeader = (LinearLayout) this
                .findViewById(R.id.llHeader);
        llHeader.setBackgroundResource(R.drawable.cs_profile_row_dark);
        config.setBackgroundResource(R.drawable.btn_configprofile_round);
        field_carInfo
                .setBackgroundResource(R.drawable.cs_profile_row_light);
        field_city.setBackgroundResource(R.drawable.cs_profile_row_dark);
        field_acp.setBackgroundResource(R.drawable.cs_profile_row_light);
        field_dpPercent
                .setBackgroundResource(R.drawable.cs_profile_row_dark);
        field_dpFirst.setBackgroundResource(R.drawable.cs_profile_row_light);
        field_rate.setBackgroundResource(R.drawable.cs_profile_row_dark);
        field_tenor.setBackgroundResource(R.drawable.cs_profile_row_light);
        field_install.setBackgroundResource(R.drawable.cs_profile_row_dark);
        field_price.setBackgroundResource(R.drawable.cs_profile_row_light);
        field_total.setBackgroundResource(R.drawable.cs_profile_row_dark);
    }

    public void useRightBorder() {
        LinearLayout llHeader = (LinearLayout) this
                .findViewById(R.id.llHeader);
        llHeader.setBackgroundResource(R.drawable.cs_profile_row_dark_right);
        config.setBackgroundResource(R.drawable.btn_configprofile);
        field_carInfo
                .setBackgroundResource(R.drawable.cs_profile_row_light_right);
        field_city
                .setBackgroundResource(R.drawable.cs_profile_row_dark_right);
        field_acp
                .setBackgroundResource(R.drawable.cs_profile_row_light_right);
        field_dpPercent
                .setBackgroundResource(R.drawable.cs_profile_row_dark_right);
        field_dpFirst
                .setBackgroundResource(R.drawable.cs_profile_row_light_right);
        field_rate
                .setBackgroundResource(R.drawable.cs_profile_row_dark_right);
        field_tenor
                .setBackgroundResource(R.drawable.cs_profile_row_light_right);
        field_install
                .setBackgroundResource(R.drawable.cs_profile_row_dark_right);
        field_price
                .setBackgroundResource(R.drawable.cs_profile_row_light_right);
        field_total
                .setBackgroundResource(R.drawable.cs_profile_row_dark_right);
    }

    public void setOnConfigClickListener(OnConfigClickListener onConfigClickListener) {
        this.onConfigClickListener = onConfigClickListener;
    }

    public void setOnProfileEditListener(OnProfileEditListener onProfileListener) {
        this.onProfileEditListener = onProfileListener;
    }

    public void setOnProfileDuplicateListener(OnProfileDuplicateListener onProfileListener) {
        this.onProfileDuplicateListener = onProfileListener;
    }

    public void setOnProfileDeleteListener(OnProfileDeleteListener onProfileListener) {
        this.onProfileDeleteListener = onProfileListener;
    }

    public void setOnProfileCancelListener(OnProfileCancelListener onProfileListener) {
        this.onProfileCancelListener = onProfileListener;
    }

    public void setOnProfileHideListener(OnProfileHideListener onProfileHideListener) {
        this.onProfileHideListener = onProfileHideListener;
    }

    public void setOnProfileSubmitListener(OnProfileSubmitListener profileSubmitListener) {
        this.onProfileSubmitListener = profileSubmitListener;
    }

    public void setOnProfileDropReceiveListener(OnProfileDropReceiveListener profileDropListener) {
        this.onProfileDropReceiveListener = profileDropListener;
    }


    /**
     * Runs only when not editing. The bundle carries field_idProfile for the drop target, and the
     * shadow is a snapshot from the drawing cache. The touch point is startXY minus the padding,
     * so a touch at 120,40 with left padding 8 and top padding 4 gives 112,36.
     */
    private void handleLongPress() {
        if (!editing) {
            Bundle data = new Bundle();
            data.putCharSequence("idProfile", field_idProfile);
            parentDrag.startDrag(data,
                    new DrawableDragShadowBuilder(this,
                            new BitmapDrawable(getDrawingCache()),
                            new Point((int) startXY.getX() - getPaddingLeft(), (int) startXY.getY() - getPaddingTop())));
        }

    }

    /**
     * Scales by display density and truncates: at density 2.0, 10 dp gives 20, and at 1.5, 7 dp
     * gives 10 from 10.5.
     */
    public int getPixelsFromDIP(int dips) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, r.getDisplayMetrics());

    }
}
