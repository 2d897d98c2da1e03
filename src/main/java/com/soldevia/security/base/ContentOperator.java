/*
 * The encrypted flag given at construction chooses between the secure-element cipher and the
 * software cipher. The DataTransformer objects built here work on copied ranges of a buffer.
 * writeContent prepares the text by applying the interceptor, zero padding it and building a
 * header with a hashed id, then encrypts it through transformer and writes the file at the path
 * derived from the uuid. In the secure-element branch the transformer can only decrypt, so a write
 * there ends in a SecurityException.
 */
package com.soldevia.security.base;

import android.content.Context;

import com.soldevia.security.crypto.DataTransformer;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.sam.cipher.ContentSAMCipher;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;
import com.soldevia.security.swcipher.ContentSWCipher;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Reads and writes migrated content with this device's content key: in the secure element when
 * the SDK is hardware based, else with the key derived from the software key file.
 */
public class ContentOperator {

    /**
     * Only the content id is filled in by writeContent, starting at offset 6; the other header
     * bytes stay zero.
     */
    private static final int HEADER_LENGTH = 70;
    /**
     * Block size in bytes that the body length is rounded up to.
     */
    private static final int BLOCK = 16;

    private final Context context;
    private final boolean encrypted;
    private final ContentProviderInterceptor interceptor;
    private final List deviceParameters;

    public ContentOperator(Context context, boolean encrypted, ContentProviderInterceptor interceptor,
                           List deviceParameters) {
        this.context = context;
        this.encrypted = encrypted;
        this.interceptor = interceptor;
        this.deviceParameters = deviceParameters;
    }

    public byte[] decryptContent(byte[] body, byte[] contentKey, LicenseType licenseType) throws SecurityException {
        // With encrypted set, the secure element decrypts the body with the given content key;
        // otherwise the software content cipher handles it with the device parameters and the
        // licence type.
        if (encrypted) {
            return new ContentSAMCipher(context, contentKey).decryptContent(body);
        }
        return new ContentSWCipher(context, contentKey, deviceParameters).encrypt(body, licenseType);
    }

    /**
     * Writes the text as migrated content in the layout the readers expect: a 70-byte header
     * (the content id at offset 6) and the body in whole AES blocks, zero padded.
     */
    public void writeContent(String uuid, String content, Context context, LicenseType licenseType,
                             FileRequest fileRequest, boolean isReadOnly) throws SecurityException {
        // The caller's flag and the request's own flag can each block the write, and both are
        // checked before any file is opened.
        if (isReadOnly || fileRequest.isReadOnly()) {
            throw new SecurityException("Read-only content cannot be written");
        }
        byte[] plain = CodecUtil.applyInterceptor(content.getBytes(), interceptor);
        // Rounds the length up to whole blocks: 20 bytes gives (20+15)/16*16 = 32, 32 bytes stays
        // 32, and empty content gives a zero-length body.
        byte[] padded = new byte[(plain.length + BLOCK - 1) / BLOCK * BLOCK];
        // The bytes after the plain text keep Java's zero initialisation, and these zeros are the
        // padding.
        System.arraycopy(plain, 0, padded, 0, plain.length);
        byte[] header = new byte[HEADER_LENGTH];
        // The header holds CodecUtil.hash of the uuid bytes, not the uuid itself.
        byte[] contentId = CodecUtil.hash(uuid.getBytes());
        System.arraycopy(contentId, 0, header, 6, contentId.length);
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates by default, so any existing file at this path is
            // replaced.
            out = new FileOutputStream(CodecUtil.toFilePath(uuid));
            out.write(header);
            // The key comes from the file request rather than from this object; in the
            // secure-element branch the encrypt call throws.
            out.write(transformer(fileRequest.getContentKey(), licenseType).encryptSegment(padded, 0, padded.length));
        } catch (IOException e) {
            // IO failures become a SecurityException with the cause kept, and the finally block
            // closes the stream in both cases.
            throw new SecurityException(e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(out);
        }
    }

    /** Decrypts and encrypts content segments with this device's content key for the licence. */
    public DataTransformer transformer(final byte[] contentKey, final LicenseType licenseType) throws SecurityException {
        if (encrypted) {
            final ContentSAMCipher samCipher = new ContentSAMCipher(context, contentKey);
            return new DataTransformer() {
                public byte[] encryptSegment(byte[] segment, int offset, int length) throws SecurityException {
                    throw new SecurityException("The secure element only decrypts content");
                }

                public byte[] decryptSegment(byte[] segment, int offset, int length) throws SecurityException {
                    // Each segment method first copies the requested range out, because the
                    // ciphers take whole arrays.
                    byte[] part = new byte[length];
                    System.arraycopy(segment, offset, part, 0, length);
                    return samCipher.decryptContent(part);
                }

                public byte[] computeDigest(byte[] block) {
                    // Digests do not use the key, and both branches share CodecUtil.digest.
                    return CodecUtil.digest(block);
                }

                public byte[] getSecretKeyBytes() {
                    // In this branch the caller's content key is returned as given.
                    return contentKey;
                }
            };
        }
        // One SWKeyCipher instance serves both the key derivation and the returned transformer.
        final SWKeyCipher cipher = new SWKeyCipher();
        // The key is built once per transformer. It is first derived from the software key file
        // with the device parameters, then generated again with those parameters and the licence
        // type. The contentKey argument plays no part in this branch.
        final byte[] key = new SWKeyHandler(context, cipher).generateKeyWithParams(
                new SWFileKeyHandler(context, cipher, deviceParameters).deriveKey(), deviceParameters, licenseType);
        return new DataTransformer() {
            public byte[] encryptSegment(byte[] segment, int offset, int length) throws SecurityException {
                byte[] part = new byte[length];
                System.arraycopy(segment, offset, part, 0, length);
                return cipher.encryptBlocks(part, key);
            }

            public byte[] decryptSegment(byte[] segment, int offset, int length) {
                byte[] part = new byte[length];
                System.arraycopy(segment, offset, part, 0, length);
                return cipher.decryptBlocks(part, key);
            }

            public byte[] computeDigest(byte[] block) {
                return CodecUtil.digest(block);
            }

            public byte[] getSecretKeyBytes() {
                // Returns the derived key built above, not the contentKey argument.
                return key;
            }
        };
    }
}
