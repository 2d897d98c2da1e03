/*
 * Keeps a process whitelist. readWhiteList and matchProcesses query a WhiteListRepository
 * directly. writeWhiteList and storeProcesses schedule WhiteListProcessService to run repeatedly
 * through AlarmManager, passing either a whitelist file path or a process list as extras.
 * clearWhiteList cancels that schedule. The hardware flag is read once from SecurityFlags at
 * construction and sent with every scheduled run.
 */
package com.soldevia.security.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldevia.security.codec2.Utility;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.services.impl.WhiteListProcessService;
import com.soldevia.security.spi.WhiteListStore;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.whitelist.repository.WhiteListRepository;

import java.util.Calendar;
import java.util.List;

public class SecurityLauncherImpl implements WhiteListStore

{
	private static final String TAG = SecurityLauncherImpl.class.getName();

	private Context context = null;
	/**
	 * Repeat interval for the scheduled service: 10000 ms, that is, every 10 seconds.
	 */
	private static final long ALARM_INTERVAL_MS = 10000;
	
	private WhiteListRepository whiteListService;
	private boolean hardwareBased;
	
	public SecurityLauncherImpl(Context context) {
		this.context = context;
		this.hardwareBased = SecurityFlags.isEnabled();
		whiteListService = new WhiteListRepository(context); 
	};

	/**
	 * Returns normally only when CodecUtil.fileExists reports the path present, and otherwise
	 * throws. readWhiteList and writeWhiteList both call it before doing anything else.
	 */
	private void isFileExistInPath(String whiteListedFile)throws SecurityException {
	
		if (!CodecUtil.fileExists(whiteListedFile)) {
			throw new SecurityException("File Not Found.");
		}

	}


	@Override
	public List readWhiteList(String whitelistedPath) throws SecurityException {
		Utility.debug("checkWhiteListingApps started:::::::::::::::::::::::::::");
		isFileExistInPath(whitelistedPath);

		return whiteListService.loadWhiteList(whitelistedPath);
		
		
	}

	@Override
	public void writeWhiteList(String whiteListedPath) throws SecurityException {

		isFileExistInPath(whiteListedPath);	

		Intent i1 = new Intent(context, WhiteListProcessService.class);
		i1.putExtra("WhiteListProcesses", whiteListedPath);
		i1.putExtra("IsHardwareBased", this.hardwareBased);		
		Log.i(TAG, "Started all security services.");
		// writeWhiteList, storeProcesses and clearWhiteList all use request code 0 for the same
		// service, so they resolve to one PendingIntent. FLAG_UPDATE_CURRENT gives an existing match
		// the extras of this call.
		final PendingIntent sender1 = PendingIntent.getService(context, 0, i1,
				PendingIntent.FLAG_UPDATE_CURRENT);
 
		AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(context.ALARM_SERVICE);

		Calendar alarmCal = Calendar.getInstance();
		alarmCal.setTimeInMillis(System.currentTimeMillis());
		// The first run is due at the current time and then repeats every ALARM_INTERVAL_MS.
		// RTC_WAKEUP lets the alarm wake the device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				alarmCal.getTimeInMillis(), ALARM_INTERVAL_MS, sender1);
			
	}
	
	@Override
	public List matchProcesses(String[] fullCommand) {
		Utility.debug("checkWhiteListingApps started:::::::::::::::::::::::::::");
		return whiteListService.matchApps(fullCommand);		
	}

	@Override
	public void clearWhiteList() {
		// Cancel the repeating whitelist process service
		Intent i1 = new Intent(context, WhiteListProcessService.class);		
		// Extras are not part of PendingIntent matching, so this intent without extras, using
		// request code 0, resolves to the one scheduled by writeWhiteList or storeProcesses.
		final PendingIntent sender1 = PendingIntent.getService(context, 0, i1,
				0);
		AlarmManager alarmManager =(AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		// Both the PendingIntent and the alarm are cancelled. Once cancelled the PendingIntent is
		// void, so later getService calls create a new one.
		sender1.cancel();
		alarmManager.cancel(sender1);
	
	}

	
	@Override
	public void storeProcesses(String[] processes) {

		String[] fullCommand = processes;

		Intent i1 = new Intent(context, WhiteListProcessService.class);
		// The process list goes under a different extra key than writeWhiteList's file path.
		// FLAG_UPDATE_CURRENT replaces the extras of the shared PendingIntent, so the last
		// scheduling call decides what the service receives.
		i1.putExtra("WhiteListProcessesList", whiteListService.toProcessList(fullCommand));
		i1.putExtra("IsHardwareBased", this.hardwareBased);		
		Log.i(TAG, "Started all security services.");
		final PendingIntent sender1 = PendingIntent.getService(context, 0, i1,
				PendingIntent.FLAG_UPDATE_CURRENT);
 
		AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(context.ALARM_SERVICE);

		Calendar alarmCal = Calendar.getInstance();
		alarmCal.setTimeInMillis(System.currentTimeMillis());
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,alarmCal.getTimeInMillis(), ALARM_INTERVAL_MS, sender1);
		
	}
	

}
