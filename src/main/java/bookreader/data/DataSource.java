package bookreader.data;

import bookreader.model.GlossaryEntry;
import bookreader.model.PageData;

import com.artifex.a.g_2;

import java.util.ArrayList;

public interface DataSource {

    /**
     * Callers treat an empty result as not loaded yet and query again.
     */
    ArrayList<PageData> getAllPages();

    ArrayList<g_2> getPageItems(int pageID, String type);

    void close2();

    ArrayList<GlossaryEntry> getGlossary();
}
