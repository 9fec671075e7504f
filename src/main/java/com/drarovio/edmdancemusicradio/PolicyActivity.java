/*
 * Builds its screen in code: one padded TextView that shows the policy string resource and nothing
 * else.
 */
package com.drarovio.edmdancemusicradio;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/** Shows the privacy policy. */
public class PolicyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView policy = new TextView(this);
		policy.setPadding(24, 24, 24, 24);
		policy.setText(R.string.policy);
		// Without a scrolling movement method, a bare TextView would cut off text longer than the
		// screen.
		policy.setMovementMethod(new ScrollingMovementMethod());
		setContentView(policy);
	}
}
