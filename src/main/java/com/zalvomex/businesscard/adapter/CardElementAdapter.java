/*
 * Lists the elements of a card, each with a label, an optional value and a "show" checkbox.
 * Toggling the checkbox, either directly or by tapping anywhere on the row, reports the new state
 * and the element type to the ElementListener. addElements only appends, so the list grows with
 * each call.
 */
package com.zalvomex.businesscard.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.interfaces.ElementListener;

import java.util.ArrayList;
import java.util.List;

public class CardElementAdapter extends RecyclerView.Adapter<CardElementAdapter.CardElementViewHolder> {

  private List<Elem> elemList = new ArrayList<>();
  private final ElementListener listener;

  public CardElementAdapter(ElementListener listener) {
    this.listener = listener;
  }

  /**
   * A null list is ignored, but the adapter still calls notifyDataSetChanged. Calling this twice
   * with the same list shows every element twice.
   */
  public void addElements(List<Elem> elems) {
    if (elems != null) elemList.addAll(elems);
    notifyDataSetChanged();
  }

  @Override
  public CardElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CardElementViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_card_element, parent, false));
  }

  @Override public void onBindViewHolder(CardElementViewHolder holder, int position) {
    final Elem elem = elemList.get(position);

    // 0 means no label was found. For types outside 1 to 8 setText is skipped, so the label keeps
    // whatever text the inflated or recycled view already had. For example, type 5 maps to
    // whatsapp and type 8 maps to whatsapp_phone_number.
    @StringRes int stringResElementName = 0;
    switch (elem.getElementType()) {
      case 1:
        stringResElementName = R.string.logo;
        break;
      case 2:
        stringResElementName = R.string.company;
        break;
      case 3:
        stringResElementName = R.string.full_name;
        break;
      case 4:
        stringResElementName = R.string.work_position;
        break;
      case 6:
        stringResElementName = R.string.email;
        break;
      case 5:
        stringResElementName = R.string.whatsapp;
        break;
      case 8:
        stringResElementName = R.string.whatsapp_phone_number;
        break;
      case 7:
        stringResElementName = R.string.website;
        break;
    }

    if (stringResElementName != 0) holder.tvElementName.setText(stringResElementName);

    holder.tvElementValue.setText(elem.getText());
    // The value line is hidden when the text is null or empty, and shown otherwise.
    holder.tvElementValue.setVisibility(TextUtils.isEmpty(elem.getText()) ? View.GONE : View.VISIBLE);
    // Cleared first, so the previous binding's listener does not report this element's state.
    holder.cbShowElement.setOnCheckedChangeListener(null);
    holder.cbShowElement.setChecked(elem.isShow());

    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Tapping the row only flips the checkbox. The resulting change event then reaches the
        // checkbox listener below, so both paths report through onElementShow.
        holder.cbShowElement.setChecked(!holder.cbShowElement.isChecked());
      }
    });

    // A new listener replaces the one left by this holder's previous binding, so callbacks carry
    // the element type of the item bound now.
    holder.cbShowElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onElementShow(isChecked, elem.getElementType());
      }
    });
  }

  @Override
  public int getItemCount() {
    return elemList.size();
  }

  public static class CardElementViewHolder extends RecyclerView.ViewHolder {
    TextView tvElementName;
    TextView tvElementValue;
    CheckBox cbShowElement;
    View root;

    public CardElementViewHolder(View view) {
      super(view);
      root = view;
      tvElementName = view.findViewById(R.id.CardElement_tvElementName);
      tvElementValue = view.findViewById(R.id.CardElement_tvElementValue);
      cbShowElement = view.findViewById(R.id.CardElement_cbShowElement);
    }
  }
}
