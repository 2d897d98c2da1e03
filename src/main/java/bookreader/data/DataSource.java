/*
 * Declares the reads a book data store offers: all pages, one page's link items, the glossary, and
 * a close.
 */
package bookreader.data;

import bookreader.model.GlossaryEntry;
import bookreader.model.PageData;

import com.artifex.core.LinkInfo;

import java.util.ArrayList;

public interface DataSource {

    ArrayList<PageData> getAllPages();

    ArrayList<LinkInfo> getPageItems(int pageID, String type);

    void close2();

    ArrayList<GlossaryEntry> getGlossary();
}
