/*
 * Empty interface; BookState keeps one field of this type.
 */
package bookreader.listener;

public interface YoutubeChangeListener {

}
