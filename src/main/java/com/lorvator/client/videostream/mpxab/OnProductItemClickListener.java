/*
 * Callback for a tap on a product, receiving the tapped view and its product.
 */
package com.lorvator.client.videostream.mpxab;

import android.view.View;

import com.lorvator.service.model.Product;

public interface OnProductItemClickListener {

    void onProductClick(View view, Product product);
}
