package lorritra.lorritra;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the app's debug log: each message is appended, with its time, to logs/app_log.txt in the
 * app's files folder.
 */
public class LogHelper {

    public static synchronized void saveLog(String message, Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "app_log.txt"), true)) {
            writer.write(CommonUtils.getUtcTimestamp() + " " + message + "\n");
        } catch (IOException e) {
            Log.e("LogHelper", "cannot write the log", e);
        }
    }
}
