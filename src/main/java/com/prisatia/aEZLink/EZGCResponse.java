/*
 * Shows the receipt for a completed gift card transaction using values passed as intent extras.
 * onCreate shows or hides the demo view, reads the extras, and hides all five optional rows. It
 * then reveals the rows and changes the captions that fit the type code. Finally it fills every
 * value field, whether its row is visible or not. The extras bundle must be present and must
 * include myTranType; EZGCRecharge sends "03".
 */
package com.prisatia.aEZLink;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class EZGCResponse extends EZActivity {
        @Override
    	protected void onResume() {
            super.onResume();
            // Set on each resume so that help matches this receipt screen after returning from
            // another screen.
            RRHolder.getInstance().helpPageToShow = "EZGCResponse";
        }    
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcresponse);
		
		//========demo version button hide and show============
		SharedPreferences settings = 
	            getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		String sDemo=settings.getString("merchantID", "");
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022"))
		{
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.demo).setVisibility(View.GONE);	
		}
		//======================================================
					
		String sResponseMsg = getIntent().getExtras().getString("sResponseMSG");           
	    String GiftCardNumber = getIntent().getExtras().getString("GiftCardNumber");    
	    String TransactionNumber = getIntent().getExtras().getString("TransactionNumber");   
	    String AuthorizationCode = getIntent().getExtras().getString("AuthorizationCode");   
	    String sCurrentBalance = getIntent().getExtras().getString("sCurrentBalance");    
	    String sPreviousBalance = getIntent().getExtras().getString("sPreviousBalance");  
	    String sTranAmountUsed = getIntent().getExtras().getString("sTranAmountUsed");  
	    String sBalanceDue = getIntent().getExtras().getString("sBalanceDue");  

	    // This value is expected to be present, because it is compared with equals below.
	    String myTranType = getIntent().getExtras().getString("myTranType");  
	    
	    //hide various rows depending on type of transaction
	    findViewById(R.id.gcresponse_rowgcnum).setVisibility(View.GONE);
	    findViewById(R.id.gcresponse_rowprevbal).setVisibility(View.GONE);
	    findViewById(R.id.gcresponse_rowamountused).setVisibility(View.GONE);
	    findViewById(R.id.gcresponse_rownewbalance).setVisibility(View.GONE);
	    findViewById(R.id.gcresponse_rowremainbaldue).setVisibility(View.GONE);
	    
	    if (myTranType.equals("02")){ // sales
	    	findViewById(R.id.gcresponse_rowgcnum).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowprevbal).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowamountused).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rownewbalance).setVisibility(View.VISIBLE);
		    // For sales, the balance-due row appears only when the amount parses above zero.
		    // "12.50" shows it; "0.00" or "" keep it hidden. A missing or unparseable value
		    // throws, and the catch leaves the row hidden.
		    try{if (!sBalanceDue.equals("0.00")){
		    	if (sBalanceDue==null){sBalanceDue="0.00";}
		    	if (sBalanceDue.equals("")){sBalanceDue="0.00";}
		    	if(Double.parseDouble(sBalanceDue)>0){
		    		findViewById(R.id.gcresponse_rowremainbaldue).setVisibility(View.VISIBLE);
		    	}
		    }}catch(Exception e){}
	     }else if (myTranType.equals("01")){ //activate
			// Activation shows no previous-balance row and renames both the amount caption and the
			// balance caption.
			findViewById(R.id.gcresponse_rowgcnum).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowamountused).setVisibility(View.VISIBLE);
		    ((TextView)findViewById(R.id.gcresponse_lblamountused)).setText("Activation Amount:  ");
		    findViewById(R.id.gcresponse_rownewbalance).setVisibility(View.VISIBLE);
		    ((TextView)findViewById(R.id.gcresponse_lblnewbalance)).setText("Current Balance:  ");
	     }else if (myTranType.equals("03")){ // recharge
	    	// Recharge keeps the default new-balance caption and renames only the amount caption.
	    	findViewById(R.id.gcresponse_rowgcnum).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowprevbal).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowamountused).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rownewbalance).setVisibility(View.VISIBLE);
		    ((TextView)findViewById(R.id.gcresponse_lblamountused)).setText("Recharge Amount:  ");
	     }else if (myTranType.equals("04")){ // return
			findViewById(R.id.gcresponse_rowgcnum).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowprevbal).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rowamountused).setVisibility(View.VISIBLE);
		    findViewById(R.id.gcresponse_rownewbalance).setVisibility(View.VISIBLE);
		    ((TextView)findViewById(R.id.gcresponse_lblamountused)).setText("Return Amount:  ");
		 }
	    
	    ((TextView)findViewById(R.id.gcresponse_gcnum)).setText(GiftCardNumber);
	    ((TextView)findViewById(R.id.gcresponse_prevbal)).setText(sPreviousBalance);
	    ((TextView)findViewById(R.id.gcresponse_amountused)).setText(sTranAmountUsed);
	    ((TextView)findViewById(R.id.gcresponse_newbalance)).setText(sCurrentBalance);
	    ((TextView)findViewById(R.id.gcresponse_remainbaldue)).setText(sBalanceDue);

	    ((TextView)findViewById(R.id.gcresponse_responsemsg)).setText(sResponseMsg);
	 }
}
