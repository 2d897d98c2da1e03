package lorritra.lorritra;

import android.content.Context;

import java.io.File;

/**
 * Copies a product database that came on the SD card (under "<card>/<product>/<course>/") into the
 * app's database folder. The card copy is taken as it is: the password the callers pass
 * (database_password) is not applied, as nothing in the tree says how the card copy is sealed.
 */
public class DatabaseCopier {

    private final Context context;

    public DatabaseCopier(Context context) {
        this.context = context;
    }

    /**
     * Copies sourceFolder + dbName to destinationFolder + dbName. Both folders end in a separator.
     * Returns false when the card holds no such file or the copy fails.
     */
    public boolean copyDatabase(String dbName, String sourceFolder, String destinationFolder, String password) {
        File source = new File(sourceFolder, dbName);
        if (!source.isFile()) {
            return false;
        }
        new File(destinationFolder).mkdirs();
        return CommonUtils.copyFile(source.getAbsolutePath(), new File(destinationFolder, dbName).getAbsolutePath(), false);
    }
}
