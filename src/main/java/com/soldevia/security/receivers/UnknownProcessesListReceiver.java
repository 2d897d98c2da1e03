package com.soldevia.security.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class UnknownProcessesListReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		StringBuilder message = new StringBuilder();
		boolean messageEmpty = true;
		// Only the "alarm" action builds a message. Any other action leaves it empty, so no toast
		// appears.
		if ("alarm".equals(action)) {
			Bundle bundle = intent.getExtras();

			int counter = bundle.getInt("TotalUnknownProcessesRunning");

			if (counter > 0) {
				messageEmpty = false;
			}

			// one entry per index, as WhiteListProcessService puts them
			for (int index = 0; index < counter; index++) {
				// For counter 3 this reads keys UnknownProcessRunning0, 1 and 2. Entries are
				// joined with no separator.
				message.append(bundle.getString("UnknownProcessRunning"
						+ index));
			}
		}

		
		if (!messageEmpty) {
			Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
		}

	}

}
