/*
 * Shows the gift card menu and sends each of its five buttons to its own screen: balance, sale,
 * activate, recharge and return. onCreate loads the gchome layout, shows or hides the demo view
 * based on the stored merchant ID, then attaches the click listeners. Each listener only starts
 * its target activity. This screen is not finished, so Back from any child returns here. onResume
 * puts this screen's name in the shared RRHolder instance so that help matches the screen in
 * front.
 */
package com.prisatia.aEZLink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class EZGCHome extends EZActivity {
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume, not in onCreate. Child screens such as EZGCRecharge write
        // their own name into the same field, so coming back here must switch the help key back.
        RRHolder.getInstance().helpPageToShow = "EZGCHome";
    }                       
        @Override                       
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                
                setContentView(R.layout.gchome);
  

                //========demo version button hide and show============
                SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
                // A missing merchantID reads as an empty string. That matches none of the three
                // listed IDs, so the demo view is hidden.
                String sDemo = settings.getString("merchantID", "");
                // EZGCRecharge and EZGCResponse repeat the same three-ID check, so any change to
                // the list must be made in all three screens.
                if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")){ findViewById(R.id.demo).setVisibility(View.VISIBLE); }else{ findViewById(R.id.demo).setVisibility(View.GONE); }
                //======================================================
             
                
                
                
            	
                
                //Balance Button
            	View mybutton = findViewById(R.id.gchome_btnbalance); 
                // One View variable is reused for each button in turn. Each listener is attached
                // right after its lookup, so reusing the variable is harmless.
                mybutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                                
                                // The activity is started without expecting a result. Nothing is
                                // passed in the intent; the balance screen gathers its own input.
                                startActivity(new Intent(EZGCHome.this, EZGCBal.class));
                                return;                         
                        }
                });               
                
                
                //Sale Button
            	mybutton = findViewById(R.id.gchome_btnsale); 
                mybutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                startActivity(new Intent(EZGCHome.this, EZGCSale.class));
                                return;                         
                        }
                });                    
                

				//GC ACTIVATE
                mybutton = findViewById(R.id.gchome_btnactivate); 
                mybutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                                
                                startActivity(new Intent(EZGCHome.this, EZGCActivate.class));
                                return;                         
                        }
                });                     	
				
                //Recharge Button
            	mybutton = findViewById(R.id.gchome_btnrecharge); 
                mybutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                                
                                startActivity(new Intent(EZGCHome.this, EZGCRecharge.class));
                                return;                         
                        }
                });                 
                
                
                //Return Button
            	mybutton = findViewById(R.id.gchome_btnreturn); 
                mybutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                                
                                startActivity(new Intent(EZGCHome.this, EZGCReturn.class));
                                return;                         
                        }
                });                 

        }
}
