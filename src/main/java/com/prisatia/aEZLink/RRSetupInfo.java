/*
 * Holds station and merchant settings as public String fields with in-code defaults, filled by
 * loadSetupInfo from the app's shared preferences file. loadSetupInfo first writes defaults for
 * ten keys that are missing and commits them, then reads the values back. Most settings fields are
 * overwritten only when their key exists, and otherwise keep their initializers. The tran* fields
 * and allowLoyalAdditionalMember are always read. The merchant identity fields are read only when
 * the stored foundInfo is "Y", and are cleared otherwise.
 */
package com.prisatia.aEZLink;

import android.content.Context;
import android.content.SharedPreferences;

public class RRSetupInfo {
public String foundInfo="N";
public String merchantU="";
public String merchantP="";
public String merchantID="";
public String merchantRegionID="";
public String merchantLocationID="";
public String merchantTermID="";
public String merchSettingsCamera="";
public String merchSettingsKeyboard="";
/**
 * RREZLinearLayoutList reads this value; "0" there means the layout's background is left
 * unchanged.
 */
public String merchAppBackgroundColor="0";
public String merchantSettingsPassword="";
public String merchSettingsLOLViewMem="Y";
       public String merchSettingsLOLViewCert="Y";
        public String merchSettingsLOLViewPromo="Y";
        public String merchSettingsCardSwiper="N";
        public String merchSettingsLOLTranReceipt="N";
        public String merchSettingsLOLTranEmailAdd="N";
        public String merchSettingsAutoCameraEntry="N";
        public String merchSettingsAutoCameraEntryCertPromo="N";
        public String merchantLocCRL="";
public String merchSettingsLOLMemAdd="Y";
public String merchSettingsLOLMemMod="Y";
/**
 * Stays "N" when the key is absent, even though loadSetupInfo falls back to "Y" once the key
 * exists.
 */
public String merchSettingsLOLForcePortrait="N";
        public String downloaddate="190001010000";

public String oeAllowed="N";
public String oeUsePhoneNumber="N";
    /**
     * These initializers say "N", but loadSetupInfo writes "Y" for missing tran* keys before
     * reading them. A fresh install therefore ends up with "Y" for all four.
     */
    public String tranHideEmployeeID="N";
    public String tranHideProductCode="N";
    public String tranAutoDecimal="N";
    public String tranSingleLine="N";
    public String allowLoyalAdditionalMember="N";

public int lastRowClicked=0;
public String helpPage="";


    /**
     * Matches on the first four characters of merchantID; a shorter ID is not a demo merchant.
     */
    public boolean isDemoMerchant() {
        // Math.min keeps substring in range for short IDs. For example, "30027" gives "3002",
        // which is a demo. "3003" is not a demo, and an empty ID gives "" and returns false.
        String merchantIDPrefix = merchantID.substring(0,Math.min(4, merchantID.length())).trim();
        boolean merchantIsDemo = false;
        if (merchantIDPrefix.equals("3000")) merchantIsDemo = true;
        if (merchantIDPrefix.equals("3001")) merchantIsDemo = true;
        if (merchantIDPrefix.equals("3002")) merchantIsDemo = true;
        return merchantIsDemo;
    }



    public void loadSetupInfo (Context mycontext) {
        SharedPreferences settings = mycontext.getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        // Defaults are queued only for absent keys, so existing choices survive. The single commit
        // below writes them before any read.
        if (!settings.contains("allowLoyalty"))  prefEditor.putString("allowLoyalty", "N");
        if (!settings.contains("allowGiftCard"))  prefEditor.putString("allowGiftCard", "N");
        if (!settings.contains("allowStoredRewards"))  prefEditor.putString("allowStoredRewards", "N");
        if (!settings.contains("allowProductCode"))  prefEditor.putString("allowProductCode", "N");
        if (!settings.contains("allowMultipleItems"))  prefEditor.putString("allowMultipleItems", "N");
        if (!settings.contains("allowLoyalAdditionalMember"))  prefEditor.putString("allowLoyalAdditionalMember", "N");

        if (!settings.contains("tranHideEmployeeID")) prefEditor.putString("tranHideEmployeeID", "Y");
        if (!settings.contains("tranHideProductCode")) prefEditor.putString("tranHideProductCode", "Y");
        if (!settings.contains("tranAutoDecimal")) prefEditor.putString("tranAutoDecimal", "Y");
        if (!settings.contains("tranSingleLine")) prefEditor.putString("tranSingleLine", "Y");

        // commit writes synchronously. The reads that follow, through the same SharedPreferences
        // object, see the defaults just added.
        prefEditor.commit();


        // The contains guard keeps the field initializer when the key is missing.
        // merchSettingsKeyboard then stays "" rather than "0", and "0" is used only if the stored
        // value comes back null.
        if (settings.contains("merchSettingsKeyboard")) {
            merchSettingsKeyboard = settings.getString("merchSettingsKeyboard", "");
            if (merchSettingsKeyboard == null) merchSettingsKeyboard = "0";
        }
        if (settings.contains("merchAppBackgroundColor")) {
            merchAppBackgroundColor = settings.getString("merchAppBackgroundColor", "");
            if (merchAppBackgroundColor == null) merchAppBackgroundColor = "0";
        }

        if (settings.contains("merchSettingsCamera")) {
            merchSettingsCamera = settings.getString("merchSettingsCamera", "");
            if (merchSettingsCamera == null) merchSettingsCamera = "0";
        }

        if (settings.contains("merchSettingsPassword")) {
            merchantSettingsPassword = settings.getString("merchSettingsPassword", "");
            if (merchantSettingsPassword == null) merchantSettingsPassword = "";
        }

        if (settings.contains("merchSettingsLOLViewMem")) {
            merchSettingsLOLViewMem = settings.getString("merchSettingsLOLViewMem", "Y");
            if (merchSettingsLOLViewMem == null) merchSettingsLOLViewMem = "Y";
        }
        if (settings.contains("merchSettingsLOLViewCert")) {
            merchSettingsLOLViewCert = settings.getString("merchSettingsLOLViewCert", "Y");
            if (merchSettingsLOLViewCert == null) merchSettingsLOLViewCert = "Y";
        }
        if (settings.contains("merchSettingsLOLViewPromo")) {
            merchSettingsLOLViewPromo = settings.getString("merchSettingsLOLViewPromo", "Y");
            if (merchSettingsLOLViewPromo == null) merchSettingsLOLViewPromo = "Y";
        }

        if (settings.contains("merchSettingsLOLMemAdd")) {
            merchSettingsLOLMemAdd = settings.getString("merchSettingsLOLMemAdd", "Y");
            if (merchSettingsLOLMemAdd == null) merchSettingsLOLMemAdd = "Y";
        }
        if (settings.contains("merchSettingsLOLMemMod")) {
            merchSettingsLOLMemMod = settings.getString("merchSettingsLOLMemMod", "Y");
            if (merchSettingsLOLMemMod == null) merchSettingsLOLMemMod = "Y";
        }
        // The "Y" fallbacks here are reached only when the key exists, so a missing key leaves the
        // field at its "N" initializer.
        if (settings.contains("merchSettingsLOLForcePortrait")) {
            merchSettingsLOLForcePortrait = settings.getString("merchSettingsLOLForcePortrait", "Y");
            if (merchSettingsLOLForcePortrait == null) merchSettingsLOLForcePortrait = "Y";
        }


        if (settings.contains("merchSettingsCardSwiper")) {
            merchSettingsCardSwiper = settings.getString("merchSettingsCardSwiper", "N");
            if (merchSettingsCardSwiper == null) merchSettingsCardSwiper = "N";
        }
        if (settings.contains("merchSettingsLOLTranReceipt")) {
            merchSettingsLOLTranReceipt = settings.getString("merchSettingsLOLTranReceipt", "N");
            if (merchSettingsLOLTranReceipt == null) merchSettingsLOLTranReceipt = "N";
        }
        if (settings.contains("merchSettingsLOLTranEmailAdd")) {
            merchSettingsLOLTranEmailAdd = settings.getString("merchSettingsLOLTranEmailAdd", "N");
            if (merchSettingsLOLTranEmailAdd == null) merchSettingsLOLTranEmailAdd = "N";
        }
        if (settings.contains("merchSettingsAutoCameraEntry")) {
            merchSettingsAutoCameraEntry = settings.getString("merchSettingsAutoCameraEntry", "N");
            if (merchSettingsAutoCameraEntry == null) merchSettingsAutoCameraEntry = "N";
        }
        if (settings.contains("merchSettingsAutoCameraEntryCertPromo")) {
            merchSettingsAutoCameraEntryCertPromo = settings.getString("merchSettingsAutoCameraEntryCertPromo", "N");
            if (merchSettingsAutoCameraEntryCertPromo == null) merchSettingsAutoCameraEntryCertPromo = "N";
        }


        // Read unconditionally. The keys were just defaulted to "Y" if absent, so the "N"
        // fallbacks matter only if the write failed.
        tranHideEmployeeID = settings.getString("tranHideEmployeeID","N");
        if (tranHideEmployeeID == null) tranHideEmployeeID = "N";
        tranHideProductCode = settings.getString("tranHideProductCode","N");
        if (tranHideProductCode == null) tranHideProductCode = "N";
        tranAutoDecimal = settings.getString("tranAutoDecimal","N");
        if (tranAutoDecimal == null) tranAutoDecimal = "N";
        tranSingleLine = settings.getString("tranSingleLine","N");
        if (tranSingleLine == null) tranSingleLine = "N";

        allowLoyalAdditionalMember = settings.getString("allowLoyalAdditionalMember","N");
        if (allowLoyalAdditionalMember == null) allowLoyalAdditionalMember = "N";


        // The identity fields, download value and oe flags are loaded only when setup info was
        // marked found with "Y". Any other stored value, or none, takes the else branch.
        String s=settings.getString("foundInfo","N");
        if (s.equals("Y")) {

            merchantU = settings.getString("merchantU","");
            merchantP = settings.getString("merchantP","");
            merchantID = settings.getString("merchantID","");
            merchantRegionID = settings.getString("merchantRegionID","");
            merchantLocationID = settings.getString("merchantLocationID","");
            merchantTermID = settings.getString("merchantTermID","");
            merchantLocCRL = settings.getString("merchantLocCRL","");
            downloaddate = settings.getString("downloaddate","190001010000");

            oeAllowed = settings.getString("oeAllowed","N");
            oeUsePhoneNumber = settings.getString("oeUsePhoneNumber","N");

        } else {
            // Only these seven fields are cleared. downloaddate, oeAllowed and oeUsePhoneNumber
            // keep whatever this instance already held, which on a new instance is their
            // initializers.
            merchantU = "";
            merchantP = "";
            merchantID = "";
            merchantRegionID = "";
            merchantLocationID = "";
            merchantTermID = "";
            merchantLocCRL = "";
        }
    }
}
