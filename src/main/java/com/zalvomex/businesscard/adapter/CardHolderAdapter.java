/*
 * Inflates card-holder rows into a RecyclerView. getItemCount always returns 0, so the
 * RecyclerView never asks this adapter to create or bind a row, and onBindViewHolder has no body.
 */
package com.zalvomex.businesscard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvomex.businesscard.R;

public class CardHolderAdapter extends RecyclerView.Adapter<CardHolderAdapter.CardHolderViewHolder> {
  private Context context;

  @Override
  public CardHolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The context is taken from the parent on each inflation and stored in a field.
    context = parent.getContext();
    return new CardHolderViewHolder(
        LayoutInflater.from(context).inflate(R.layout.layout_item_card_holder, parent, false));
  }

  @Override public void onBindViewHolder(CardHolderViewHolder holder, int position) {

  }

  @Override public int getItemCount() {
    return 0;
  }

  public static class CardHolderViewHolder extends RecyclerView.ViewHolder {
    ImageView ivBackgroundCard;

    public CardHolderViewHolder(View view) {
      super(view);
      // Looks up the CardBackground_image id inside the card-holder item layout.
      ivBackgroundCard = view.findViewById(R.id.CardBackground_image);
    }
  }
}
