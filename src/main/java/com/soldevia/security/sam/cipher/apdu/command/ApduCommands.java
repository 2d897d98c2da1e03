package com.soldevia.security.sam.cipher.apdu.command;

/**
 * Headers (CLA, INS, P1, P2) of the commands the SDK's applet in the secure element answers.
 * Each call returns a new array, so a caller cannot change a header for the others.
 */
public final class ApduCommands {

    private static final byte CLA = (byte) 0x90;

    private ApduCommands() {
    }

    private static byte[] header(int instruction) {
        return new byte[]{CLA, (byte) instruction, 0x00, 0x00};
    }

    public static byte[] getEncryptChallengeHeader() {
        return header(0x30);
    }

    public static byte[] getDecryptChallengeHeader() {
        return header(0x40);
    }

    public static byte[] getDecryptContentHeader() {
        return header(0x42);
    }

    public static byte[] getInitMigrationHeader() {
        return header(0x50);
    }

    public static byte[] getMigrateKeyHeader() {
        return header(0x52);
    }

    public static byte[] getPurgeMigrationKeyHeader() {
        return header(0x54);
    }

    public static byte[] getServerDateHeader() {
        return header(0x60);
    }

    public static byte[] getVerifyKeyHeader() {
        return header(0x70);
    }
}
