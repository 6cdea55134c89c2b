package id.co.ai.awo.dev1.catalog.newcar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The brand cover gallery of BrandsActivity and CreditSimActivity, declared in their layouts as
 * BrandGallery01 and fed by a CoverBrandAdapter.
 */
public class CoverBrandGallery extends Gallery {

	public CoverBrandGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
