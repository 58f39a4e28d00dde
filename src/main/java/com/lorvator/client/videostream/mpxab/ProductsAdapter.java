/*
 * Binds each Product in the given list to a Button created in code. The label is the title, then
 * the quality if present, then the first price. A tap passes the button and its product to the
 * listener. The list and the listener are kept as given.
 */
package com.lorvator.client.videostream.mpxab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvator.service.model.Product;
import com.lorvator.service.model.ProductPrice;

import java.util.List;

/**
 * The products of a video, a button each showing title, quality and price; a tap hands the
 * product to the listener.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

    private final List<Product> products;
    private final OnProductItemClickListener listener;

    public ProductsAdapter(List<Product> products, OnProductItemClickListener listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        // Keeps the label's case exactly as built instead of the button theme's upper case.
        button.setAllCaps(false);
        return new ProductHolder(button);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        final Product product = products.get(position);
        // String.valueOf turns a null title into "null". Example: title "Movie", quality "HD",
        // first price with symbol "$" and amount 4.99 gives "Movie HD $4.99".
        StringBuilder text = new StringBuilder(String.valueOf(product.getTitle()));
        if (product.getQuality() != null) {
            text.append(' ').append(product.getQuality());
        }
        List<ProductPrice> prices = product.getPrices();
        // getPrices must not return null. Only the first price is shown, with its symbol when it
        // has one and its currency otherwise.
        if (!prices.isEmpty()) {
            ProductPrice price = prices.get(0);
            text.append(' ').append(price.getSymbol() != null ? price.getSymbol() : price.getCurrency()).append(price.getAmount());
        }
        holder.button.setText(text);
        // The click listener is set again on every bind because RecyclerView reuses holders for
        // other positions; the listener passed in must not be null.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(v, product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final Button button;

        ProductHolder(Button button) {
            super(button);
            this.button = button;
        }
    }
}
