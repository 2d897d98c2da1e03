/*
 * Reads and writes protected content, identified either by a uuid or supplied as raw bytes. Each
 * operation builds a FileRequest from the shared database, validates it through KeyManager and
 * gets the license type from SessionProvider. A new ContentOperator then writes or decrypts the
 * data. On reads, the stored or supplied bytes pass through the interceptor and are split by
 * PayloadParts, and only the body after the fixed prefix is decrypted with the request's content
 * key. The read-only flag and the device parameter list are passed into every request and operator
 * built afterwards.
 */
package com.soldevia.security.provider.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.base.ContentOperator;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.request.FileRequestBuilder;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

import java.util.List;

public class SecureContentAccessor {

    private FileStore fileStore;
    private Context context;
    private SessionProvider sessionProvider;
    private KeyManager keyManager;
    /**
     * The flag is read once from SecurityFlags at construction, so later changes to it do not
     * affect this instance.
     */
    private boolean encrypted = false;
    List deviceParameters = null;
    private boolean isReadOnly = false;

    private SecureDbHelper dbHelper = null;


    /**
     * SessionProvider is built while the field is still null. A list passed later through
     * setDeviceParameters reaches the ContentOperator instances that are created on each call.
     */
    public SecureContentAccessor(Context context, int contentType) {
        this.context = context;
        fileStore = new FileStore();
        this.encrypted = SecurityFlags.isEnabled();
        sessionProvider = new SessionProvider(context, contentType, encrypted,
                deviceParameters);
        keyManager = new KeyManager(context);
        dbHelper = SecureDbHelper.getInstance(this.context, "scms" +
                ".db", null, 4);

    }

    public SecureContentAccessor(Context context, int contentType , List
            deviceParameters) {
        this.context = context;
        this.deviceParameters = deviceParameters;
        fileStore = new FileStore();
        this.encrypted = SecurityFlags.isEnabled();
        sessionProvider = new SessionProvider(context, contentType, encrypted,
                this.deviceParameters);
        keyManager = new KeyManager(this.context);
        dbHelper = SecureDbHelper.getInstance(this.context, "scms" +
                ".db", null, 4);
    }

    public void writeFile(String uuid, String content, Context context, ContentProviderInterceptor contentProviderInterceptor) throws SecurityException {
        FileRequest fileRequest = new FileRequestBuilder().buildFromId(uuid, dbHelper,
                isReadOnly);
        // Validation runs before the ContentOperator is created, so nothing is written if
        // validation throws.
        keyManager.validate(fileRequest);
        LicenseType licenseType = sessionProvider.getLicenseType(fileRequest);
        ContentOperator contentOperator = new ContentOperator(this.context,
                encrypted, contentProviderInterceptor, deviceParameters);
        contentOperator.writeContent(uuid,content, context, licenseType, fileRequest,isReadOnly);
    }

    public byte[] readFile(String uuid, ContentProviderInterceptor contentProviderInterceptor, List
            parameters) throws SecurityException {
        FileRequest fileRequest = new FileRequestBuilder().buildFromId(uuid,
                dbHelper, isReadOnly);
        keyManager.validate(fileRequest);
        LicenseType licenseType = sessionProvider.getLicenseType(fileRequest);
        long startTime = System.currentTimeMillis();
        byte[] encryptedContent = fileStore.read(uuid);
        encryptedContent = CodecUtil.applyInterceptor(encryptedContent, contentProviderInterceptor);
        // PayloadParts copies bytes 6 through 21 as the header and keeps everything from offset 70
        // onward as the body. Input shorter than 70 bytes fails with a negative array size.
        // Example: 100 bytes give a 30-byte body.
        PayloadParts payloadParts = new PayloadParts(encryptedContent);
        long fileRead = System.currentTimeMillis();
        // The logged figure covers only the file read, the interceptor and the split, in
        // milliseconds; decryption is not included.
        Log.i("READ_FILE-->", "" + (fileRead - startTime));
        byte[] content = new ContentOperator(context, encrypted, contentProviderInterceptor, deviceParameters)
                .decryptContent(payloadParts.getBody(), fileRequest.getContentKey(), licenseType);
        return content;
    }

    public byte[] readFileBytes(byte[] data, ContentProviderInterceptor contentProviderInterceptor) throws SecurityException {
        // The request is built from the raw data itself rather than from a stored id. The
        // interceptor, split and decrypt steps that follow are the same as in readFile.
        FileRequest fileRequest = new FileRequestBuilder().buildFromData(
                data, dbHelper, isReadOnly);
        keyManager.validate(fileRequest);
        LicenseType licenseType = sessionProvider.getLicenseType(fileRequest);
        byte[] encryptedContent = CodecUtil.applyInterceptor(data, contentProviderInterceptor);
        PayloadParts payloadParts = new PayloadParts(encryptedContent);
        byte[] content = new ContentOperator(context, encrypted, contentProviderInterceptor, deviceParameters)
                .decryptContent(payloadParts.getBody(), fileRequest.getContentKey(), licenseType);
        return (byte[]) content;
    }

    public void setDeviceParameters(List deviceParameters) {
        this.deviceParameters = deviceParameters;
    }

    /**
     * This affects only requests built after the call, because each operation reads the flag when
     * it builds its FileRequest.
     */
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }
}
