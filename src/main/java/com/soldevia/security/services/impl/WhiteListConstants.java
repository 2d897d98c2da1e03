/*
 * String keys and names for the whitelist feature. WhiteListProcessService reads the two process
 * keys from its incoming intent and writes the count key and the prefixed per-process keys to its
 * broadcast.
 */
package com.soldevia.security.services.impl;

public interface WhiteListConstants {

    String WHITE_LIST_PROCESSES_KEY = "WhiteListProcesses";

    String WHITE_LIST_PROCESSES_LIST_KEY = "WhiteListProcessesList";

    String IS_HARDWARE_BASED_KEY = "IsHardwareBased";

    String TOTAL_UNKNOWN_COUNT_KEY = "TotalUnknownProcessesRunning";
    /**
     * Each unknown process is stored under this prefix plus its zero-based index, e.g.
     * UnknownProcessRunning0, UnknownProcessRunning1.
     */
    String UNKNOWN_PROCESS_KEY_PREFIX = "UnknownProcessRunning";

    String WHITE_LIST_DIR_NAME = "whiteList";

    String PROCESSES_LIST_FILE = "processesList.txt";

    String PROCESSES_LIST_FILE_NAME = "processesList.txt";

    String LIST_SEPARATOR = ";";
}
