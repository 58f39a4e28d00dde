/*
 * Brings the active campaign's stored search suggestions in line with the list the server returns.
 * On a response it takes the active outer campaign package and attaches that campaign and the DAO
 * session to every stored and every received suggestion. It then splits the two lists into kept,
 * removed and new items, and applies the removals and inserts through the SuggestionSearch DAO in
 * transactions. After that it only re-queries the DAO and resets the campaign's list so it can log
 * their sizes. A failure logs the error and changes nothing stored.
 */
package com.lorvator.retrofit_2.rest.apiinterface.callback;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.SuggestionSearch;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuggestionsSearchCallback implements Callback<List<SuggestionSearch>> {
  public static String TAG = SuggestionsSearchCallback.class.getSimpleName();

  @Override
  public void onResponse(Call<List<SuggestionSearch>> call, Response<List<SuggestionSearch>> response) {
    Log.v(TAG, TAG + " jj onResponse " + response.message());

    CampaignPackage campaign = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
    long campaignPackageId = campaign.getId();
    List<SuggestionSearch> suggestionsDb = campaign.getSearchSuggestions();
    Log.v(TAG, TAG + " jj suggestionsDb " + (suggestionsDb != null ? suggestionsDb.size() : null));

    // A null stored list becomes an empty one, so the set arithmetic below treats every received
    // item as new.
    if (suggestionsDb != null) {
      for (SuggestionSearch s : suggestionsDb) {
        s.setCampaignPackage(campaign);
        s.__setDaoSession(LorvatorApplication.getSession());
      }
    } else {
      suggestionsDb = new ArrayList<>();
    }
    List<SuggestionSearch> inetSuggestions = response.body();

    // Retrofit gives a null body for a non-2xx reply, and in that case the stored suggestions are
    // left as they are.
    if (inetSuggestions == null) {

      Log.w(TAG, TAG + " jj inetSuggestions is null");
    } else {
      for (SuggestionSearch s : inetSuggestions) {
        s.setCampaignPackage(campaign);
        // The id is set here so that the items inserted below are tied to this campaign package.
        s.setCampaignPackageId(campaignPackageId);
        s.__setDaoSession(LorvatorApplication.getSession());
      }

      // Bring the stored suggestions in line with the server list
      List<SuggestionSearch> same = new ArrayList<>(suggestionsDb);
      // Items are compared with SuggestionSearch equals. With stored {A, B} and received {B, C},
      // same is {B}, delete is {A} and add is {C}.
      List<SuggestionSearch> delete = new ArrayList<>(suggestionsDb);
      List<SuggestionSearch> add = new ArrayList<>(inetSuggestions);

      same.retainAll(inetSuggestions);
      delete.removeAll(inetSuggestions);
      add.removeAll(suggestionsDb);

      LorvatorApplication.getSession().getSuggestionSearchDao().deleteInTx(delete);
      LorvatorApplication.getSession().getSuggestionSearchDao().insertInTx(add);

      Log.v(TAG, TAG + " jjj search analyze db " + suggestionsDb.size() + " inet " + inetSuggestions.size());
      Log.v(TAG, TAG + " jjj search analyze same " + same.size());
      Log.v(TAG, TAG + " jjj search analyze delete " + delete.size());
      Log.v(TAG, TAG + " jjj search analyze add " + add.size());

      Log.v(TAG, TAG + " jj onResponse suggestionsDb size " + suggestionsDb.size()
          + " inetSuggestions " + inetSuggestions.size());
      List<SuggestionSearch> listSuggestionsApp =
          LorvatorApplication.getSession().getSuggestionSearchDao()._queryCampaignPackage_SearchSuggestions(campaignPackageId);
      // The campaign's held list is reset before it is read again, so the logged size reflects the
      // list after the deletes and inserts.
      campaign.resetSearchSuggestions();
      List<SuggestionSearch> listSuggestionsCampaign = campaign.getSearchSuggestions();
      Log.v(TAG, TAG + " jj lists listSuggestionsApp " + listSuggestionsApp.size()
          + " listSuggestionsCampaign " + listSuggestionsCampaign.size());
    }
  }

  @Override
  public void onFailure(Call<List<SuggestionSearch>> call, Throwable t) {
    Log.v(TAG, TAG + " jj onFailure SuggestionSearch " + t + " message " + t.getMessage() + " call " + call.request());
    t.printStackTrace();
  }
}
