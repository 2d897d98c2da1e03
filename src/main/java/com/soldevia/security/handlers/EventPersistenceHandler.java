/*
 * Records at most one app-usage event per calendar day in the event database, then notifies the
 * package's own update receiver. persistEvent drives the flow. canRecordEvent reads the stored
 * next-midnight threshold from the key-value store, and trimOldRecords caps the table. The record
 * is then inserted and updateMonitorWindow moves the threshold to the next midnight. A broadcast
 * is sent only when the receiver resolves inside this package.
 */
package com.soldevia.security.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.soldevia.scms.common.event.dto.AppUsageDTO;
import com.soldevia.scms.common.event.enums.EventType;
import com.soldevia.security.db.EventDetailsDatabase;
import com.soldevia.security.db.model.TaskRecord;
import com.soldevia.security.exceptions.EventTypeNotAvailable;
import com.soldevia.security.exceptions.PersistenceException;
import com.soldevia.security.receivers.EventUpdateReceiver;
import com.soldevia.security.services.KeyValueManagementService;
import com.soldevia.security.util.CodecUtil;

import java.util.Calendar;
import java.util.List;

public class EventPersistenceHandler {

  private static final String TAG = EventPersistenceHandler.class.getCanonicalName();

  private Context context;
  private EventDetailsDatabase eventDetailsDbHandler;
  private KeyValueManagementService keyValueManagementService;

  /**
   * This method initializes {@code eventDetailsDbHandler}.
   */
  public EventPersistenceHandler(Context context) {
    this.context = context;
    eventDetailsDbHandler = EventDetailsDatabase.getInstance(context, "scms.db", null, 4);
    keyValueManagementService = new KeyValueManagementService(this.context);
  }

  /**
   * Builds the row for an AppUsage event: count holds the event type's priority, label holds the
   * JSON form of an AppUsageDTO stamped with the current time, status starts at 0, start time is
   * now and end time stays 0.
   */
  private TaskRecord buildAppUsageRecord() {
    TaskRecord record = new TaskRecord();
    record.setName(EventType.AppUsage.toString());
    record.setCount(EventType.AppUsage.getPriority());

    AppUsageDTO appUsageDTO = new AppUsageDTO();
    appUsageDTO.setLastPlayedTimestamp(CodecUtil.getCurrentTime());

    record.setLabel(CodecUtil.toJson(appUsageDTO));
    record.setStatus(0);
    record.setStartTime(CodecUtil.getCurrentTime());
    record.setEndTime(0L);

    return record;
  }

  /**
   * Method to send a broadcast to EventUpdateReceiver.
   */
  private void sendUpdateBroadcast() {

    Log.i(TAG, "calling Event update service");
    // This intent carries no action; the explicit component alone routes it to EventUpdateReceiver
    // in this package.
    Intent eventUpdateIntent = new Intent();
    ComponentName componentName =
      new ComponentName(context.getPackageName(), EventUpdateReceiver.class.getName());
    eventUpdateIntent.setPackage(context.getPackageName());
    eventUpdateIntent.setComponent(componentName);

    context.sendBroadcast(eventUpdateIntent);
  }

  /**
   * This method calculates the next monitor window timestamp and stores that timestamp in Db.
   */
  private void updateMonitorWindow() {
    Calendar cal = Calendar.getInstance();
    /* Start of today */
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    // Today's date truncated to local midnight; adding 86,400,000 ms gives the next midnight, so a
    // call at 15:30 stores 00:00 of the following day and canRecordEvent refuses further events
    // until then.
    long victimDate = cal.getTimeInMillis();

    // Add 24 hours
    victimDate += 24 * 60 * 60 * 1000;
    String key = "eventMonitorTimestamp";
    String value = String.valueOf(victimDate);
    // An empty read means the key is absent, so it is inserted; otherwise the existing row is
    // updated.
    if (CodecUtil.getLength(keyValueManagementService.getValue(key)) == 0) {
      keyValueManagementService.insertValue(key, value);
    } else {
      keyValueManagementService.updateValue(key, value);
    }
  }

  /**
   * Checks whether the monitoring window is passed or not. Returns true if the monitoring window is
   * passed, so that a new event may be recorded.
   */
  private boolean canRecordEvent() {

    String key = "eventMonitorTimestamp";
    String monThresholdInDb = keyValueManagementService.getValue(key);
    boolean canRecord = true;
    // With no stored threshold recording is allowed; otherwise it is allowed once the current time
    // reaches the threshold, equality included. A non-numeric stored value makes Long.valueOf
    // throw NumberFormatException, which escapes persistEvent because this check runs before its
    // try block.
    if (CodecUtil.getLength(monThresholdInDb) != 0) {
      Long monThresholdInMillis = Long.valueOf(monThresholdInDb);
      canRecord = monThresholdInMillis > CodecUtil.getCurrentTime() ? false : true;
    }

    if (!canRecord) {
      Log.i(TAG, "Event monitor window is not passed yet so there is no need to record event");
    }

    return canRecord;
  }

  /**
   * Checks for limit of event log records. If max limit is reached then delete old records from
   * DB.
   */
  private void trimOldRecords() {
    int count = eventDetailsDbHandler.getCount();
    if (count >= 1000) {
      // Deletes enough of the oldest rows to leave 999, making room for the insert that follows:
      // 1000 rows delete 1, 1005 rows delete 6.
      int oldestRecordsCount = count - 1000 + 1;

      Log.i(
        TAG,
        "deleting record from EventDetailsTable. No of record to be deleted : " + oldestRecordsCount);
      /* Delete 1 extra record, so that new record can be added. 1 more record will be added after this. */
      eventDetailsDbHandler.deleteOldest(oldestRecordsCount);
    }
  }

  public void persistEvent(String eventTypeStr) {

    // Returns silently while the window is still open, before any trimming or parsing.
    if (!canRecordEvent()) {
      return;
    }

    trimOldRecords();
    Log.i(TAG, "Persisting Event Details in Db");

    try {
      // valueOf needs an exact constant name; an unknown name throws IllegalArgumentException,
      // which the catch below does not list.
      EventType eventType = EventType.valueOf(eventTypeStr);

      switch (eventType) {
        case AppUsage:
          TaskRecord taskRecord = buildAppUsageRecord();

          eventDetailsDbHandler.insertRecord(taskRecord);

          // Runs after the insert, so the window moves only once a record is written; if
          // insertRecord throws, the threshold stays and the next call can try again.
          updateMonitorWindow();

          // This intent only probes whether a receiver with this action and component is
          // registered; the broadcast actually sent is the action-less one from
          // sendUpdateBroadcast.
          Intent updateServiceIntent = new Intent("com.soldevia.scms.actions.INTERNET_AVAILABLE");
          ComponentName componentName =
            new ComponentName(context.getPackageName(), EventUpdateReceiver.class.getName());
          updateServiceIntent.setComponent(componentName);

          PackageManager packageManager = context.getPackageManager();
          List<ResolveInfo> resolveInfoList =
            packageManager.queryBroadcastReceivers(updateServiceIntent, 0);

          // Sends at most once, for the first resolved receiver whose package name matches ours
          // ignoring case; if none matches, no broadcast is sent.
          for(ResolveInfo resolveInfo : resolveInfoList){
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
              Log.i(TAG, "EventUpdateService is started for pkgName:" + context.getPackageName());
              sendUpdateBroadcast();
              break;
            }
          }
          break;
        default:
          // Every type other than AppUsage ends here and is only logged by the catch.
          throw new EventTypeNotAvailable("Event Type not supported");
      }
    } catch (PersistenceException | EventTypeNotAvailable e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }
}
