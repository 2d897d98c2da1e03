/*
 * Callback that receives a single Product result.
 */
package com.quanenia.robomateplus.listener;

import com.quanenia.model.Product;

public interface ResultCallback {
    public void onResult(Product pr);
}
