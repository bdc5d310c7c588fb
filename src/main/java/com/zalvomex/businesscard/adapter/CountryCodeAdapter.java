/*
 * Shows a searchable list of country names with their dialling codes and returns the chosen one to
 * the hosting Activity. Three parallel string arrays are loaded from resources. The *Copy fields
 * keep the full lists, while countryCodes is swapped for each filter result. FilterCountry matches
 * the search text against all three arrays at the same index. publishResults then replaces the
 * displayed list and tells the Callback whether it is empty. The context passed in must be an
 * Activity that implements Callback.
 */
package com.zalvomex.businesscard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeHolder> implements Filterable {
  private Context context;
  private List<String> countryCodes;
  private List<String> countryCodesCopy;
  private List<String> countryCodesNumbers;
  private List<String> countryCodesNumbersCopy;
  private List<String> countryCodesStrings;
  private List<String> countryCodesStringsCopy;
  private Callback callback;

  FilterCountry filterCountry;

  public CountryCodeAdapter(Context context) {
    this.context = context;
    Resources res = context.getResources();
    // The three resource arrays must have the same length and order, because the filter uses one
    // index across all of them.
    countryCodes = Arrays.asList(res.getStringArray(R.array.CountryCodes));
    // The "copy" is the same list reference, not a duplicate. It stays complete because
    // countryCodes is reassigned rather than mutated.
    countryCodesCopy = countryCodes;

    countryCodesNumbers = Arrays.asList(res.getStringArray(R.array.CountryCodesNumbers));
    countryCodesNumbersCopy = countryCodesNumbers;

    countryCodesStrings = Arrays.asList(res.getStringArray(R.array.CountryCodesStrings));
    countryCodesStringsCopy = countryCodesStrings;

    // Throws ClassCastException if the context does not implement Callback.
    callback = (CountryCodeAdapter.Callback) context;
  }

  @Override public CountryCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CountryCodeHolder(
        LayoutInflater.from(context).inflate(R.layout.layout_item_country_code, parent, false));
  }

  @Override public void onBindViewHolder(CountryCodeHolder holder, int position) {
    final String country = countryCodes.get(position);
    // The code is looked up from the country name on every bind and shown with a plus sign, so a
    // returned 52 displays as "+52".
    final int code = Utils.getCountryZipCodeFromSim(context, country, false);
    holder.tvCountry.setText(country);
    holder.tvCountryCode.setText(String.format("+%s", String.valueOf(code)));

    holder.vRoot.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Returns the country name under "COUNTRY" and the int code under "COUNTRY_CODE", then
        // finishes the Activity. This makes the screen a one-shot picker.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("COUNTRY", country);
        returnIntent.putExtra("COUNTRY_CODE", code);
        ((Activity)context).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity)context).finish();
      }
    });
  }

  @Override public int getItemCount() {
    return countryCodes.size();
  }

  @Override public Filter getFilter() {
    // The filter is created lazily on first request and reused afterwards.
    if (filterCountry == null) filterCountry = new CountryCodeAdapter.FilterCountry();
    return filterCountry;
  }

  public interface Callback {
    void showNotResults(boolean show);
  }

  public class FilterCountry extends Filter{

    /**
     *
     * @param constraint -> text written by the user
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // The search text is lowercased and has its accents removed, as the country name has
      // further down before matching.
      String countrySearch = Utils.removeAccentFromString(String.valueOf(constraint).toLowerCase()); //contains the search text
      FilterResults results = new FilterResults(); // the object which is returned at the end

      // If there's nothing to filter on, return the original data for your list
      if(countrySearch.length()> 0){
        List<String> filterList=new ArrayList<>(); //a new filtered array list
        // Searches always scan the full copies, not the previous result, so deleting characters
        // widens the list again.
        for(int i = 0; i< countryCodesCopy.size(); i++) {
          String country = countryCodesCopy.get(i).toLowerCase();
          //here check one or more value of same element
          if(Utils.removeAccentFromString(country).contains(countrySearch)
              || countryCodesNumbersCopy.get(i).toLowerCase().contains(countrySearch)
              || countryCodesStringsCopy.get(i).toLowerCase().contains(countrySearch)){
            filterList.add(countryCodesCopy.get(i)); //adding is the filtered list
          }
        }
        results.count = filterList.size();
        results.values = filterList;
      }else{
        // An empty search restores the complete list.
        results.count = countryCodesCopy.size();
        results.values = countryCodesCopy;
      }
      return results;
    }

    /**
     * Notify about filtered list to ui
     * @param constraint text
     * @param results filtered result
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // The displayed list is replaced by the filter output, and the copies are left untouched.
      countryCodes = (List<String>) results.values;
      // Tells the host to show its "no results" state when nothing matched.
      callback.showNotResults(countryCodes.size() == 0);
      notifyDataSetChanged();
    }

  }

  public static class CountryCodeHolder extends RecyclerView.ViewHolder {
    TextView tvCountry;
    TextView tvCountryCode;
    View vRoot;

    public CountryCodeHolder(View view) {
      super(view);
      tvCountry = view.findViewById(R.id.tv_Country);
      tvCountryCode = view.findViewById(R.id.tv_CountryCode);
      vRoot = view;
    }
  }
}
