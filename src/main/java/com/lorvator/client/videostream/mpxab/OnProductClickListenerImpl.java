/*
 * Routes a tap on a product through three checks in order. An already acquired product only shows
 * a short toast, and a user not permitted social interaction is sent to login. Otherwise the
 * product is handed to the hosting details screen, which then starts the drop-in flow.
 */
package com.lorvator.client.videostream.mpxab;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.Product;

public class OnProductClickListenerImpl implements OnProductItemClickListener {

    @Override
    public void onProductClick(View view, Product product) {
        Log.v(TAG, TAG +
                " OnProductClickListenerImpl onProductClick " + product);

        // if product is acquired then show alert
        if (product.getIsAquired()) {
            Toast.makeText(view.getContext(),
                    "product " + product.getTitle() + " "
                            + product.getQuality() + " is already acquired",  Toast.LENGTH_SHORT).show();
        } else if (!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
            LorvatorApplication.getInstance().showLogin(LifeCycleUtils.ensureActivity(view.getContext()));
        } else {
            // The cast requires the view's context to resolve to a VideoDetailsActivity; any other
            // host throws ClassCastException.
            VideoDetailsActivity activity = (VideoDetailsActivity)LifeCycleUtils.ensureActivity(view.getContext());
            activity.selectedProduct(product);
            activity.launchDropIn();
        }
    }


    private static final String TAG = OnProductClickListenerImpl.class.getSimpleName();
}
