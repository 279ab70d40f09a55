/*
 * Shows the login help layout and closes itself when its OK button is pressed, returning to
 * whichever screen launched it.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LoginHelpActivity extends Activity{
 
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.login_help_layout);
         
         Button btn = (Button)findViewById(R.id.ok);
         btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
}
