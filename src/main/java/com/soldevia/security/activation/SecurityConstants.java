/*
 * Shared numeric limits, storage key names, crypto algorithm and transformation names, database
 * settings and timeouts for the security framework. As interface fields, all of them are
 * implicitly public static final and get inlined into the classes that use them at compile time.
 */
package com.soldevia.security.activation;

/**
 * Constants used in secure framework
 *
 */
public interface SecurityConstants {

    int MAX_RETRY_LIMIT = 70;
    int INITIAL_STATE = 0;
    int SMALL_RETRY_COUNT = 5;
    int MAX_LENGTH_6 = 6;
    int MIN_LENGTH_6 = 6;
    int PIN_LENGTH_5 = 5;
    int FIELD_LENGTH_22 = 22;
    int FIELD_LENGTH_16 = 16;
    int KEY_LENGTH_16 = 16;
    int FIELD_LENGTH_38 = 38;
    int STATE_ONE = 1;
    int STATE_ZERO = 0;
    int UNSET_VALUE = -1;

    // storage keys

    String RETAILER_KEY_NAME = "retailer_key";
    String SERVER_DATE_KEY = "server_date";
    String RANDOM_NUMBER_KEY = "random_number";
    String CLIENT_CODE_KEY = "client_code";
    String MIGRATION_DONE_KEY = "migration_fully_done";
    String SW_FILE_KEY_NAME = "sw_file_key";
    String IS_DEVICE_ROOTED_KEY = "isDeviceRooted";

    // key constants

    String HEX_KEY_MATERIAL = "REPLACE_WITH_HEX_KEY_MATERIAL";
    String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";


    /**
     * One AES block is 16 bytes, which also fixes the IV length used with CBC.
     */
    int AES_BLOCK_BYTES = 16;

    // database related values

    String DATABASE_NAME = "scms.db";
    int DATABASE_VERSION = 4;
    String DATE_FORMAT = "dd-MM-yyyy hh:mm:ss";

    long SHORT_TIMEOUT_MILLIS = 2000;
    long LONG_TIMEOUT_MILLIS = 5000;
    int RETRY_ATTEMPTS_3 = 3;
    String ALGORITHM = "AES";

    String SDK_VERSION_KEY = "SDKVersion";
    String DEFAULT_SDK_VERSION = "VER_1";

    String SHA1_ALGORITHM = "SHA-1";

    String ZERO_STRING = "0";
    int SALT_SIZE_BYTES = 16;

    // Ciphers
    String CIPHER_TRANSFORMATION_ECB_PKCS5 = "AES/ECB/PKCS5Padding";
    /**
     * With NoPadding the input length must be a multiple of AES_BLOCK_BYTES, or the cipher rejects
     * it.
     */
    String CIPHER_TRANSFORMATION_ECB_NO_PADDING = "AES/ECB/NoPadding";


    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    int ONE_MEGABYTE = 1024 * 1024;

    int KEY_SIZE_BITS_AES = 128;

    int BITS_PER_BYTE = 8;
}
