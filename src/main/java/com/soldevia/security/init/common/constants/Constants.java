package com.soldevia.security.init.common.constants;

/**
 * Constants fields, used in this library.
 * 
 */
public interface Constants {

	/** Digest of key. */
	String keyDigest = "25fcfb891c4c977f57aa69a7e2e35649910e7bf27a5dc69e68d015a989c7a588";

	/** < -----------Cipher Constants-----------> * */
	int blockSize = 16;

	/** Use SAM Flag. */
	String useSamFlag = "USE_SAM";

	/** Key File Name. */
	String keyFileName = "SWKey.key";

	/** Key Size. */
	int keySizeBits = 128;

	/** IV Length. */
	int ivLength = 16; /* bytes */

	/** < -----------AuPw Constants-----------> * */
	/** Separator. */
	String separator = "-";

	/** Zero Value=0. */
	int zeroValue = 0;
	/** Length of salt. */
	int saltLength = 16; /* bytes */
	/** Length of nonce. */
	int nonceLength = 16;
	/** Length of token. */
	int tokenLength = 32;
	/** Length of Material key. */
	int keyMaterialLength = 48;
	/** Length of session ID. */
	int sessionIdLength = 28;
	/** Length of mac. */
	int macLength = 32;

	/** Flags NONE=0 */
	int flagsNone = 0;

	/** PIN Length. */
	int pinLength = 16;
	/** Tag Length. */
	int tagLength = 16;

	/** Minimum PIN Length allowed. */
	int minPinLength = 6;

	/** Maximum PIN Length allowed. */
	int maxPinLength = 22;

	/** Wrong try iteration for wrong PIN. */
	int retryLimit = 6;

	/** keyFilePath, file path. */
	String keyFilePath = "/mnt/sdcard/SWKey.key";

	/** prng algorithm. */
	String prngAlgorithm = "SHA1PRNG";

}
