package com.lorvator.client;

import android.os.Bundle;

/**
 * Class is used a bridge for actions that need to be performed by all primary views for the purposes of registering on the card dismiss.
 */
public interface LorvatorPrimaryView {


   /**
    * Every primary view implements this, so all of them can be refreshed through one call.
    */
   void configureWithRefresh(Bundle icicle);


}
