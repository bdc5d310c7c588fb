/*
 * Lists the cards saved in the wallet, reusing the My Cards row layout with the add-card panel and
 * the print button hidden, and sends open and delete taps to the wallet presenter. Share sends the
 * card's share link as text, and QR shows that same link as an image. Two lists are kept:
 * walletArrayListCopy holds every wallet from the last addItems and is what searches read, while
 * walletArrayList is what the rows show and is replaced by each filter result. A blank search
 * makes both fields refer to one list, which restoreItem checks for.
 */
package com.zalvomex.businesscard.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.GlideRequests;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.interfaces.Home;

import java.util.ArrayList;
import java.util.ListIterator;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder>
        implements Filterable {

    private ArrayList<Wallet> walletArrayList = new ArrayList<>();
    /**
     * This is the unfiltered list. Filters read it, and removeItem and restoreItem keep it in step
     * with the shown list.
     */
    ArrayList<Wallet> walletArrayListCopy = new ArrayList<>();
    private Context context;
    private Home.Fragments.WalletFragment.WalletPresenter presenter;
    FilterBCards filterBCards;
    private final GlideRequests glide;

    public static class WalletViewHolder extends RecyclerView.ViewHolder {

        ImageView ivBackgroundCard;
        View rlAddCard;
        View vRoot;
        LinearLayout footer;
        View btnShare, btnDelete, btnPrint, btnQr;

        public WalletViewHolder(View itemView) {
            super(itemView);
            ivBackgroundCard = itemView.findViewById(R.id.MyCards_ivBackgroundCard);
            rlAddCard = itemView.findViewById(R.id.MyCards_rlAddCard);
            vRoot = itemView.findViewById(R.id.MyCards_root);
            footer = itemView.findViewById(R.id.MyCards_footer);
            btnDelete = itemView.findViewById(R.id.MyCards_btn_delete);
            btnShare = itemView.findViewById(R.id.MyCards_btn_share);
            btnPrint = itemView.findViewById(R.id.MyCards_btn_print);
            btnQr = itemView.findViewById(R.id.MyCards_btnQr);
        }
    }

    public WalletAdapter(Context context, Home.Fragments.WalletFragment.WalletPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.glide = GlideApp.with(context);
    }

    @Override
    public WalletAdapter.WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WalletAdapter.WalletViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_item_mycards, parent, false));
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, final int position) {
        final Wallet wallet = walletArrayList.get(position);
        // These are set on every bind, since each row is a recycled My Cards layout whose add-card
        // panel and print button never apply here.
        holder.rlAddCard.setVisibility(View.GONE);
        holder.btnPrint.setVisibility(View.GONE);
        holder.ivBackgroundCard.setVisibility(View.VISIBLE);
        if (wallet.getCardThumbnail() != null && !TextUtils.isEmpty(wallet.getCardThumbnail())) {
            glide.load(Uri.parse(wallet.getCardThumbnail())).into(holder.ivBackgroundCard);
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row opens by the wallet entry's own id, while share and QR use getbCardId.
                presenter.openBCard(wallet.getId().toString());
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.delete_bcard)
                        .setMessage(R.string.confirm_delete_bcard)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when the dialog is confirmed, not when the
                                // row was bound.
                                presenter.removeWallet(wallet.getId().toString(), holder.getAdapterPosition());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.createShareLink(wallet.getbCardId()));
                // Only the link is shared, as plain text; the QR button renders the same link as
                // an image.
                context.startActivity(Intent.createChooser(intent, ""));
            }
        });

        holder.btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showProgress(true, R.string.creating_qr);
                        try {
                            // The QR content is the same link that share sends. A WriterException
                            // leaves no dialog, and the finally block still hides the progress
                            // indicator.
                            final Bitmap bitmapQr = Utils.textToImageEncode(Utils.createShareLink(wallet.getbCardId()));
                            ImageView ivQr = new ImageView(context);
                            ivQr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ivQr.setImageBitmap(bitmapQr);
                            new AlertDialog.Builder(context)
                                    .setTitle(wallet.getCompanyName())
                                    .setView(ivQr)
                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        } catch (WriterException e) {
                        } finally {
                            // This runs as soon as show returns, because the dialog does not
                            // block.
                            presenter.showProgress(false, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Like MyCardsAdapter.addItems, this rewrites thumbnails in the caller's list, for example
     * ".../abc=s220" to ".../abc=s1600", but it adds no placeholder row.
     */
    public void addItems(ArrayList<Wallet> wallets) {
        walletArrayList.clear();
        ListIterator<Wallet> iterator = wallets.listIterator();
        while(iterator.hasNext()) {
            Wallet wallet = iterator.next();
            String url = (!wallet.getCardThumbnail().contains("=s")) ?
                    wallet.getCardThumbnail() + "=s1600" :
                    wallet.getCardThumbnail().substring(0,
                            wallet.getCardThumbnail().indexOf("=s") + 2) + "1600";
            wallet.setCardThumbnail(url);
            iterator.set(wallet);
        }
        // If a blank search has made both fields one list, the clear above emptied that list too.
        // The clear below empties it again before the single addAll, so each wallet appears once.
        walletArrayList.addAll(0, wallets);
        walletArrayListCopy.clear();
        walletArrayListCopy.addAll(wallets);
        notifyDataSetChanged();
    }

    /**
     * Removes the item from the displayed list and from the list the search reads. restoreItem puts
     * it back in both.
     */
    public void removeItem(int position) {
        // remove(int) returns the removed wallet, which is then removed from the copy by equality.
        // When both fields are one list, the index removal has already taken it out.
        walletArrayListCopy.remove(walletArrayList.remove(position));
        notifyDataSetChanged();
    }

    public void restoreItem(Wallet wallet, int position) {
        walletArrayList.add(position, wallet);
        // After a blank search both fields can be one list. Then the add above has already put the
        // wallet in the copy, and this identity check stops it being added twice.
        if (walletArrayList != walletArrayListCopy) walletArrayListCopy.add(position, wallet);
        notifyItemInserted(position);
    }

    public Wallet getItem(int position) {
        return walletArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return walletArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // One filter is made on first use and reused after that.
        if (filterBCards == null) {
            filterBCards = new FilterBCards();
        } return filterBCards;
    }

    public class FilterBCards extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Wallet> filteredWallets = new ArrayList<>();

            if(constraint != null && constraint.length() > 0) {
                for (Wallet wallet : walletArrayListCopy) {
                    // Matching is a case-insensitive substring test on the preview text, so "ana"
                    // matches a preview "Banana Co". A null or empty query returns the full list
                    // object itself.
                    if(wallet.getPreview().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredWallets.add(wallet);
                    }
                }

                results.count = filteredWallets.size();
                results.values = filteredWallets;
            }else {
                results.count = walletArrayListCopy.size();
                results.values = walletArrayListCopy;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // After this, the shown list is either a fresh filtered list or the very same object
            // as walletArrayListCopy.
            walletArrayList = (ArrayList<Wallet>)results.values;
            notifyDataSetChanged();
        }
    }
}
