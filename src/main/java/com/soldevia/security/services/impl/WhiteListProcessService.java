/*
 * Runs on the IntentService worker thread and asks WhiteListRepository which processes are
 * unknown, then broadcasts the result in an "alarm" intent. A list under
 * WHITE_LIST_PROCESSES_LIST_KEY takes precedence over WHITE_LIST_PROCESSES_KEY. Any
 * SecurityException from the repository becomes a single marker entry, so a broadcast is still
 * sent.
 */
package com.soldevia.security.services.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.exceptions.WhiteListProcessesException;
import com.soldevia.security.whitelist.repository.WhiteListRepository;
import com.soldevia.security.util.CodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This Service is used to fetch the unknown processes running on the device
 * and broadcast them.
 */
public class WhiteListProcessService extends IntentService {

    private static final String TAG = WhiteListProcessService.class.getName();

    private static final String EXCEPTION_MARKER = "EXCEPTION_IN_WHITELIST";

    /**
     * Created on the first handled intent and reused for later intents of the same service
     * instance.
     */
    private WhiteListRepository cardManager = null;

    public WhiteListProcessService() {
	super("WhiteListProcessService");
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	Log.i(TAG, "Stopping the service.");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

	Log.i(TAG, "Service Started..");
	List<String> unknownProcessesList = null;
	final String processesList = intent
		.getStringExtra(WhiteListConstants.WHITE_LIST_PROCESSES_LIST_KEY);

	if (cardManager == null) {
	    cardManager = new WhiteListRepository(this);
	}

	// The list extra is checked first. The plain whitelist string is read only when the list extra
	// is absent.
	if (processesList != null) {
	    final String[] processesArray = cardManager.toProcessArray(processesList);
	    try {
		unknownProcessesList = cardManager.getUnknownProcesses(processesArray);
	    } catch (final SecurityException e) {
		// Receivers see a count of 1 and the marker as UnknownProcessRunning0, which tells them a
		// failure happened rather than an empty result.
		unknownProcessesList = new ArrayList<String>();
		unknownProcessesList.add(EXCEPTION_MARKER);
	    }
	} else {
	    final String processes = intent
		    .getStringExtra(WhiteListConstants.WHITE_LIST_PROCESSES_KEY);
	    // Here a null or blank value throws out of onHandleIntent, so no broadcast is sent for
	    // this intent.
	    if (CodecUtil.nonBlankLength(processes) == 0) {
		throw new WhiteListProcessesException(
			"White List Processes can not be null or blank.");
	    }
	    try {
		unknownProcessesList = cardManager.getUnknownProcessesForWhiteList(processes);
	    } catch (final SecurityException e) {
		unknownProcessesList = new ArrayList<String>();
		unknownProcessesList.add(EXCEPTION_MARKER);
	    }
	}

	final Intent broadcastIntent = new Intent("alarm");

	final int totalUnknownProcesses = unknownProcessesList.size();
	Log.i(TAG, "Total Unknown process found:" + totalUnknownProcesses);

	broadcastIntent.putExtra(
		WhiteListConstants.TOTAL_UNKNOWN_COUNT_KEY,
		totalUnknownProcesses);

	// With results ["a","b"] the extras become TotalUnknownProcessesRunning=2,
	// UnknownProcessRunning0="a" and UnknownProcessRunning1="b". The index always matches the
	// count.
	int i = 0;
	for (final String unknownProcess : unknownProcessesList) {
	    broadcastIntent.putExtra(
		    WhiteListConstants.UNKNOWN_PROCESS_KEY_PREFIX + i,
		    unknownProcess);
	    i++;
	}

	sendBroadcast(broadcastIntent);

    }

}
