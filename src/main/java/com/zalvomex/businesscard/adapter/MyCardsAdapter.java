/*
 * Feeds a RecyclerView with the user's own business cards plus one placeholder row, and sends each
 * row's taps to the MyCards presenter: open, delete after a confirm dialog, print, share, and show
 * a QR code. addItems replaces the list, rewrites the size part of each thumbnail URL to 1600, and
 * keeps the placeholder as the final row. The Glide request manager sits in a static field that
 * the constructor sets. Every view holder uses it to load the default card background, so an
 * adapter must be built before any holder is created.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.GlideRequests;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.interfaces.Home;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class MyCardsAdapter extends RecyclerView.Adapter<MyCardsAdapter.MyCardsViewHolder> {

    /**
     * This field is static, so all instances share the one set by the most recently built adapter,
     * bound to that adapter's context.
     */
    private static GlideRequests glide;
    private Context context;
    private ArrayList<BCard.MyBCard> bCardsList = new ArrayList<>();
    private Home.Fragments.MyCards.MyCardsPresenter presenter;

    public static class MyCardsViewHolder extends RecyclerView.ViewHolder {

        ImageView ivBackgroundCard;
        View rlAddCard;
        View vRoot;
        LinearLayout footer;
        View btnShare, btnDelete, btnPrint, btnQr;

        public MyCardsViewHolder(View itemView) {
            super(itemView);
            ivBackgroundCard = itemView.findViewById(R.id.MyCards_ivBackgroundCard);
            // The default background goes in when the holder is made. onBindViewHolder later loads
            // a real card's own thumbnail over it when the card has one.
            glide.load(R.drawable.background_bcard)
                    .fitCenter()
                    .into(ivBackgroundCard);

            rlAddCard = itemView.findViewById(R.id.MyCards_rlAddCard);
            vRoot = itemView.findViewById(R.id.MyCards_root);
            footer = itemView.findViewById(R.id.MyCards_footer);
            btnDelete = itemView.findViewById(R.id.MyCards_btn_delete);
            btnShare = itemView.findViewById(R.id.MyCards_btn_share);
            btnPrint = itemView.findViewById(R.id.MyCards_btn_print);
            btnQr = itemView.findViewById(R.id.MyCards_btnQr);
        }
    }

    public MyCardsAdapter(Context context, Home.Fragments.MyCards.MyCardsPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        glide = GlideApp.with(context);
        // A new adapter starts with only the placeholder row, so it shows one row before any cards
        // arrive.
        bCardsList.add(Utils.emptyBCard());
    }

    @Override
    public MyCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCardsViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_item_mycards, parent, false));
    }

    public void addItems(ArrayList<BCard.MyBCard> bCards) {
        bCardsList.clear();
        bCardsList.add(Utils.emptyBCard());
        ListIterator<BCard.MyBCard> iterator = bCards.listIterator();
        while(iterator.hasNext()) {
            BCard.MyBCard myBCard = iterator.next();
            // If the URL has no "=s", "=s1600" is appended, so ".../abc" becomes ".../abc=s1600".
            // Otherwise everything after the first "=s" becomes 1600, so ".../abc=s220" and
            // ".../abc=s220-c" both become ".../abc=s1600". The thumbnail must not be null here,
            // because contains is called on it.
            String url = (!myBCard.getCardThumbnail().contains("=s")) ?
                    myBCard.getCardThumbnail() + "=s1600" :
                    myBCard.getCardThumbnail().substring(0,
                            myBCard.getCardThumbnail().indexOf("=s") + 2) + "1600";
            myBCard.setCardThumbnail(url);
            // The caller's own list is changed in place, since each card object is updated before
            // it is copied into bCardsList.
            iterator.set(myBCard);
        }
        // The cards are inserted at index 0, which puts them before the placeholder added just
        // above. With three cards, the placeholder ends up at index 3.
        bCardsList.addAll(0, bCards);
        notifyDataSetChanged();
    }

    /**
     * Every row is redrawn, not only the removed one. The position must be between 0 and size
     * minus 1, or remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        bCardsList.remove(position);
        notifyDataSetChanged();
    }

    public void restoreItem(BCard.MyBCard bCard, int position) {
        // This undoes removeItem. The position may equal the current size, which appends the card.
        bCardsList.add(position, bCard);
        notifyItemInserted(position);
    }

    public BCard.MyBCard getItem(int position) {
        return bCardsList.get(position);
    }

    @Override
    public void onBindViewHolder(MyCardsViewHolder holder, final int position) {
        final BCard.MyBCard bCard = bCardsList.get(position);
        // A card with id 0 is treated as the placeholder: it shows the add-card panel and hides
        // the footer buttons and the image.
        if (bCard.getId() == 0L) {
            holder.rlAddCard.setVisibility(View.VISIBLE);
            holder.footer.setVisibility(View.GONE);
            holder.ivBackgroundCard.setVisibility(View.GONE);
        } else {
            holder.rlAddCard.setVisibility(View.GONE);
            holder.footer.setVisibility(View.VISIBLE);
            holder.ivBackgroundCard.setVisibility(View.VISIBLE);
            // Both null and empty URLs are skipped before Glide is asked to load anything.
            if (bCard.getCardThumbnail() != null && !TextUtils.isEmpty(bCard.getCardThumbnail())) {
                glide.load(Uri.parse(bCard.getCardThumbnail())).into(holder.ivBackgroundCard);
            }
        }
        holder.vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row gets this listener, the placeholder included, whose id 0 is passed as
                // the text "0".
                presenter.openMyBCard(bCard.getId().toString());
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
                                // The position is read now, since a restored card shifts the
                                // rows after it without binding them again.
                                presenter.deleteBCard(bCard.getId().toString(), holder.getAdapterPosition());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        holder.btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is switched on here. printBCard receives the thumbnail
                // URL as rewritten by addItems, not the card id.
                presenter.showProgress(true, R.string.wait_moment);
                presenter.printBCard(bCard.getCardThumbnail());
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.shareBCard(bCard.getId().toString());
            }
        });

        holder.btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the thread running the click, so the QR work runs on
                // that thread's looper after this click handler has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showProgress(true, R.string.creating_qr);
                        try {
                            // The QR image encodes the card's share link. If encoding throws
                            // WriterException, no dialog is shown.
                            final Bitmap bitmapQr = Utils.textToImageEncode(Utils.createShareLink(bCard.getId()));
                            ImageView ivQr = new ImageView(context);
                            ivQr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ivQr.setImageBitmap(bitmapQr);
                            new AlertDialog.Builder(context)
                                    .setTitle(bCard.getCompanyName())
                                    .setView(ivQr)
                                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The bitmap is written to storage only when the user
                                            // picks Share. It is saved under the name "qrImage",
                                            // and its path is turned into a Uri for the send
                                            // intent.
                                            String path = Utils.saveBitmap(bitmapQr,
                                                                            context,
                                                                            "qrImage");
                                            Uri imageUri = Utils.getUriFromFile(context, new File(path));
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("image/jpeg");
                                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_image)));
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.close, null)
                                    .show();
                        } catch (WriterException e) {
                        } finally {
                            // This runs as soon as show returns, because show does not wait for
                            // the dialog to close. It also runs after a WriterException, so the
                            // progress indicator is hidden either way.
                            presenter.showProgress(false, 0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder row, so after addItems it is the number of cards plus
        // one.
        return bCardsList.size();
    }

}
