/*
 * Shows a list of font samples, each row drawn in its own typeface with its name as the text, and
 * hands the tapped sample to the FontListener given at construction. Calling add replaces the
 * whole list and redraws every row.
 */
package com.zalvomex.businesscard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.FontDemo;
import com.zalvomex.businesscard.interfaces.FontListener;

import java.util.ArrayList;

public class FontDemoAdapter extends RecyclerView.Adapter<FontDemoAdapter.FontDemoViewHolder> {

    private ArrayList<FontDemo> fontDemoList = new ArrayList<>();
    private final FontListener listener;

    public static class FontDemoViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public FontDemoViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.FontDemoItem_tvFontDemo);
        }
    }

    public FontDemoAdapter(FontListener listener) {
        this.listener = listener;
    }

    @Override
    public FontDemoViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new FontDemoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_font_demo, parent, false));
    }

    @Override
    public void onBindViewHolder(FontDemoViewHolder holder, final int position) {
        FontDemo fontDemo = fontDemoList.get(position);
        // The typeface comes from the sample itself, so each name is shown in the font it names.
        holder.textView.setTypeface(fontDemo.getFamily());
        holder.textView.setText(fontDemo.getName());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sample is looked up when the row is tapped, using the position this row was
                // last bound to.
                listener.onFontSelect(fontDemoList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontDemoList.size();
    }

    /**
     * The list is cleared before copying, so it holds exactly the given fonts. An empty argument
     * leaves no rows.
     */
    public void add(ArrayList<FontDemo> fonts) {
        fontDemoList.clear();
        fontDemoList.addAll(fonts);
        notifyDataSetChanged();
    }
}
