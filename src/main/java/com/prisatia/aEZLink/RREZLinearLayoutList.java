/*
 * A LinearLayout whose three constructors each load RRSetupInfo and set the background from
 * merchAppBackgroundColor. Because loadSetupInfo also commits default preference keys, every
 * instance writes to shared preferences while it is built.
 */
package com.prisatia.aEZLink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RREZLinearLayoutList extends LinearLayout {

    public RREZLinearLayoutList(Context context) {
        super(context);

        try {
            RRSetupInfo mySetupInfo = new RRSetupInfo();
            mySetupInfo.loadSetupInfo(getContext());
            // "1" gives white and "2" gives light grey. "0" or any other value leaves the theme or
            // XML background untouched. Exceptions are swallowed, so construction never fails over
            // a settings problem.
            if (!mySetupInfo.merchAppBackgroundColor.equals("0")) {
                if (mySetupInfo.merchAppBackgroundColor.equals("1"))
                    this.setBackgroundColor(Color.parseColor("#ffffff"));
                else if (mySetupInfo.merchAppBackgroundColor.equals("2"))
                    this.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used when the layout is inflated from XML. It applies the same color choice after the
     * attributes are set, so it overrides any XML background for "1" and "2".
     */
    public RREZLinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            RRSetupInfo mySetupInfo = new RRSetupInfo();
            mySetupInfo.loadSetupInfo(getContext());
            if (!mySetupInfo.merchAppBackgroundColor.equals("0")) {
                if (mySetupInfo.merchAppBackgroundColor.equals("1"))
                    this.setBackgroundColor(Color.parseColor("#ffffff"));
                else if (mySetupInfo.merchAppBackgroundColor.equals("2"))
                    this.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
        } catch (Exception e) {
        }
    }

    public RREZLinearLayoutList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            RRSetupInfo mySetupInfo = new RRSetupInfo();
            mySetupInfo.loadSetupInfo(getContext());
            if (!mySetupInfo.merchAppBackgroundColor.equals("0")) {
                if (mySetupInfo.merchAppBackgroundColor.equals("1"))
                    this.setBackgroundColor(Color.parseColor("#ffffff"));
                else if (mySetupInfo.merchAppBackgroundColor.equals("2"))
                    this.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only delegates to LinearLayout and adds no drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
