/*
 * An ImageView with only the one-argument constructor, so it can be created in code but not
 * inflated from XML.
 */
package poly.net.zenvotro.wincrm.project.lining.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the picture pagers (billboard, promotions).
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }
}
