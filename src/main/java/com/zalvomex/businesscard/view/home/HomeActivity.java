/*
 * Hosts a pager whose pages 0 and 1 are tied to a bottom navigation bar, plus a floating menu that
 * is shown only on page 1 and starts either a QR scan or a card-image crop. Results come back
 * through onActivityResult. A cropped image is passed on to ScanCardActivity, and a scanned QR
 * link is checked against a card-link pattern and opened in CardPreviewActivity. The activity also
 * serves as the view for HomePresenter, turning its callbacks into toasts, navigation and a
 * password dialog. As the MyCards listener, it builds a printable PDF on a worker thread after a
 * storage-permission check, and launch extras read at the end of onCreate decide whether a
 * password update is forced and whether a pending card is processed.
 */
package com.zalvomex.businesscard.view.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.isseiaoki.simplecropview.util.Utils;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.CustomFragmentPagerAdapter;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.CreatePDF;
import com.zalvomex.businesscard.core.MessagesUI;
import com.zalvomex.businesscard.core.PermissionUtil;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.presenter.HomePresenter;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.CropImageActivity;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.ScanCardActivity;
import com.zalvomex.businesscard.view.ZXingScannerActivity;

import java.io.File;
import java.util.regex.Pattern;

public class HomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, MyCards.Listener, Home.ViewHome, View.OnClickListener
{

    private BottomNavigationView bottomNav;
    private ViewPager viewPager;
    private CustomFragmentPagerAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first print call and null until then, which is why permission results
     * are forwarded only when it exists.
     */
    private PermissionUtil permissionUtil;
    /**
     * Index of the page now shown, kept in step with the pager by onPageSelected; onBackPressed
     * reads it to choose between leaving and returning to page 0.
     */
    private int fragmentActive = 0;
    private FloatingActionMenu famOptions;
    private FloatingActionButton fabScanQR, fabScanCard;
    private Drawable drawableFabScanQr, drawableFabOpened, drawableFabClosed, drawableScanCard;
    private Home.PresenterHome presenter;
    /**
     * fromLogIn and pendingCardFlag are read from the launch extras in parseBundle, and together
     * they decide in showCardPreview whether this screen stays alive after opening the preview.
     */
    private boolean fromLogIn, pendingCardFlag, isOptionMenuOpen;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Request codes handled here: 10 for the crop screen started from displayOptionsImage, and
        // 2223 for the QR scanner started from onClick.
        switch( requestCode )
        {
            // cropped card image
            case 10:

                // Only a successful crop continues. The cropped image comes back as a URI extra
                // and is turned into a File so its absolute path can be handed to the card
                // scanner; a null URI, or one that yields no file, is dropped without feedback.
                if( resultCode == Activity.RESULT_OK )
                {
                    Uri uri = data.getExtras().getParcelable( "URI" );

                    if( uri != null )
                    {
                        File file = Utils.getFileFromUri( getApplicationContext(), uri );

                        if( file != null )
                        {
                            Intent intent = new Intent( getApplicationContext(), ScanCardActivity.class );
                            intent.putExtra( "FilePathKey", file.getAbsolutePath() );
                            startActivityForResult( intent, 2224 );
                        }
                    }
                }
                break;
            // scanned QR code
            case 2223:
                String qr;

                switch( resultCode )
                {
                    case Activity.RESULT_OK:

                        // A successful scan with no data intent shows the same invalid-QR toast as
                        // a code that fails the pattern, but only while the activity is not
                        // finishing.
                        if( data != null )
                        {
                            qr = data.getStringExtra( "QRCodeObject" );

                            // The whole text must be an https link whose path is /card/ followed
                            // by digits, optionally followed by a ? and more digits. For example,
                            // a link ending in /card/42?7 passes, and getLastPathSegment returns
                            // 42 because ?7 is the query, not part of the path.
                            if( Pattern.matches( "https:\\/\\/cards\\.example\\/card\\/\\d+(\\?\\d+)?", qr ) )
                            {
                                String cardId = Uri.parse( qr ).getLastPathSegment();

                                Intent intent = new Intent( HomeActivity.this, CardPreviewActivity.class );
                                intent.putExtra( "BCard_ID", cardId );
                                startActivity( intent );
                            }
                            else
                                Toast.makeText( HomeActivity.this, R.string.error_invalid_qr, Toast.LENGTH_LONG ).show();
                        }
                        else
                        if( !isFinishing() )
                            Toast.makeText( HomeActivity.this, R.string.error_invalid_qr, Toast.LENGTH_LONG ).show();

                        break;
                    // A result code of 10 from the scanner is reported to the user as a camera
                    // error.
                    case 10:

                        if( !isFinishing() )
                            Toast.makeText( this, R.string.error_camera_on_scan, Toast.LENGTH_LONG ).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // On page 0 the normal back behaviour closes this screen, while on page 1 back returns to
        // page 0 instead; any other page value does nothing.
        switch( fragmentActive )
        {
            case 0:
                super.onBackPressed();
                finish();
                break;
            case 1:
                viewPager.setCurrentItem( 0 );
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_home );
        viewPager = findViewById( R.id.Home_viewPager );
        bottomNav = findViewById( R.id.Home_bottomNav );
        fabScanQR = findViewById( R.id.Home_fabScanQR );
        fabScanCard = findViewById( R.id.Home_fabScanCard );
        famOptions = findViewById( R.id.Home_famOptions );

        bottomNav.setOnNavigationItemSelectedListener( mOnNavigationItemSelectedListener );
        famOptions.setIconAnimated( true );
        famOptions.setClosedOnTouchOutside( true );

        // Page changes drive the title, the nav selection and the floating-menu visibility through
        // onPageSelected, and both floating buttons route into onClick.
        viewPager.addOnPageChangeListener( this );
        fabScanQR.setOnClickListener( this );
        fabScanCard.setOnClickListener( this );

        // initialize presenter
        presenter = new HomePresenter( this );

        // initialize viewPagerAdapter
        adapter = new CustomFragmentPagerAdapter( getSupportFragmentManager() );
        viewPager.setAdapter( adapter );
        progressDialog = new ProgressDialog( this );

        // From Lollipop on, the icons load through Resources.getDrawable; older versions go
        // through AppCompatResources, which can inflate vector drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            drawableFabOpened = getResources().getDrawable( R.drawable.ic_close_white_24dp );
            drawableFabClosed = getResources().getDrawable( R.drawable.ic_more_vert_white_24dp );
            drawableFabScanQr = getResources().getDrawable( R.drawable.ic_scannerqr_white_24dp );
            drawableScanCard = getResources().getDrawable( R.drawable.ic_scan_card_white_24dp );
        }
        else
        {
            drawableFabOpened = AppCompatResources.getDrawable( HomeActivity.this, R.drawable.ic_close_white_24dp );
            drawableFabClosed = AppCompatResources.getDrawable( HomeActivity.this, R.drawable.ic_more_vert_white_24dp );
            drawableFabScanQr = AppCompatResources.getDrawable( HomeActivity.this, R.drawable.ic_scannerqr_white_24dp );
            drawableScanCard = AppCompatResources.getDrawable( HomeActivity.this, R.drawable.ic_scan_card_white_24dp );
        }

        fabScanCard.setImageDrawable( drawableScanCard );
        fabScanQR.setImageDrawable( drawableFabScanQr );
        famOptions.getMenuIconView().setImageDrawable( drawableFabClosed );

        // Menu-icon toggle: the icon first shrinks to 20% over 50 ms, then grows back to full size
        // over 150 ms, and the grow step starts only after the shrink animator on X ends.
        AnimatorSet iconToggleSet = new AnimatorSet();
        ObjectAnimator scaleIconOutX = ObjectAnimator.ofFloat( famOptions.getMenuIconView(), "scaleX", 1.0f, 0.2f );
        ObjectAnimator scaleIconOutY = ObjectAnimator.ofFloat( famOptions.getMenuIconView(), "scaleY", 1.0f, 0.2f );
        ObjectAnimator scaleIconInX = ObjectAnimator.ofFloat( famOptions.getMenuIconView(), "scaleX", 0.2f, 1.0f );
        ObjectAnimator scaleIconInY = ObjectAnimator.ofFloat( famOptions.getMenuIconView(), "scaleY", 0.2f, 1.0f );

        scaleIconOutX.setDuration( 50 );
        scaleIconOutY.setDuration( 50 );
        scaleIconInX.setDuration( 150 );
        scaleIconInY.setDuration( 150 );

        scaleIconInX.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The icon is swapped at the start of the grow step, when it is at its smallest,
                // so the change is hidden. The choice follows isOpened at that moment: the closed
                // icon if the menu is open, the open icon otherwise.
                famOptions.getMenuIconView().setImageDrawable( famOptions.isOpened() ? drawableFabClosed : drawableFabOpened );
            }
        } );

        iconToggleSet.play( scaleIconOutX ).with( scaleIconOutY );
        iconToggleSet.play( scaleIconInX ).with( scaleIconInY ).after( scaleIconOutX );
        // The overshoot interpolator with tension 2.0 is set on the whole set, so both steps
        // briefly pass their target scale before settling.
        iconToggleSet.setInterpolator( new OvershootInterpolator( 2.0f ) );
        famOptions.setIconToggleAnimatorSet( iconToggleSet );
        famOptions.setClosedOnTouchOutside( true );
        // set title
        setTitle( getFragmentTitle( 0 ) );

        // Runs last so that the presenter, progressDialog and views it may use are already set up.
        parseBundle();
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {

    }

    @Override
    public void onPageSelected( int position )
    {
        // The page index is used directly as the bottom-menu item index, so pages and menu items
        // must stay in the same order.
        bottomNav.getMenu().getItem( position ).setChecked( true );
        setTitle( getFragmentTitle( position ) );
        fragmentActive = position;

        // The floating menu is hidden, with animation, on page 0 and shown on page 1; any other
        // page leaves it as it is.
        switch( fragmentActive )
        {
            case 0:
                famOptions.hideMenu( true );
                break;
            case 1:
                famOptions.showMenu( true );
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        // permissionUtil is created only when print is first called, so results that arrive before
        // that are ignored.
        if( permissionUtil != null )
            permissionUtil.onPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public void removeUserSuccess()
    {
        // Finishing after starting the login screen keeps back navigation from returning here once
        // the user has been removed.
        startActivity( new Intent( HomeActivity.this, LogInActivity.class ) );
        finish();
    }

    @Override
    public void finishUpdatePassword()
    {
        // Closes the progress dialog that was shown when the password dialog handed a new password
        // to the presenter.
        progressDialog.dismiss();
    }

    @Override
    public void successInsertBCardToWallet()
    {
        // Asks the pager adapter to refresh the wallet page before confirming the insert to the
        // user.
        adapter.updateWallet();
        Toast.makeText( this, getString( R.string.card_added_to_wallet) , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError( int messageId )
    {
        Toast.makeText( this, getString( messageId ), Toast.LENGTH_LONG ).show();
    }

    @Override
    public void showCardPreview( long bCardId )
    {
        Intent intent = new Intent(this, CardPreviewActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "BCard_ID", String.valueOf( bCardId ) );
        // The screen finishes after opening the preview unless it was opened both from login and
        // with a pending card. For example, pendingCardFlag true and fromLogIn false gives
        // appFinish true, so the screen closes; the preview itself starts in a new task.
        boolean appFinish = !( pendingCardFlag && fromLogIn );
        startActivity( intent );

        if( appFinish )
            finish();
    }

    @Override
    public void showAddConflictCardToast()
    {
        Toast.makeText( this, R.string.this_card_own_you, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void print( final String bCardThumbnail, final MyCards.Callback callback )
    {
        // Printing is gated on the external-storage write permission, and PDF generation starts
        // only once that permission is granted.
        final String permissions[] = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if( permissionUtil == null )
            permissionUtil = new PermissionUtil( this );

        permissionUtil.validate( permissions, new PermissionUtil.Callback()
        {
            @Override
            public void accepted()
            {
                // The caller's progress display is switched on before the PDF is built on a
                // separate thread, so the UI thread is not blocked.
                callback.showProgress( true );

                Thread thread = new Thread( new CreatePDF( bCardThumbnail, new CreatePDF.Callback()
                {
                    @Override
                    public void onSuccess( File file )
                    {
                        callback.onSuccess();
                        // The file is exposed through the app's FileProvider authority (package
                        // name plus .provider) with read permission granted, so an external PDF
                        // viewer can open it.
                        Uri uri = FileProvider.getUriForFile( HomeActivity.this, getApplicationContext().getPackageName() + ".provider", file );
                        Intent target = new Intent( Intent.ACTION_VIEW );
                        target.setDataAndType( uri, "application/pdf" );
                        target.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                        startActivity( target );
                    }

                    @Override
                    public void onError( Exception error )
                    {
                        // Failures also call onSuccess, which the caller uses to end its progress
                        // state. The error toast is posted through runOnUiThread because a toast
                        // must be shown from the UI thread.
                        callback.onSuccess();
                        runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                HomeActivity.this.onError( R.string.print_error );
                            }
                        } );
                    }
                } ) );
                thread.start();
            }

            @Override
            public void refused( int status, String[] rejectedPermissions )
            {
                // Both refusal cases end the progress state first. DENIED shows a message asking
                // the user to confirm the denial, with the rejected permissions passed along,
                // while DISABLED offers to open the system settings, where the permission now has
                // to be granted by hand.
                switch( status )
                {
                    // first rejection
                    case PermissionUtil.DENIED:
                        callback.onSuccess();
                        MessagesUI.messagePermissionDenied( HomeActivity.this, "Sin el permiso para acceder al almacenamiento " +
                                " externo no se podrá guardar su archivo en el dispositivo. ¿Está seguro de denegar este permiso?", rejectedPermissions, false );
                        break;
                    // rejected with "don't ask again"
                    case PermissionUtil.DISABLED:
                        callback.onSuccess();
                        MessagesUI.messagePermissionDisabled( HomeActivity.this, "El permiso para acceder al almacenamiento " +
                                " externo no se otorgó. Para hacerlo es necesario ir a la configuración del sistema y activarla manualmente. ¿Desea abrir la pantalla de configuración?", false );
                        break;
                }
            }
        } );
    }

    @Override
    public void share( String bCardId )
    {
        Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
        shareIntent.setType( "text/plain" );
        // The share text is a link built from the numeric card id, and a non-numeric id makes
        // Long.valueOf throw NumberFormatException; the chooser gets an empty title.
        shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, com.zalvomex.businesscard.core.Utils.createShareLink( Long.valueOf( bCardId ) ) );
        startActivity( Intent.createChooser( shareIntent, "" ) );
    }

    private void parseBundle()
    {
        // Reads the launch extras once. A true update-password flag opens the forced password
        // dialog, and a set pending-card flag has the presenter process that card; with no extras,
        // both flags stay false.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if( bundle != null )
        {
            if( bundle.getBoolean( Constants.UpdatePasswordFlag, false ) )
                showMessageUpdatePassword();

            pendingCardFlag = bundle.getBoolean( Constants.PendingCardFlag, false );
            fromLogIn = bundle.getBoolean( "FromLogIn", false );

            if( pendingCardFlag )
                presenter.processPendingCard();
        }
    }

    private void showMessageUpdatePassword()
    {
        // The progress message is set here so it is ready when the dialog hands over the new
        // password.
        progressDialog.setMessage( getString( R.string.wait_moment ) );
        View dialogUpdatePassword = getLayoutInflater().inflate( R.layout.layout_dialog_update_password, null );
        final EditText etPassword, etRepeatPassword;
        etPassword = dialogUpdatePassword.findViewById( R.id.UpdatePassword_et1 );
        etRepeatPassword = dialogUpdatePassword.findViewById( R.id.UpdatePassword_et2 );
        final TextInputLayout password, repeatPassword, currentPassword;
        password = dialogUpdatePassword.findViewById( R.id.UpdatePassword_tilPassword );
        repeatPassword = dialogUpdatePassword.findViewById( R.id.UpdatePassword_tilRepeatPassword );
        currentPassword = dialogUpdatePassword.findViewById( R.id.UpdatePassword_currentPassword );
        // Only the new password and its repeat are asked for; the current-password field is
        // hidden.
        currentPassword.setVisibility( View.GONE );

        // The dialog is not cancelable, and the positive button gets a null listener here so that
        // onShow can replace the default auto-dismiss; this lets invalid input keep the dialog
        // open.
        AlertDialog.Builder builder = new AlertDialog.Builder( this ).setCancelable( false ).setTitle( R.string.update_password ).setView( dialogUpdatePassword ).setPositiveButton( R.string.accept, null );

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If either field is empty, both fields get the required-field error. If
                        // both are filled but differ, earlier errors are cleared and only the
                        // repeat field shows the mismatch.
                        if( !etPassword.getText().toString().isEmpty() && !etRepeatPassword.getText().toString().isEmpty() ) {
                            if( etPassword.getText().toString().equals( etRepeatPassword.getText().toString() ) ) {
                                dialog.dismiss();
                                // The presenter receives Utils.md5 of the entered text, not the
                                // text itself, and the progress dialog stays up until
                                // finishUpdatePassword dismisses it.
                                presenter.updateUserPassword( com.zalvomex.businesscard.core.Utils.md5( etPassword.getText().toString() ) );
                                progressDialog.show();
                            }
                            else
                            {
                                password.setError( null );
                                repeatPassword.setError( null );
                                repeatPassword.setError( "Las contraseñas no coinciden" );
                            }
                        }
                        else
                        {
                            password.setError( "Este campo es obligatorio" );
                            repeatPassword.setError( "Este campo es obligatorio" );
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // The scan-card button opens the image-source chooser, and the QR button starts the
        // scanner with request code 2223; either way, the floating menu closes afterwards.
        switch (v.getId()) {
            case R.id.Home_fabScanCard:
                displayOptionsImage();
                break;

            case R.id.Home_fabScanQR:

                startActivityForResult( new Intent( getApplicationContext(), ZXingScannerActivity.class ), 2223 );
                break;
        }
        isOptionMenuOpen = false;
        famOptions.close( true );
    }

    private void displayOptionsImage() {

        // Items 0 and 1 each start CropImageActivity for request code 10 with a 9:5 crop ratio,
        // and they differ only in the OriginImage value (2 and 1); any other index just closes the
        // dialog.
        String items[] = getResources().getStringArray( R.array.options_scan_card_array );

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getResources().getString( R.string.select_one ) );
        // Not cancelable, so the dialog closes only through a list item or the cancel button.
        builder.setCancelable( false );

        builder.setItems( items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch ( which ) {
                    case 0:
                        Intent cameraIntent = new Intent( HomeActivity.this, CropImageActivity.class );
                        cameraIntent.putExtra( Constants.OriginImage, 2 );
                        cameraIntent.putExtra( Constants.RatioX, 9 );
                        cameraIntent.putExtra( Constants.RatioY, 5 );
                        startActivityForResult( cameraIntent, 10 );
                        break;
                    case 1:
                        Intent photoPickerIntent = new Intent( HomeActivity.this, CropImageActivity.class );
                        photoPickerIntent.putExtra( Constants.OriginImage, 1 );
                        photoPickerIntent.putExtra( Constants.RatioX, 9 );
                        photoPickerIntent.putExtra( Constants.RatioY, 5 );
                        startActivityForResult( photoPickerIntent, 10 );
                        break;
                }
                dialog.dismiss();
            }
        } );

        builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id ) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Maps the two bottom-menu items to pages 0 and 1, and the page change then updates the title
     * and the floating menu through onPageSelected. Returning false for any other id leaves that
     * item unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected( @NonNull MenuItem item )
        {
            switch ( item.getItemId() )
            {
                case R.id.home_menu_edit:
                    viewPager.setCurrentItem( 0 );
                    return true;
                case R.id.home_menu_wallet:
                    viewPager.setCurrentItem( 1 );
                    return true;
            }
            return false;
        }
    };

    /**
     * Title resource for a page index; positions other than 0 and 1 get the empty title.
     */
    private @StringRes
    int getFragmentTitle( int position )
    {
        switch( position )
        {
            case 0:
                return R.string.title_fragment_my_cards;
            case 1:
                return R.string.title_fragment_diary;
        }
        return R.string.title_fragment_empty;
    }

    @NonNull
    @Override
    public Context getContext()
    {
        return this;
    }
}
