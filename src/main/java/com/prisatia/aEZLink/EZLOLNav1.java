/*
 * Loyalty menu screen. Each button starts one loyalty activity: balance and points, member add,
 * member search or supplemental member add. The demo banner and the member-add button are shown
 * according to the merchant's saved setup.
 */
package com.prisatia.aEZLink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class EZLOLNav1 extends EZActivity {

	private final static String mUrl = EZConstants.StringConstant.EZ_URL.value();
	private boolean dontResetOnResume = false;

	@Override
	protected void onResume() {
		super.onResume();

		RRHolder.getInstance().helpPageToShow = "EZLOLNav1";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lolnav1);

		final RRSetupInfo mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(this);

		if (mySetupInfo.isDemoMerchant()) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);

		}

		// Made visible only when merchSettingsLOLMemAdd is "Y"; otherwise the button keeps
		// whatever visibility the layout gives it.
		if (mySetupInfo.merchSettingsLOLMemAdd.equals("Y")) {
			findViewById(R.id.lolnav1_memberadd).setVisibility(View.VISIBLE);
		}

		// The listeners use nav because this inside an anonymous listener refers to the listener,
		// not the activity.
		final EZLOLNav1 nav = this;

		// The member search entry is hidden here, so its listener below only matters if something
		// makes the view visible again.
		findViewById(R.id.lolnav1_membersearch).setVisibility(View.GONE);
		findViewById(R.id.lolnav1_balpts)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(nav, EZLOLBalPts.class));

					}
				});

		findViewById(R.id.lolnav1_memberadd)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(nav, EZLOLMemAdd.class));

					}
				});

		findViewById(R.id.lolnav1_membersearch)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(nav, EZLOLMemLookup.class));

					}
				});

		findViewById(R.id.lolnav1_supmemadd)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(nav, EZLOLSupMemAdd.class));

					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
