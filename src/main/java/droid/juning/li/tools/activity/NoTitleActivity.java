/*
 * Requests a window without a title bar in onCreate, so subclasses should set their content only
 * after calling super.onCreate.
 */
package droid.juning.li.tools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class NoTitleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
