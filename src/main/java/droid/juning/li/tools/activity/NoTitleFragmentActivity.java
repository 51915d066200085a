/*
 * Makes the same title-less window request as the plain activity base, but for support-library
 * FragmentActivity subclasses that host fragments.
 */
package droid.juning.li.tools.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class NoTitleFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
