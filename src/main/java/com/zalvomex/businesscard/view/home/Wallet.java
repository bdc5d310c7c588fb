/*
 * Shows the saved business cards in a swipe-to-refresh list and lets the user filter them from a
 * search bar in the options menu. The fragment is the view half of a presenter pair. It creates
 * the presenter in onCreate, has it build the list adapter once the view exists, and forwards
 * loads, refreshes and searches to it. The presenter calls back to show progress, errors, the
 * empty message or a card preview. The current search text is kept in a field, written to default
 * shared preferences on pause and replayed on start.
 */
package com.zalvomex.businesscard.view.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.WalletAdapter;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.presenter.WalletPresenter;
import com.zalvomex.businesscard.view.CardPreviewActivity;

public class Wallet extends Fragment implements Home.Fragments.WalletFragment.WalletView, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rvWallet;

    private TextView emptyList;

    private ProgressDialog progressDialog;

    private Home.Fragments.WalletFragment.WalletPresenter presenter;

    private SwipeRefreshLayout viewRoot;

    private SearchView searchView;

    /**
     * Last text typed or submitted in the search view; it stays null until the user first types,
     * and onPause persists whatever it holds.
     */
    private String queryStringTmp;

    public static Wallet newInstance(){
        Wallet wallet=new Wallet();
        // An empty argument bundle is attached so code reading the fragment's arguments gets a
        // bundle rather than null.
        wallet.setArguments(new Bundle());
        return wallet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view exists, because onViewCreated and onStart
        // both call into it.
        presenter=new WalletPresenter(this);
        progressDialog=new ProgressDialog(getContext());
        // Not cancelable, so the user cannot dismiss the dialog while an operation is running;
        // only showProgress(false, ...) closes it.
        progressDialog.setCancelable(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item= menu.findItem(R.id.action_search);
        // The field is reassigned each time the menu is prepared, and the listener below is
        // attached to the new instance.
        searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryString) {
                // Submit and every keystroke run the same search, so the list filters as the user
                // types; returning false leaves the search view's own default handling in place.
                queryStringTmp=queryString;
                presenter.searchBCards(queryString);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryString) {
                queryStringTmp=queryString;
                presenter.searchBCards(queryString);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The search text saved in onPause is replayed here so that leaving the screen does not
        // lose an active filter. When a query exists and the search view is ready, the full wallet
        // load is skipped and the search result is shown instead.
        String queryTmp=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QueryTmpWallet","");
        if (!TextUtils.isEmpty(queryTmp)){
            // The search view only exists after the options menu has been prepared, so on a first
            // start it can still be null. The whole wallet is loaded then instead.
            if (searchView==null){ presenter.getWallet(false); return; }
            // Passing true as the second argument submits the text, so the listener above records
            // it and runs the presenter search.
            searchView.setQuery(queryTmp,true);
            // The saved query is consumed once; onPause writes the current one again anyway.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("QueryTmpWallet","").apply();
        }else {
            presenter.getWallet(false);
        }

    }

    @Override
    public void onPause() {
        // When the user never searched, the value is null, which removes the key. onStart then
        // reads the default empty string and loads the full wallet.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("QueryTmpWallet",queryStringTmp).apply();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_card_holder,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvWallet=view.findViewById(R.id.Wallet_rvWallet);
        emptyList=view.findViewById(R.id.Wallet_tvEmptyList);
        viewRoot=view.findViewById(R.id.Wallet_root);
        viewRoot.setOnRefreshListener(this);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rvWallet.setItemAnimator(itemAnimator);
        rvWallet.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reaches the list through setAdapter, so rvWallet must already be bound above
        // this call.
        presenter.initAdapter(getContext());
    }

    @Override
    public void setAdapter(WalletAdapter walletAdapter) {
        rvWallet.setAdapter(walletAdapter);
    }

    @Override
    public void openBCard(String bcardID) {
        Intent intent=new Intent(new Intent(getActivity(),CardPreviewActivity.class));
        intent.putExtra("BCard_ID",bcardID);
        // The extras tell the preview screen which card to open and that it was opened from the
        // wallet.
        intent.putExtra("BCard_Of_Wallet",true);
        startActivity(intent);
    }

    @Override
    public void showEmptyListMessage(boolean visible) {
        emptyList.setVisibility(visible ? View.VISIBLE:View.GONE);
    }

    @Override
    public void onError(int idError) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext())
                .setMessage(getString(idError))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null when the fragment is detached; the progress
        // dialog and alert builders depend on it.
        return getActivity();
    }

    @Override
    public void setErrorInternetUnAvailable() {
        // Skips the message if the presenter reports after the fragment has left its activity.
        if (getActivity()==null){ return; }

        Snackbar.make(getActivity().findViewById(R.id.Home_ll), R.string.internet_connection_unavailable, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showProgress(boolean enable, int messageId) {
        if(enable){
            // A zero id keeps whatever message the dialog already had; for example,
            // showProgress(true, 0) reshows it with the previous text.
            if(messageId!=0){
                progressDialog.setMessage(getString(messageId));
            }
            progressDialog.show();
        }else{
            progressDialog.dismiss();
        }
    }

    @Override
    public void terminatePullToRefresh() {
        // Stops the spinner started by a swipe; without this call the refresh indicator keeps
        // turning.
        viewRoot.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // True marks a pull-to-refresh load, unlike the false loads started from onStart.
        presenter.getWallet(true);
    }

}
