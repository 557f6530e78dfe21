/*
 * Shows a member's banked reward offers and lets the user spend points on one. onCreate reads the
 * member number from the starting intent and loads setup info. Each onResume hides the list and
 * starts InfoDownLoadTask_getrewardoffers, which posts a request, parses the XML reply and fills a
 * ListView with one row per offer. Tapping a row the member can afford opens a confirmation dialog
 * whose Redeem button starts asyncRedeemSpendBankedReward with that offer's key. A successful
 * spend stores the new certificate in the SpendBankedToRedeemed singleton and closes the screen; a
 * failed one runs the list task again. Both tasks read theMemberNumber and mySetupInfo, so
 * onCreate must fill them before any task runs.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLMemBanked extends EZActivity {
	
	/**
	 * Holds this activity; both tasks use it as the context for their dialogs and to look up
	 * views.
	 */
	private Activity myACT;
	private  boolean dontResetOnResume = false;
    /**
     * Endpoint for both the offer-list request and the spend request, read once from the constants
     * when the class loads.
     */
    private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
    private boolean requireMemNumber = true;
    private boolean requirePhone = false;
    /**
     * Set from the intent in onCreate and sent in both requests; it stays empty until then.
     */
    private String theMemberNumber = "";
	/**
	 * Filled by loadSetupInfo in onCreate and passed to both XML generators.
	 */
	RRSetupInfo mySetupInfo = new RRSetupInfo();
    
	@Override
	protected void onResume() {
		super.onResume();
		RRHolder.getInstance().helpPageToShow = "EZLOLMEMBANKED";
		myACT.findViewById(R.id.lolmembanked_listview).setVisibility(View.GONE);
		InfoDownLoadTask_getrewardoffers getDataInfo = new InfoDownLoadTask_getrewardoffers();
		getDataInfo.execute();		
	}
		
	@Override protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolmembanked);
		myACT = this;
		// The starting intent must carry extras: getExtras returns null when there are none, and
		// getString returns null if the memberNumbertoUse key is absent.
		theMemberNumber = getIntent().getExtras().getString("memberNumbertoUse");
		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		mySetupInfo.loadSetupInfo(myACT);
		myACT.findViewById(R.id.lolmembanked_listview).setVisibility(View.GONE);
		
		// The demo view is shown only when the stored merchantID matches one of the three listed
		// values; a missing setting reads as an empty string and hides it.
		String sDemo = settings.getString("merchantID", "");
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
			this.findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}
		else
			this.findViewById(R.id.demo).setVisibility(View.GONE);		

	}

	
	/**
	 * This task posts a spend request for one banked offer key. On success it closes the screen;
	 * after a failure it reloads the offer list.
	 */
	private class asyncRedeemSpendBankedReward extends AsyncTask<String, Void, String> {
		
		  ProgressDialog mDialog;
		  String theSpendBankedKey;
		  /**
		   * Keeps the offer key chosen in the list so doInBackground can put it in the spend
		   * request; the urls arguments passed to execute are never read.
		   */
		  public asyncRedeemSpendBankedReward(String mytheSpendBankedKey) {
				theSpendBankedKey = mytheSpendBankedKey;
			}
		  
			@Override
			protected void onPreExecute() {
				// The spinner cannot be cancelled, so it blocks the screen until onPostExecute
				// dismisses it.
				mDialog = new ProgressDialog(EZLOLMemBanked.this.myACT);
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
			}

          @Override
          protected String doInBackground(String... urls) {
          	EZConnection myWebConn = new EZConnection();
          	String myXML = EZMLGenerate.generateXMLForPOSTSpendBankedRed(mySetupInfo, theMemberNumber, theSpendBankedKey);
          	String s = "Unable to retrieve web page. URL may be invalid.";
          	try {
          		s = myWebConn.downloadUrl(EZLOLMemBanked.mUrl, myXML);
          		
          	} catch (IOException e) {}
          	
          	return s;
          	
		  }
          @Override
          protected void onPostExecute(String result) {
          	// Any exception while dismissing the dialog or handling the reply ends in a toast, and
          	// whatever loadThisPage had not yet reached, such as finish or the reload, is skipped.
          	try {
          		if ( mDialog.isShowing()) mDialog.dismiss();
          		loadThisPage(result);
          	} catch (Exception e) {
          		Toast.makeText(EZLOLMemBanked.this.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
          		return;

          	}
          }
		    
          /**
           * If several POSTSpendBankedRedResult elements appear, the values of the last one win;
           * if none appear, iResult stays empty and the spend is treated as failed.
           */
          private void loadThisPage(String result) {
    			boolean errFound = false;
    			String errFoundMessage = "";

  			String iResult = "";
  			String sCertNum = "";



          	XMLParser parser = new XMLParser();
          	Document doc = parser.getDomElement(result); // getting DOM element

      		NodeList nl = doc.getElementsByTagName("POSTSpendBankedRedResult");
      		for (int i = 0; i < nl.getLength(); i++) {
      			Element e = (Element) nl.item(i);

      			iResult = parser.getValue(e, "iResult");
      			String addlMsg = parser.getValue(e, "addlMsg");
      			sCertNum = parser.getValue(e, "newCertNumber");
      			String OfferShowCertNum = parser.getValue(e, "OfferShowCertNum");
      			String NewCurrentBal = parser.getValue(e, "NewCurrentBal");
      			String NewCurrentBalRD = parser.getValue(e, "NewCurrentBalRD");
      		}
      				
      		// Only iResult 1 counts as success; needToAdd and certToAdd keep the new certificate
      		// number in the SpendBankedToRedeemed singleton after this screen closes.
      		if (iResult.equals("1")) {
      		    SpendBankedToRedeemed.getInstance().needToAdd = "Y";
      		    SpendBankedToRedeemed.getInstance().certToAdd = sCertNum;
      			Toast.makeText(EZLOLMemBanked.this.getApplicationContext(), "Reward Offer issued", Toast.LENGTH_LONG).show();
         		// The screen is closing, so the offer list is not reloaded.
         		finish();
         		return;
      		}
      		else {
     			// Every other code, including an empty one, gets the same retry message.
     			errFound = true;
     			errFoundMessage = "Unable to process your request at this time.  Please try again.";
      		}
    		if (errFound) {
    		    AlertDialog.Builder builder = new AlertDialog.Builder(EZLOLMemBanked.this.myACT);
    		    builder.setMessage(errFoundMessage)
    		           .setTitle("Error")
    		           .setPositiveButton("OK", null);
    		    AlertDialog dialog = builder.create();
    		    dialog.show();
    		}
    		
        	// The reload runs after a failure. It restores the list that was hidden when Redeem was
        	// pressed.
        	InfoDownLoadTask_getrewardoffers getDataInfo = new InfoDownLoadTask_getrewardoffers();
    		getDataInfo.execute();		

    		
          }
          
	}
	

	/**
	 * Fetches the member's point balance and banked offers and builds the list; it runs from
	 * onResume and again after a failed spend.
	 */
	private class InfoDownLoadTask_getrewardoffers extends AsyncTask<String, Void, String> {
		
		  ProgressDialog mDialog;
		 
 
			@Override
			protected void onPreExecute() {
				// Same blocking spinner as the spend task; it stays up until the reply arrives.
				mDialog = new ProgressDialog(EZLOLMemBanked.this.myACT);
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
			}

          @Override
          protected String doInBackground(String... urls) {
          	EZConnection myWebConn = new EZConnection();
          	String myXML = EZMLGenerate.generateXMLForGetSpendBankedOffers(mySetupInfo, theMemberNumber);
          	String s = "Unable to retrieve web page. URL may be invalid.";
          	try {
          		s = myWebConn.downloadUrl(EZLOLMemBanked.mUrl, myXML);
          		
          	} catch (IOException e) {}
          	
          	return s;
          	
		  }
          @Override
          protected void onPostExecute(String result) {
          	if ( mDialog.isShowing()) mDialog.dismiss();
          		loadThisPage(result);
          	
          }
		    
          /**
           * Reads the balance from the last GetSpendBankedOffersResult element, then, only for
           * iResult 1, turns each BankedOffer into a row map. The adapter shows myOfferText,
           * myOfferPointsNeeded and myOfferAvailable, while the click handler reads back OfferKey,
           * myOfferPTS and myOfferAllowRedeem.
           */
          private void loadThisPage(String result) {
    			boolean errFound = false;
    			String errFoundMessage = "";

  			String iResult = "";
           	Double memCurrentPTS;
  			memCurrentPTS = 0.0;
          	ArrayList<HashMap<String, String>> myItems = new ArrayList<HashMap<String, String>>();


          	XMLParser parser = new XMLParser();
          	Document doc = parser.getDomElement(result); // getting DOM element
                 
      		NodeList nl = doc.getElementsByTagName("GetSpendBankedOffersResult");
      		for (int i = 0; i < nl.getLength(); i++) {
      			Element e = (Element) nl.item(i);

      			iResult = parser.getValue(e, "iResult");
      			
      			String currentPTS = parser.getValue(e, "currentPTS").trim();
      			// This parsed balance feeds both the balance line and the comparison against each
      			// offer's cost below.
      			memCurrentPTS = Double.valueOf(parser.getValue(e, "currentPTS"));
      			String addlMsg = parser.getValue(e, "addlMsg");
      			String OfferColorBankAvail = parser.getValue(e, "OfferColorBankAvail");
      					
      		}
      		if (iResult.equals("1")) {
            		myACT.findViewById(R.id.lolmembanked_norewards).setVisibility(View.GONE);
      			TextView currentPoints = (TextView)myACT.findViewById(R.id.lolmembanked_currentpoints);
      			currentPoints.setText(String.format("Current Point Balance:  %.2f", memCurrentPTS));
      			ListView bankedspendlistview = (ListView)myACT.findViewById(R.id.lolmembanked_listview);
      			myACT.findViewById(R.id.lolmembanked_listview).setVisibility(View.VISIBLE);
      			
      			// BankedOffer elements are searched across the whole document, not only inside the
      			// result element.
      			nl = doc.getElementsByTagName("BankedOffer");
      			// An empty offer list swaps the list view for the no-rewards view.
      			if (nl.getLength() == 0) {
      				myACT.findViewById(R.id.lolmembanked_norewards).setVisibility(View.VISIBLE);
      				bankedspendlistview.setVisibility(View.GONE);
     				myACT.findViewById(R.id.lolmembanked_norewards).setVisibility(View.VISIBLE);				
     			}
      			else {
				myACT.findViewById(R.id.lolmembanked_norewards).setVisibility(View.GONE);			
                	for (int i = 0; i < nl.getLength(); i++) {
                		Element e = (Element) nl.item(i);
                		HashMap<String, String> map = new HashMap<String, String>();
                		
                		String value1 = parser.getValue(e,"OfferKey");
                		String value2 = parser.getValue(e,"OfferPoints");
                		// Offers missing a key or a point value get no row, so row positions count
                		// only the offers that pass this check.
                		if (value2 != null && value1 != null) {
                      		map.put("OfferPoints", parser.getValue(e, "OfferPoints"));
                      		map.put("OfferSortOrder", parser.getValue(e, "OfferSortOrder"));
                      		map.put("OfferType", parser.getValue(e, "OfferType"));
                      		map.put("OfferDollarValue", parser.getValue(e, "OfferDollarValue"));
                      		map.put("OfferText", parser.getValue(e, "OfferText"));
                      		map.put("OfferDisclaimer", parser.getValue(e, "OfferDisclaimer"));
                      		map.put("OfferKey", parser.getValue(e, "OfferKey"));
                      		String myOfferText;
                      		String myOfferAvailable;
                      		String showRedemption;
                      		Double myOfferPTS = Double.valueOf(parser.getValue(e, "OfferPoints"));
                      		// With a balance of 80 and an offer of 100 points, morePTSNeeded is 20
                      		// and the row reads "(20.00 more points needed)" with redeem
                      		// disallowed; a balance of 120 gives "Click To Redeem" and allows it.
                      		Double morePTSNeeded = myOfferPTS - memCurrentPTS;
                      		if (memCurrentPTS >= myOfferPTS) {
                      			myOfferAvailable = "Click To Redeem";
                      			showRedemption = "1";
                      		}
                      		else {
                      			myOfferAvailable = String.format("(%.2f more points needed)", morePTSNeeded);
                      			showRedemption = "0";
                      		}
                      		// Formatted with Locale.US so the click handler's Double.valueOf can
                      		// parse it back; a default locale with a comma decimal separator would
                      		// give text that Double.valueOf rejects.
                      		map.put("myOfferPTS", String.format(Locale.US, "%.2f", myOfferPTS));
                      		map.put("myOfferAvailable", myOfferAvailable);
                      		map.put("myOfferAllowRedeem", showRedemption);
                      		if (parser.getValue(e, "OfferType").equals("Dollar")) {
                      			double dd = Double.valueOf(parser.getValue(e, "OfferDollarValue"));
                      			// For example, an OfferDollarValue of 5 gives "$5.00 Certificate".
                      			myOfferText = String.format("$%.2f Certificate", dd);
                      		}
                      		else
                      			myOfferText = parser.getValue(e, "OfferText").trim();
                      		map.put("myOfferText", myOfferText);
                      		String myOfferPointsNeeded = String.format("Points Needed:  %.2f", myOfferPTS); 
                      		map.put("myOfferPointsNeeded", myOfferPointsNeeded);
                      		
                      		myItems.add(map);

                		}
                     }
                  // The adapter maps the three display keys, in order, onto the three text views
                  // of the row layout.
                  ListAdapter adapt = new SimpleAdapter(EZLOLMemBanked.this.myACT,myItems, R.layout.lolmembanked_menu,
                    		  new String[]{"myOfferText", "myOfferPointsNeeded","myOfferAvailable"},
                    		  new int[]{R.id.banked_m_desc,R.id.banked_m_pts,R.id.banked_m_offeravailable});
                  	  bankedspendlistview.setAdapter(adapt);
                  	
                  	// listen for clicks in the list
                  	bankedspendlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                      	public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                       		// getting values from selected ListItem
                       		HashMap<String, String> map2 = myItems.get((int) id);
                       		final String myOfferKey = map2.get("OfferKey");
                       		// Rows the member cannot afford ignore the tap, and no dialog opens.
                       		if (map2.get("myOfferAllowRedeem").equals("1")) {
                       			Double myOfferPTS = Double.valueOf(map2.get("myOfferPTS"));
                       			final String myOfferText = map2.get("myOfferText").trim();
                       			String myMessage = String.format("%s", myOfferText);
                       			// For a stored myOfferPTS of "100.00" this adds the line "100.00
                       			// points will be deducted from the member account."
                       			myMessage = myMessage + String.format("\n\n%.2f points will be deducted from the member account.", myOfferPTS);
                       			myMessage = myMessage + "\n\n Redeem Reward Offer?";
                   	        	final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(myACT);
                   	 			myAlertDialog.setTitle("Redeem Reward Offer");
                   	 			myAlertDialog.setMessage(myMessage);
                   	 			myAlertDialog.setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                	                public void onClick(DialogInterface dialog, int which) {
      	                			 	// Hides the list and clears the balance before the spend
      	                			 	// starts, so no row can be tapped and no balance read
      	                			 	// while the request is pending.
      	                			 	myACT.findViewById(R.id.lolmembanked_listview).setVisibility(View.GONE);
      	                 				((TextView)myACT.findViewById(R.id.lolmembanked_currentpoints)).setText("");


     	                				// The key captured from the tapped row's map identifies
     	                				// the offer to spend.
     	                				asyncRedeemSpendBankedReward myasyncRedeemReward = new asyncRedeemSpendBankedReward(myOfferKey);
      	                			 	myasyncRedeemReward.execute();

                 	                }
                 	            });
                 	 			// Cancel only closes the dialog; nothing is sent.
                 	 			myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	                public void onClick(DialogInterface dialog, int which) {
                 	                }
                 	            });
                 	 			myAlertDialog.show();
                       		}
                      	}
                  	});    
      			}
      		}
      		else
      		if (iResult.equals("2")) {
     			errFound = true;
     			errFoundMessage = "Unable to process your request at this time.  Please try again.";
      		}
      		else
      		if (iResult.equals("20")) {
     			errFound = true;
     			errFoundMessage = "We cannot find any current rewards.  Please check back later for our updated list.";
      		}
      		else
      		if (iResult.equals("0")) {
      			errFound = true;
      			errFoundMessage = "Unable to process your request at this time.  Please try again.";
      		}
      		else {
     			errFound = true;
     			errFoundMessage = "Unable to process your request at this time.  Please try again.";
      		}
    		// On any error the list stays hidden, as onResume or the Redeem button left it.
    		if (errFound) {
    		    AlertDialog.Builder builder = new AlertDialog.Builder(EZLOLMemBanked.this.myACT);
    		    builder.setMessage(errFoundMessage)
    		           .setTitle("Error")
    		           .setPositiveButton("OK", null);
    		    AlertDialog dialog = builder.create();
    		    dialog.show();
    		}
          }
	}	
}
