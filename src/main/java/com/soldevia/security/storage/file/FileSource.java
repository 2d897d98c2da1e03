package com.soldevia.security.storage.file;

import java.io.File;

/**
 * A content file to migrate.
 */
public class FileSource {

    private final File file;

    public FileSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
