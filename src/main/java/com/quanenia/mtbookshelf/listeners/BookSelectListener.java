/*
 * Callback that receives the Product chosen when a book is selected.
 */
package com.quanenia.mtbookshelf.listeners;

import com.quanenia.model.Product;

public interface BookSelectListener {
    void onBookSelected(Product aProduct);
}
