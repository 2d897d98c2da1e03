package com.soldevia.security.request;

import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

/**
 * Looks content up in the index of migrated content. Content that was not migrated to this device
 * has no request.
 */
public class FileRequestBuilder {

    /** The content id is the path of the content file. */
    public FileRequest buildFromId(String contentId, SecureDbHelper dbHelper, boolean isReadOnly)
            throws SecurityException {
        FileRequest request = dbHelper.findContent(CodecUtil.toFilePath(contentId), isReadOnly);
        if (request == null) {
            throw new SecurityException("Content is not migrated to this device");
        }
        return request;
    }

    /** Content passed as data names itself by the 16-byte header at offset 6. */
    public FileRequest buildFromData(byte[] data, SecureDbHelper dbHelper, boolean isReadOnly)
            throws SecurityException {
        if (data == null || data.length < 22) {
            throw new SecurityException("Content has no header");
        }
        byte[] header = new byte[16];
        System.arraycopy(data, 6, header, 0, header.length);
        return buildFromId(CodecUtil.toHexString(header), dbHelper, isReadOnly);
    }
}
