/*
 * Handles a pick in the language menu: set_Locale gets position plus one, and on success the app
 * restarts at SplashActivity in a new, cleared task; otherwise a data-error toast shows.
 */
package com.Bralatro.iMeter.sketch3;

import android.content.Intent;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.util.UILApplication;
import com.bigkoo.alertview.OnItemClickListener1;

/**
 * 切换语言
 */
class LocaleItemClickListener implements OnItemClickListener1 {
	final ServiceMainActivity activity;

	LocaleItemClickListener(ServiceMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(Object o, int position, String str) {
		if (((UILApplication) activity.getApplication()).set_Locale(position + 1)) {
			Intent i = new Intent(activity, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(i);
			// Killing the process right after queueing SplashActivity drops every running
			// activity, so the app comes back only through the splash screen.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}else{
			Toast.makeText(activity.getBaseContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
		}
	}

}
