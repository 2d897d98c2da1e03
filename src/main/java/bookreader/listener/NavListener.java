package bookreader.listener;

/**
 * Told when the reader moves from one page to another (page ids are page sequences).
 */
public interface NavListener {
    void onPageNavigated(int lastPageId, int pageId, boolean shouldChangeBook);
}
