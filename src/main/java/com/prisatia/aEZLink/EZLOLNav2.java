/*
 * Builds a navigation screen whose visible buttons depend on two values read from the shared
 * preferences store, then wires each button to start one screen. A stored-rewards flag of "Y"
 * shows redeem and balance and hides lookup and batch; any other value, including the default "N"
 * when the key is missing, does the reverse. Promo view and tracking-code batch are never toggled
 * here, so their visibility comes from the layout.
 */
package com.prisatia.aEZLink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class EZLOLNav2 extends EZActivity {

	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();

	@Override
	protected void onResume()
	{ 
		super.onResume();
		// Set on every resume, not only in onCreate, so returning from a child screen that writes
		// its own key, as the promo lookup screen does, restores this screen's help page in the
		// shared holder.
		RRHolder.getInstance().helpPageToShow = "EZLOLNav2";
		
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lolnav2);
        
 		
 		// Captures this activity under a final name so the anonymous click listeners below can
 		// pass it as the Intent's context.
 		final EZLOLNav2 nav = this;
 		// This must be the same store name the other screens write
 		// merchantID and allowStoredRewards to.
 		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
 		
 		//<!-- Show the DEMO button for the demo merchant IDs -->
 		String sDemo = settings.getString("merchantID","");
 		// Exact string match; a missing merchantID reads as "" and so hides the demo button.
 		if(sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022"))
 		{
			
 	 		findViewById(R.id.demo).setVisibility(View.VISIBLE);
	 	}
 		else
 		{
 			findViewById(R.id.demo).setVisibility(View.GONE);
 		}


 	    //<!-- Stored rewards merchants get redeem/balance instead of lookup/batch -->
 		String sStoredRewards = settings.getString("allowStoredRewards","N");
 		// Only the exact value "Y" enables stored rewards; lower case "y" or an empty value falls
 		// to the else branch.
 		if(sStoredRewards.equals("Y"))
 		{
 			findViewById(R.id.lolnav2_rcredeem).setVisibility(View.VISIBLE);
 			findViewById(R.id.lolnav2_rcbalance).setVisibility(View.VISIBLE);
 			
 			findViewById(R.id.lolnav2_rewardlookup).setVisibility(View.GONE);
 			findViewById(R.id.lolnav2_rewardbatch).setVisibility(View.GONE);
 		}
 		else 
 		{
 			findViewById(R.id.lolnav2_rcredeem).setVisibility(View.GONE);
 			findViewById(R.id.lolnav2_rcbalance).setVisibility(View.GONE);
 			
 			findViewById(R.id.lolnav2_rewardlookup).setVisibility(View.VISIBLE);
 			findViewById(R.id.lolnav2_rewardbatch).setVisibility(View.VISIBLE);
 		}
 		
 		findViewById(R.id.lolnav2_rewardlookup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(nav, EZLOLRewardLookup.class));
			}
		});

 		
 		findViewById(R.id.lolnav2_promoview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(nav, EZLOLPromoLookup.class));
			}
		}); 


 		findViewById(R.id.lolnav2_rcbalance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(nav, EZLOLRCBal.class));
			}
		}); 


  		findViewById(R.id.lolnav2_rcredeem).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				startActivity(new Intent(nav, EZRCRedeem.class));
 			}
 		}); 

  		
  		findViewById(R.id.lolnav2_rewardbatch).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				startActivity(new Intent(nav, EZLOLRewardBatch.class));
 			}
 		});

  		 		
		findViewById(R.id.lolnav2_trackcodebatch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(nav, EZLOLTrackCodeBatch.class));
			}
		});

		
   	}
   
}
