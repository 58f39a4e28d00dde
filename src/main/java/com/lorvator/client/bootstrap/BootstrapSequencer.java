/*
 * Builds the ordered list of bootstrap actions from the application's active outer campaign
 * package. The constructor resets the package's actions, takes its list and sorts that list in
 * place by ascending sort order. getBootstrapActions returns that same list object, not a copy, so
 * changes made by a caller are seen by the sequencer.
 */
package com.lorvator.client.bootstrap;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.BootstrapAction;
import com.lorvator.service.model.CampaignPackage;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BootstrapSequencer implements Serializable {

  private final String TAG = BootstrapSequencer.class.getSimpleName();

  private List<BootstrapAction> listSortedBootstrapActions;
  public List<BootstrapAction> getBootstrapActions() {
    return listSortedBootstrapActions;
  }

  public BootstrapSequencer() {

    // An active outer campaign package must exist before construction, since its methods are
    // called without a null check.
    final CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
    campaignPackage.resetBootstrapActions();

    listSortedBootstrapActions = campaignPackage.getBootstrapActions();

    Log.v(TAG, TAG + " jj listSortedBootstrapActions " + listSortedBootstrapActions);

    Collections.sort(listSortedBootstrapActions, new Comparator<BootstrapAction>() {
      @Override
      public int compare(BootstrapAction lhs, BootstrapAction rhs) {
        // Ascending by sort order, e.g. 3 versus 1 gives 2, so 1 comes first. Collections.sort is
        // stable, so equal orders keep package order.
        return lhs.getSortOrder() - rhs.getSortOrder();
      }
    });
  }

  @Override
  public String toString() {
    return "BootstrapSequencer{" +
        "listSortedBootstrapActions=" + listSortedBootstrapActions +
        '}';
  }
}
