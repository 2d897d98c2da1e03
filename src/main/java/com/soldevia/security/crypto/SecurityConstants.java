package com.soldevia.security.crypto;

/**
 * This interface contains constants for the security library
 * 
 * 
 */
public interface SecurityConstants {
    
    /**
     * The Constant RANDOM_ALGORITHM.
     */
    String RANDOM_ALGORITHM = "SHA1PRNG";
    
    /**
     * The Constant IV_LENGTH.
     */
    int IV_LENGTH = 16;
    
    /**
     * The Constant USE_SAM_PROPERTY.
     */
    String USE_SAM_PROPERTY = "USE_SAM";
    
    /**
     * The Constant SW_KEY_FILE.
     */
    String SW_KEY_FILE = "SWKey.key";
    
    /**
     * Key store file name
     */
    String TRUST_STORE_FILE = "contentLockTrustStore.keystore";
    
    /**
     * The Constant FLAGS.
     */
    int NO_FLAGS = 0;

    /**
     * Constants
     */
    int SALT_LENGTH = 16;

    /**
     * The Constant IV_SIZE.
     */
    int IV_SIZE = 16;

    /**
     * The Constant SHA256_DIGEST_SIZE.
     */
    int SHA256_DIGEST_SIZE = 32;

    /**
     * The Constant KEY_MATERIAL_SIZE.
     */
    int KEY_MATERIAL_SIZE = 48;

    /**
     * The Constant SESSION_ID_LENGTH.
     */
    int SESSION_ID_LENGTH = 28;

    /**
     * The Constant MASTER_KEY_SIZE.
     */
    int MASTER_KEY_SIZE = 32;

    /**
     * The Constant INITIAL_COUNTER.
     */
    int INITIAL_COUNTER = 0;

    /**
     * The Constant NONCE_LENGTH.
     */
    int NONCE_LENGTH = 16;

    /**
     * The Constant PIN_LENGTH.
     */
    int PIN_LENGTH = 16;

    /**
     * The Constant MIN_PIN_LENGTH.
     */
    int MIN_PIN_LENGTH = 6;

    /**
     * The Constant MAX_PASSWORD_LENGTH.
     */
    int MAX_PASSWORD_LENGTH = 22;

    /**
     * The Constant MIN_PASSWORD_LENGTH.
     */
    int MIN_PASSWORD_LENGTH = 6;

    /**
     * Constant for SW Key path
     */
    String SW_KEY_PATH = "/mnt/sdcard/SWKey.key";

    /**
     * Constant for Password file path.
     */
    String PASSWORD_PROPERTIES_PATH = "/mnt/sdcard/Password.properties";

    /**
     * The Constant SW_KEY_PASSWORD_PROPERTY.
     */
    String SW_KEY_PASSWORD_PROPERTY = "SW.KEY.PASSWORD";
    
    /**
     * The Constant DEFAULT_KEY_LENGTH.
     */
    int DEFAULT_KEY_LENGTH = 16;
    
    /**
     * The Constant CONFIG_VERSION.
     */
    long CONFIG_VERSION = 4575657659L;

    String PINNED_CERT_HASH = "d2d00d3b160b84a2c80537918e266add";

    
    String CIPHER_SUITE_RC4 = "TLS_ECDHE_RSA_WITH_RC4_128_SHA";
    String CIPHER_SUITE_AES128 = "TLS_DHE_RSA_WITH_AES_128_CBC_SHA";
    String CIPHER_SUITE_AES256 = "TLS_DHE_RSA_WITH_AES_256_CBC_SHA";
    int HTTP_NOT_FOUND = 404;
    
    int CONNECT_TIMEOUT_MS = 30 * 1000;

    int TOKEN_LENGTH = 16;

    int RETRY_DELAY_MS = 5 * 1000;

    String SESSION_KEY_NAME = "sessionKey";

    String PATH_SEPARATOR = "/";

    String FILE_INDEX_NAME = "CLE_file_index.cl";

    int READ_TIMEOUT_MS = 10 * 1000;

    String CL_FILE_EXTENSION = ".cl";

    /** The applicable mode to decrypt */
    int MODE_DECRYPT = 2;

    /** The applicable mode to encrypt */
    int MODE_ENCRYPT = 1;

    int ENABLED_FLAG = 1;

    int DISABLED_FLAG = 0;

    /** The no of milli seconds in one second */
    int MILLIS_PER_SECOND = 1000;

    /* separator used for storing map values */
    String LIST_SEPARATOR = ",";


    /** Shared preferences keys */
    String TENANT_PASSCODE_KEY = "tenantPassCode";
    String OFFLINE_PARAMETERS_KEY = "offlineDeviceParameters";
    String EVENT_TIMESTAMP_KEY = "eventMonitorTimestamp";

    int CURRENT_VERSION = 1;

}
