// Stands in for the content server the videos stream from: serves the read-only media files under
// stubs/backend/video/ (a small MP4, an HLS playlist, a TTML subtitle file) at videos/<name>.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class MediaFiles {

    private static final File DIR = new File(BackendServer.SEED_DIR, "video");

    private MediaFiles() {
    }

    static void register(BackendServer server) {
        server.route("GET", "videos/([^/]+)", MediaFiles::file);
    }

    private static Object file(BackendServer.Call call) throws IOException {
        File file = new File(DIR, call.param(1));
        if (!file.isFile()) {
            throw new BackendServer.Fail(404, "No such media file: " + call.param(1));
        }
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ttml") ? "application/ttml+xml" : "application/octet-stream";
        return new BackendServer.Reply(Files.readAllBytes(file.toPath()), type);
    }
}
