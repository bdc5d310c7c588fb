/*
 * Fragment that shows the user's cards in a pull-to-refresh RecyclerView and offers profile
 * editing and sign-out in its options menu. Loading and list handling go through MyCardsPresenter,
 * which calls back into this view to set the adapter, stop the refresh spinner, show progress or
 * report errors. Printing and sharing are passed up to the host activity, which must implement
 * Listener, and the print Callback routes progress changes back into the presenter.
 */
package com.zalvomex.businesscard.view.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.MyCardsAdapter;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.presenter.MyCardsPresenter;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

public class MyCards extends Fragment implements Home.Fragments.MyCards.MyCardsView, SwipeRefreshLayout.OnRefreshListener
{
    private Home.Fragments.MyCards.MyCardsPresenter presenter;
    private RecyclerView rvMyCards;
    private SwipeRefreshLayout viewRoot;
    private ProgressDialog progressDialog;
    /**
     * The host activity, cast in onAttach; print and share requests are forwarded to it.
     */
    private Listener listener;

    public interface Listener
    {
        void print( String bCardThumbnail, Callback callback );
        void share( String bCardId );
    }

    /**
     * Handed along with a print request so the host can switch this fragment's progress display on
     * and off.
     */
    public interface Callback
    {
        void showProgress( boolean show );
        void onSuccess();
    }

    public static MyCards newInstance()
    {
        return new MyCards();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        presenter = new MyCardsPresenter( this );
        progressDialog = new ProgressDialog( getContext() );
        // Non-cancelable, so the dialog stays up until showProgress(false, ...) dismisses it.
        progressDialog.setCancelable( false );
        setHasOptionsMenu( true );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.profile_menu, menu );
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        try
        {
            // The host must implement Listener; otherwise a ClassCastException naming the context
            // is rethrown.
            listener = ( Listener ) context;
        }
        catch( ClassCastException e )
        {
            throw new ClassCastException( context.toString() );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() ) {
            case R.id.action_profile :
                Intent intent = new Intent( getActivity(), EditProfileActivity.class );
                intent.putExtra( Constants.EditProfileFlag, true );
                startActivity( intent );
                break;

            case R.id.action_sign_out :
                // Sign-out asks for confirmation first, and only the positive choice has the
                // presenter delete the user in session.
                new AlertDialog.Builder( getContext() ).setTitle( R.string.log_out ).setMessage( R.string.confirm_logout ).setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        presenter.deleteUserInSession();
                    }
                }).setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
        }
        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_profile, container, false );
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        rvMyCards = view.findViewById( R.id.Profile_rvMyCards );
        viewRoot = view.findViewById( R.id.MyCards_root );
        // Pulling to refresh calls onRefresh, which reloads through the presenter with the refresh
        // flag set to true.
        viewRoot.setOnRefreshListener( this );
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rvMyCards.setItemAnimator( itemAnimator );
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( getContext() );
        rvMyCards.setLayoutManager( layoutManager );
        // rvMyCards must already be assigned at this point, since setAdapter dereferences it.
        presenter.initAdapter( getContext() );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cards reload on every start with the refresh flag false, while pull-to-refresh passes
        // true.
        presenter.getAllUserCards( false );
    }

    @Override
    public void setAdapter( MyCardsAdapter adapter )
    {
        rvMyCards.setAdapter( adapter );
    }

    @Override
    public void openMyBCard( String bCardId )
    {
        Intent intent = null;

        // The id "0" opens the profile editor with the add-new-card flag instead of a preview; any
        // other id opens that card's preview.
        if( !bCardId.equals( "0" ) )
        {
            intent = new Intent( new Intent( getActivity(), CardPreviewActivity.class ) );
            intent.putExtra( "BCard_ID", bCardId );
        }
        else
        {
            intent = new Intent( new Intent( getActivity(), EditProfileActivity.class ) );
            intent.putExtra( Constants.AddNewBCardFlag, true );
        }
        startActivity( intent );
    }

    @Override
    public Context getContext()
    {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void setErrorInternetUnAvailable()
    {
        // Skipped when detached; the snackbar is anchored to a view found in the host's layout.
        if( getActivity() == null )
            return;

        Snackbar.make( getActivity().findViewById( R.id.Home_ll ), R.string.internet_connection_unavailable, Snackbar.LENGTH_LONG ).show();
    }

    @Override
    public void onSuccessDeleteUser()
    {
        startActivity( new Intent( getActivity(), LogInActivity.class ) );

        // Login is started first, and the host is finished only if it is still attached, so back
        // does not return to it.
        if( getActivity() != null )
            getActivity().finish();
    }

    @Override
    public void onError( int messageId )
    {
        new AlertDialog.Builder( getContext() ).setMessage( getString( messageId ) ).setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void terminatePullToRefresh()
    {
        viewRoot.setRefreshing( false );
    }

    @Override
    public void showProgress( boolean show, int messageId )
    {
        if( show )
        {
            // A messageId of 0 keeps whatever message the dialog already has, which the print
            // callback relies on by always passing 0.
            if( messageId != 0 )
                progressDialog.setMessage( getString( messageId ) );

            progressDialog.show();
        }
        else
            progressDialog.dismiss();
    }

    @Override
    public void printBCard( String bCardThumbnail )
    {
        // Both callback methods go through presenter.showProgress with message 0. onSuccess always
        // hides the progress, and the host also calls it on PDF failures and permission refusals.
        listener.print( bCardThumbnail, new Callback() {
            @Override
            public void showProgress( boolean show )
            {
                presenter.showProgress( show, 0 );
            }

            @Override
            public void onSuccess()
            {
                presenter.showProgress( false, 0 );
            }
        });
    }

    @Override
    public void shareBCard( String bCardId )
    {
        listener.share( bCardId );
    }

    @Override
    public void onRefresh()
    {
        presenter.getAllUserCards( true );
    }
}
