package bookreader.enums;

/**
 * How a book's pages are laid out in the reader: as the device turns (DEFAULT), portrait only,
 * or landscape with one or two pages a screen.
 */
public enum BookType {
    DEFAULT, PORTRAIT, LANDSCAPE_ONE_PAGE, LANDSCAPE_TWO_PAGE
}
