/*
 * Base activity that sets the subclass's layout from getLayoutResource during onCreate; setStitle
 * only forwards to setTitle.
 */
package com.ixbetec.studease;

import android.app.Activity;
import android.os.Bundle;

public abstract class BasicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
	}

	protected abstract int getLayoutResource();

	protected void setStitle(String title) {
		setTitle(title);
	}
}
