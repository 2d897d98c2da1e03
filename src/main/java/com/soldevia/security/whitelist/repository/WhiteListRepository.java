/*
 * Reads a whitelist file into trimmed process names and converts between name arrays and
 * separator-joined strings. It compares names against the processes ActivityManager reports as
 * running: matchApps keeps the given names that run, and getUnknownProcesses keeps the running
 * names that are neither the app's package nor given. getUnknownProcessesForWhiteList feeds the
 * loaded file into that second check.
 */
package com.soldevia.security.whitelist.repository;

import android.app.ActivityManager;
import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.impl.WhiteListConstants;
import com.soldevia.security.util.CodecUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The whitelist of processes allowed to run beside the app, and the running processes checked
 * against it. A whitelist file names one process per line; a list in an intent is joined with ";".
 */
public class WhiteListRepository {

    private final Context context;

    public WhiteListRepository(Context context) {
        this.context = context;
    }

    public List<String> loadWhiteList(String whiteListPath) throws SecurityException {
        List<String> processes = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CodecUtil.toFilePath(whiteListPath)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank and whitespace-only lines are dropped and kept lines are trimmed, so a
                // file of only blank lines gives an empty list.
                if (line.trim().length() > 0) {
                    processes.add(line.trim());
                }
            }
        } catch (IOException e) {
            // Any read failure, a missing file included, becomes the SDK's SecurityException with
            // the I/O error as its cause, and the finally block still closes the reader.
            throw new SecurityException("White list could not be read: " + e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(reader);
        }
        return processes;
    }

    public String toProcessList(String[] processes) {
        StringBuilder list = new StringBuilder();
        for (String process : processes) {
            // The separator goes only between entries, so an empty array gives an empty string.
            if (list.length() > 0) {
                list.append(WhiteListConstants.LIST_SEPARATOR);
            }
            list.append(process);
        }
        return list.toString();
    }

    public String[] toProcessArray(String processList) {
        // String.split reads the separator as a regular expression and drops trailing empty
        // strings.
        return processList.split(WhiteListConstants.LIST_SEPARATOR);
    }

    private List<String> runningProcesses() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> names = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and the result is then an empty list.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.add(process.processName);
            }
        }
        return names;
    }

    /** The given processes that are running now. */
    public List<String> matchApps(String[] processes) {
        List<String> running = runningProcesses();
        List<String> matched = new ArrayList<String>();
        for (String process : processes) {
            // Names are trimmed before an exact, case-sensitive match, and a name given twice is
            // added twice.
            if (running.contains(process.trim())) {
                matched.add(process.trim());
            }
        }
        return matched;
    }

    /** The running processes that are neither the app itself nor on the whitelist. */
    public List<String> getUnknownProcesses(String[] whiteList) throws SecurityException {
        List<String> allowed = new ArrayList<String>();
        for (String process : whiteList) {
            allowed.add(process.trim());
        }
        List<String> unknown = new ArrayList<String>();
        for (String process : runningProcesses()) {
            // Running names are compared exactly as reported, and only whitelist entries are
            // trimmed.
            if (!process.equals(context.getPackageName()) && !allowed.contains(process)) {
                unknown.add(process);
            }
        }
        return unknown;
    }

    public List<String> getUnknownProcessesForWhiteList(String whiteListPath) throws SecurityException {
        List<String> whiteList = loadWhiteList(whiteListPath);
        return getUnknownProcesses(whiteList.toArray(new String[0]));
    }
}
