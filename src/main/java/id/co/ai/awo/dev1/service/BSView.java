/*
 * Builds a tile for one SimpleThumbBean: the bean's image, loaded from the app's assets and
 * centred, with the bean's thumbName as a bold white caption below it, all on a blue background.
 * The constructor passes everything to instantiate, which builds the image first and then the
 * caption, because the caption's position depends on the image's id.
 */
package id.co.ai.awo.dev1.service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.SimpleThumbBean;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;

public class BSView extends RelativeLayout {
    public static boolean PAUSE = false;
    @SuppressWarnings("unused")
    public boolean DEBUG = true;

    public Context mContext;
    public ImageView mImage;
    public TextView tvModelName;

    public BSView(Context ctx, SimpleThumbBean bean) {
        super(ctx);
        instantiate(ctx, bean);
    }

    private void instantiate(Context ctx, SimpleThumbBean bean){
        mContext = ctx;

        // Drawing cache is turned on so the whole tile, image and caption together, can be
        // captured as one bitmap.
        this.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        this.setDrawingCacheEnabled(true);

        mImage = new ImageView(mContext);

        LayoutParams pSwitcher = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pSwitcher.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImage.setLayoutParams(pSwitcher);
        try {
            mImage.setImageDrawable(Utility.getDrawableFromAssets(mContext,bean.imageUrl));
        } catch (Exception e) {
            e.printStackTrace();
            // If the asset cannot be read, for example when imageUrl names no file, the image is
            // left empty and the tile still shows its caption.
            mImage.setImageBitmap(null);
        }
        // The fixed id 19 gives the caption's BELOW rule an anchor. RelativeLayout rules find
        // siblings by id, so without it the caption would not be placed under the image.
        mImage.setId(19);

        tvModelName = new TextView(mContext);
        LayoutParams pLabel = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pLabel.addRule(RelativeLayout.BELOW, mImage.getId());
        // The 14-pixel top margin leaves a gap between the image and the caption.
        pLabel.setMargins(0, 14, 0, 0);
        tvModelName.setLayoutParams(pLabel);

        tvModelName.setTextColor(Color.WHITE);
        tvModelName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tvModelName.setTextSize(13);
        tvModelName.setText(bean.thumbName);
        tvModelName.setGravity(Gravity.CENTER);

        addView(mImage);
        addView(tvModelName, pLabel);
    }
}
