/*
 * Builds a searchable list of business sectors from a string-array resource, sorted with the
 * SectorItem comparator, and returns the tapped sector to the calling Activity. The context must
 * be an Activity that also implements Callback: the constructor casts it to Callback, and the
 * click handler casts it to Activity. Filtering searches the full list, swaps the shown list for
 * the result, and tells the callback when nothing matched.
 */
package com.zalvomex.businesscard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.SectorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectorAdapter extends RecyclerView.Adapter<SectorAdapter.SectorViewHolder>
        implements Filterable{

    private final Context context;
    private ArrayList<SectorItem> sectorItemArrayList = new ArrayList<>();
    /**
     * This is the full list that searches read; the shown list field is replaced by each filter
     * result.
     */
    private ArrayList<SectorItem> sectorItemArrayListCopy = new ArrayList<>();
    private FilterSector filterSector;
    private Callback callback;

    public static class SectorViewHolder extends RecyclerView.ViewHolder {
        TextView tvSector;
        View vRoot;

        public SectorViewHolder(View itemView) {
            super(itemView);
            tvSector = itemView.findViewById(R.id.Sector_tvSectorName);
            vRoot = itemView;
        }
    }

    public interface Callback {
        void showNotResults(boolean show);
    }

    public SectorAdapter(Context context) {
        this.context = context;
        String[] array = context.getResources().getStringArray(R.array.Sector);
        // Ids follow array order from 1, with 2 left out: the first entry gets 1, the second 3,
        // the third 4, and so on.
        int i = 1;
        for (String value : array) {
            sectorItemArrayList.add(new SectorItem(i, value));
            i++;
            // id 2 is skipped
            if (i == 2) {
                i++;
            }
        }
        // Both fields now refer to one list, so this sort also orders the shown rows. They part
        // only when a filter result replaces the shown list.
        sectorItemArrayListCopy = sectorItemArrayList;
        Collections.sort(sectorItemArrayListCopy, new SectorItem.SectorComparator());
        // This throws ClassCastException if the context does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    public SectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_sector, parent, false));
    }

    @Override
    public void onBindViewHolder(SectorViewHolder holder, final int position) {
        holder.tvSector.setText(sectorItemArrayList.get(position).getSector());
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller receives the sector name under "SECTOR" and its numeric id under
                // "SECTOR_CODE", and then this screen closes.
                intent.putExtra("SECTOR", sectorItemArrayList.get(position).getSector());
                intent.putExtra("SECTOR_CODE", sectorItemArrayList.get(position).getId());
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectorItemArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // One filter is made on first use and reused after that.
        if (filterSector == null) {
            filterSector = new FilterSector();
        }
        return filterSector;
    }

    public class FilterSector extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes the text "null". Entries and query are both lowercased and
            // stripped of accents, so a query matches with or without them.
            String filterString = Utils.removeAccentFromString(String.valueOf(constraint).toLowerCase());

            FilterResults results = new FilterResults();
            List<SectorItem> filterList = new ArrayList<>();

            // An empty query gives back the full list object itself, not a copy.
            if (filterString.length() > 0) {
                for (int i = 0; i < sectorItemArrayListCopy.size(); i++) {
                    // Matching is by substring anywhere in the name. For example, "tec" matches
                    // any sector whose accent-free lowercase name contains "tec".
                    if (Utils.removeAccentFromString(sectorItemArrayListCopy.get(i).getSector()
                            .toLowerCase()).contains(filterString)) {
                        filterList.add(sectorItemArrayListCopy.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = sectorItemArrayListCopy.size();
                results.values = sectorItemArrayListCopy;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering on a worker thread and publishResults on the
            // UI thread, so the shown list is swapped only here.
            sectorItemArrayList = (ArrayList<SectorItem>) results.values;
            // This is true only when no sector matched; an empty query shows every entry.
            callback.showNotResults(sectorItemArrayList.size() == 0);
            notifyDataSetChanged();
        }
    }
}
