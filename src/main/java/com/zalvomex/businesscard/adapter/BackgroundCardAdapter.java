/*
 * Shows card background thumbnails in a RecyclerView and sends taps back to the DesignCard view.
 * addItems rebuilds the list with two fixed entries in front, a colour-palette button and a
 * custom-image button, followed by the given backgrounds. onBindViewHolder recognises the fixed
 * entries by comparing their thumbnail with Constants.ColorPalette and Constants.CustomImage and
 * shows a local drawable for them. Every other entry loads its thumbnail through Glide. A click on
 * the palette opens the bottom card, a click on the custom image shows the image options, and any
 * other click passes the thumbnail to onChangeBackgroundCard.
 */
package com.zalvomex.businesscard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.GlideRequests;
import com.zalvomex.businesscard.db.CardBackground;
import com.zalvomex.businesscard.interfaces.DesignCard;

import java.util.ArrayList;

public class BackgroundCardAdapter extends RecyclerView.Adapter<BackgroundCardAdapter.ViewHolder> {

  private Context context;
  private GlideRequests glide;
  private final DesignCard.ViewDesignCard view;
  ArrayList<CardBackground> cardBackgrounds = new ArrayList<>();

  public BackgroundCardAdapter(DesignCard.ViewDesignCard view) {
    this.view = view;
    // A single Glide request manager is built once from the view's application context and reused
    // for every bind.
    glide = GlideApp.with(view.getAppContext());
  }

  public void addItems(ArrayList<CardBackground> cardBackgrounds) {
    // Clearing first makes each call replace the list instead of appending to it, and keeps the
    // two fixed entries at positions 0 and 1.
    this.cardBackgrounds.clear();
    //se añade siempre primero el boton para elegir color de fondo
    this.cardBackgrounds.add(CardBackground.getColorCardBackground());
    //se añade siempre segundo la imagen de personalizar el fondo
    this.cardBackgrounds.add(CardBackground.getCustomImageCardBackground());

    this.cardBackgrounds.addAll(cardBackgrounds);
    notifyDataSetChanged();
  }

  @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    context = parent.getContext();
    return new ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.layout_item_card_background, parent, false));
  }

  /**
   * Returns null only before addItems has run. After that the list always holds at least the two
   * fixed entries, so index 1 exists.
   */
  public String getFirstItem() {
    if (cardBackgrounds.size() == 0) return null;
    return this.cardBackgrounds.get(1).getThumbnail();
  }

  @Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final CardBackground cardBackground = cardBackgrounds.get(position);

    // Every thumbnail must be non-null, because equals is called on it directly.
    if (cardBackground.getThumbnail().equals(Constants.ColorPalette)) {
      glide.load(R.drawable.ic_paletcolor_bg).centerInside().into(holder.ivBackgroundCard);
    } else if (cardBackground.getThumbnail().equals(Constants.CustomImage)) {
      glide.load(R.drawable.ic_custom_background).centerInside().into(holder.ivBackgroundCard);
    } else {
      glide.load(cardBackgrounds.get(position).getThumbnail()).fitCenter()
          .into(holder.ivBackgroundCard);
    }

    holder.ivBackgroundCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (cardBackground.getThumbnail().equals(Constants.ColorPalette)) {
          view.openBottomCard();
        } else if (cardBackground.getThumbnail().equals(Constants.CustomImage)) {
          view.displayOptionsImage();
        } else {
          view.onChangeBackgroundCard(cardBackgrounds.get(position).getThumbnail());
        }
      }
    });
  }

  @Override public int getItemCount() {
    return cardBackgrounds.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView ivBackgroundCard;

    public ViewHolder(View view) {
      super(view);
      ivBackgroundCard = view.findViewById(R.id.CardBackground_image);
    }
  }
}
