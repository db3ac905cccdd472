/*
 * Shows a security screen with a warning text and a link that opens the privacy policy. The
 * warning starts expanded and can be collapsed or expanded again. When a result for
 * PASSWORD_REQUEST_CODE returns RESULT_OK, AppPreferences records that the PIN-code session is
 * active.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

public class SecurityActivity extends AuthenticatedActivity implements View.OnClickListener
{
    @BindView(R.id.warning_button)
    Button   showWarningButton;

    @BindView(R.id.warning_content)
    TextView warningTextContent;

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        Timber.i( "onActivityResult" );

        if( requestCode == PASSWORD_REQUEST_CODE )
        {
            if( resultCode == RESULT_OK )
            {
                // Only an OK result marks the PIN-code session. A cancel is only logged.
                AppPreferences.getInstance().setSecurityPinCodeSession( true );
                Timber.i( "RESULT_OK" );

                if( data != null )
                {
                    final boolean fromFingerPrint = data.getBooleanExtra( "fromTouchID", false );
                }
            }

            if( resultCode == RESULT_CANCELED )
            {
                Timber.i( "RESULT_CANCELED" );
            }
        }
    }

    @Override
    public void onClick( final View v )
    {
        if( v.getId() == R.id.imageButtonBack )
        {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_security );
        ButterKnife.bind( this );
        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        final Typeface mTypeface = Typeface.createFromAsset( getAssets(), getString( R.string.custom_font_name ) );
        final ImageButton backButton = findViewById( R.id.imageButtonBack );
        backButton.setOnClickListener( this );
        // The warning starts visible and slides in when the screen first opens.
        warningTextContent.setVisibility( View.VISIBLE );
        AppUtils.slideDown( this, warningTextContent );
    }

    /**
     * Has the public void method(View) shape that layout onClick attributes call. The URL comes
     * from ProductVariant, and ACTION_VIEW lets the system choose which app opens it.
     */
    public void onPrivacyPolicyClicked( View view )
    {
        final String policyUrl = ProductVariant.getInstance().getPrivacyPolicyUrl();
        final Intent i = new Intent( Intent.ACTION_VIEW );
        i.setData( Uri.parse( policyUrl ) );
        startActivity( i );
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * isShown is also false when a parent view is hidden. In that case this branch makes the text
     * visible and runs the slide animation.
     */
    public void onShowWarningClicked( View view )
    {
        if( warningTextContent.isShown() )
        {
            warningTextContent.setVisibility( View.GONE );
        }

        else
        {
            warningTextContent.setVisibility( View.VISIBLE );
            AppUtils.slideDown( this, warningTextContent );
        }
    }
}
