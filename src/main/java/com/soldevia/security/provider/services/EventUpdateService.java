/*
 * Uploads locally stored usage events to the server in pages of up to 100 records and deletes each
 * page once it has been sent. onCreate opens the event database, the key-value store and the
 * cipher. onHandleIntent then loops: each pass checks the network, fetches the first page and
 * hands it to updateServer. updateServer builds a serialized payload in getEventUpdateDTO, sends
 * it through updateDataToServer, and only then deletes those records. The loop ends when no
 * records remain or when any pass fails, and the wakeful intent is released after the loop.
 */
package com.soldevia.security.provider.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldevia.scms.common.event.dto.EventUpdateDTO;
import com.soldevia.scms.common.event.enums.EventType;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.db.EventDetailsDatabase;
import com.soldevia.security.db.model.TaskRecord;
import com.soldevia.security.exceptions.EventTypeNotAvailable;
import com.soldevia.security.exceptions.NetworkNotAvailableException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.exceptions.ServerNotReachableException;
import com.soldevia.security.impl.EventUpdateProcessorImpl;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.receivers.EventUpdateReceiver;
import com.soldevia.security.services.KeyValueManagementService;
import com.soldevia.security.util.CodecUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUpdateService extends IntentService {


    private EventDetailsDatabase eventDetailsDbHandler;

    /**
     * The maximum number of records per pass. Fetches always start at offset 0, because each sent
     * page is deleted before the next fetch and the remaining records move to the front.
     */
    private static final long PAGE_SIZE = 100;

    private Context context;

    private KeyValueManagementService keyValueManagementService;

    private SWKeyCipher swKeyCipher;

    /**
     * This stays null unless offline device parameters are stored. Once set, it keeps its value
     * for later passes on this service instance.
     */
    private List deviceParameters = null;

    public static String TAG = EventUpdateService.class.getName();


    public EventUpdateService() {
        super("EventUpdateService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "EventUpdateService on create called");
        this.context = getApplicationContext();
        // This opens scms.db at version 4, the same file name and version that
        // SecureContentAccessor passes to its own database helper.
        eventDetailsDbHandler = EventDetailsDatabase.getInstance(this.context, "scms" +
                ".db", null, 4);
        keyValueManagementService = new KeyValueManagementService(this.context);
        swKeyCipher = new SWKeyCipher();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent() method called in EventUpdateService");
        // The loop repeats until the table is empty. A page that fails is not deleted, so it stays
        // in the database for a later intent rather than being retried in this loop.
        while (true) {
            try {
                Log.i(TAG, "Checking for internet availablility");
                NetworkUtil.checkNtwkAvailable(TAG, this.context);
                List<TaskRecord> taskRecords = eventDetailsDbHandler.fetchEvents(0,
                        PAGE_SIZE);
                if (taskRecords != null && taskRecords.size() != 0) {
                    updateServer(taskRecords);
                } else {
                    break;
                }
            } catch (NetworkNotAvailableException e) {
                Log.w(TAG, "Network is disconnected");
                break;
            } catch (ServerNotReachableException e) {
                Log.w(TAG, "Server is not reachable");
                break;
            } catch (Throwable e) {
                Log.e(TAG, "Event update error", e);
                break;
            }
        }
        // This runs after the loop on every exit path, which releases the wake lock that
        // EventUpdateReceiver took for this intent.
        EventUpdateReceiver.completeWakefulIntent(intent);
    }

    /**
     * Deletion comes last, so records are removed only after updateDataToServer returns without
     * throwing. Any failure leaves the whole page in the database.
     */
    private void updateServer(List<TaskRecord> taskRecords) throws Exception {
        NetworkUtil.checkNtwkAvailable(TAG, this.context);
        EventUpdateDTO eventUpdateDTO = getEventUpdateDTO(taskRecords);
        updateDataToServer(eventUpdateDTO);
        eventDetailsDbHandler.deleteEvents(taskRecords);
    }


    /**
     * Only AppUsage records are accepted: their labels are collected into a list, the list is
     * serialized and stored under the AppUsage key of a map, and the map is serialized again as
     * the event data. Any other type throws and aborts the whole page. A name that matches no
     * EventType makes valueOf throw IllegalArgumentException. Example: two AppUsage records
     * labelled a and b give one map entry, from AppUsage to the serialized list [a, b].
     */
    private EventUpdateDTO getEventUpdateDTO(List<TaskRecord> taskRecords) throws Exception {
        List<String> appUsageEvents = new ArrayList();
        for (TaskRecord taskRecord : taskRecords) {
            switch (EventType.valueOf(taskRecord.getName())) {
                case AppUsage:
                    appUsageEvents.add(taskRecord.getLabel());
                    break;
                default:
                    throw new EventTypeNotAvailable("Event Type not supported");
            }
        }
        Map<String, String> eventData = new HashMap<>();
        eventData.put(EventType.AppUsage.toString(), CodecUtil.serialize(appUsageEvents));
        EventUpdateDTO eventUpdateDTO = new EventUpdateDTO();
        eventUpdateDTO.setEventData(CodecUtil.serialize(eventData));
        return eventUpdateDTO;
    }

    /**
     * The stored hex passcode is decrypted with SWKeyCipher in CBC mode, using a constant hex
     * value and the device key. Offline device parameters are added when present. The serialized
     * DTO then goes to EventUpdateProcessorImpl.loadCertificate together with the server URL.
     */
    private void updateDataToServer(EventUpdateDTO eventUpdateDTO) throws Exception {
        String tenantPassCode = keyValueManagementService.getValue("tenantPassCode");
        // A missing or empty passcode throws SecurityException, which onHandleIntent catches as a
        // Throwable, ending the run and leaving the records in place.
        if (CodecUtil.lengthOf(tenantPassCode) == 0) {
            Log.i(TAG, "Tenant passcode not found in Db.");
            throw new SecurityException("Tenant passcode");
        }
        Log.i(TAG, "Tenant passcode found in Db");
        byte[] storedKey = CodecUtil.getDeviceKey(context);
        byte[] decrypted = swKeyCipher.decryptCbc(CodecUtil.hexToBytes(tenantPassCode),
                CodecUtil.hexToBytes("REPLACE_WITH_CIPHER_KEY_HEX"), storedKey);
        String tenantPasscode = CodecUtil.bytesToString(decrypted);

        String deviceParam = keyValueManagementService.getValue("offlineDeviceParameters");
        if (CodecUtil.lengthOf(deviceParam) != 0) {
            Log.i(TAG, "Device parameters found in Db so content is Offline " +
                    "Migrated");
            this.deviceParameters = CodecUtil.parseList(deviceParam);
        }
        EventUpdateProcessorImpl eventUpdateProcessor = new EventUpdateProcessorImpl(this.context,
                tenantPasscode, deviceParameters, CodecUtil.getServerURL());
        eventUpdateProcessor.loadCertificate(CodecUtil.serialize(eventUpdateDTO));
    }
}
