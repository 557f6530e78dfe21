/*
 * Runs the main screen under the shared name DATAEZLINK, set before MainActivity's setup so
 * preferences and menus use it.
 */
package com.privivio.dataezlink;

import android.os.Bundle;

import com.prisatia.aEZLink.EZConstants;
import com.prisatia.aEZLink.MainActivity;

public class EZLinkLoad1 extends MainActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EZConstants.StringConstant.EZ_SHAREDNAME.setthisvalue("DATAEZLINK");
        super.onCreate(savedInstanceState);


    }



}
