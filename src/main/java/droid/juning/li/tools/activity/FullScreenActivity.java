/*
 * Adds full-screen window flags on top of the title-less window that the superclass onCreate
 * already requests.
 */
package droid.juning.li.tools.activity;

import android.os.Bundle;
import android.view.WindowManager;

public class FullScreenActivity extends NoTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
