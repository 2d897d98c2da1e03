/*
 * Reads a content file into one byte array sized from the file's length. A path that is not a
 * regular file gives FileInvalidException, and an I/O error gives SecurityException.
 */
package com.soldevia.security.provider.services;

import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads content files whole; a content id is the path of its file.
 */
public class FileStore {

    public byte[] read(String contentId) throws SecurityException {
        File file = new File(CodecUtil.toFilePath(contentId));
        if (!file.isFile()) {
            throw new FileInvalidException("Content file not found: " + contentId);
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized once from the file length, cast to int.
            byte[] content = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until the
            // buffer is full.
            while (read < content.length) {
                int count = in.read(content, read, content.length - read);
                // If the stream ends early, the unread tail stays zero and the array keeps its
                // full size.
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return content;
        } catch (IOException e) {
            // The stream is still closed by the finally block when this is thrown.
            throw new SecurityException(e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(in);
        }
    }
}
