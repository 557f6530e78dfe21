package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera barcode scanner (a device that can't be had here). What is typed in
 * the box comes back as SCAN_RESULT with RESULT_OK; an empty box cancels.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		Button scan = new Button(this);
		scan.setText("Scan");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = code.getText().toString().trim();
				if (text.equals("")) {
					setResult(RESULT_CANCELED);
				} else {
					// The format is always TEXT; ZXing reports the decoded barcode's format.
					setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "TEXT"));
				}
				finish();
			}
		});
	}
}
