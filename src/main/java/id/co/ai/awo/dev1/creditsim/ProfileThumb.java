/*
 * Shows one credit-simulation profile as a thumbnail with a caption, and forwards taps and long
 * presses on either view to optional listeners. Each callback also gets whether markProfile is
 * currently shown and the bound bean. assign binds a profile and fills the views; update does so
 * only when a bean is already bound.
 */
package id.co.ai.awo.dev1.creditsim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.creditsim.adapter.T_Profile_CreditSim;

public class ProfileThumb extends ProfileThumbLayout {

    public interface OnThumbClickListener {
        void onThumbClick(View v, boolean state, T_Profile_CreditSim bean);
    }

    public interface OnThumbLongClickListener {
        boolean onThumbLongClick(View v, boolean state, T_Profile_CreditSim bean);
    }

    public T_Profile_CreditSim bean = null;
    OnThumbClickListener onThumbClickListener = null;
    OnThumbLongClickListener onThumbLongClickListener = null;

    public ProfileThumb(Context context) {
        super(context);
        setup();
    }

    public ProfileThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Fires the click callback without a touch, so the listener receives a null view.
     */
    public void performThumbClick(){
        if (onThumbClickListener != null)
            onThumbClickListener.onThumbClick(null, markProfile.isShown(), bean);
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        onThumbClickListener = listener;
    }

    public void setOnThumbLongClickListener(OnThumbLongClickListener listener) {
        this.onThumbLongClickListener = listener;
    }

    private void setup() {
        // Thumbnail and caption get identical handlers, so a listener cannot tell them apart
        // except through the view argument.
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThumbClickListener != null)
                    onThumbClickListener.onThumbClick(v, markProfile.isShown(), bean);
            }
        });

        caption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThumbClickListener != null)
                    onThumbClickListener.onThumbClick(v, markProfile.isShown(), bean);
            }
        });

        thumb.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press returns false, so it is reported as not
                // consumed.
                return (onThumbLongClickListener != null)
                        ? onThumbLongClickListener.onThumbLongClick(v, markProfile.isShown(), bean) : false;
            }
        });

        caption.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return (onThumbLongClickListener != null)
                        ? onThumbLongClickListener.onThumbLongClick(v, markProfile.isShown(), bean) : false;
            }
        });
    }

    /**
     * Does nothing until assign has bound a bean; after that it hands data to the bound bean's
     * copyFrom and then rebinds to data through assign.
     */
    public void update(T_Profile_CreditSim data) {
        if (bean != null) {
            bean.copyFrom(data);
            assign(data);
        }
    }

    /**
     * The caption is always set, but the image is only requested when Utility.isEmpty reports a
     * non-empty imageURL; an exception there is printed and does not stop assign.
     */
    public void assign(T_Profile_CreditSim data) {
        bean = data;
        caption.setText(data.title);
        if (!Utility.isEmpty(data.imageURL)) {
            try {
                thumb.setImageDrawable(data.imageURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
