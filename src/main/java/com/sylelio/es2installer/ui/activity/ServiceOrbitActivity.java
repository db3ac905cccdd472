/*
 * Shows a service-contact screen with a phone button and an appointment link. It extends
 * AppCompatActivity directly, not AuthenticatedActivity. onCreate asks for CALL_PHONE at the start
 * so onPhoneClicked can place the call right away. Without the permission, a click only shows a
 * toast.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.R;

public class ServiceOrbitActivity extends AppCompatActivity
{
    @BindView(R.id.glass_breakage_text1)
    TextView	 glassBreakageText1;

    @BindView(R.id.glass_breakage_text2)
    TextView	 glassBreakageText2;

    @BindView(R.id.button_phone)
    Button		 phoneButton;

    @BindView(R.id.toolbar)
    Toolbar	     toolbar;

    /**
     * True only when the permission is currently granted.
     */
    private boolean hasPermission( final String permission )
    {
        return ContextCompat.checkSelfPermission( this, permission ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the appointment URL from resources in whichever app handles ACTION_VIEW.
     */
    public void onAppointmentClicked( View view )
    {
        final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString( R.string.lebeau_service_url ) ) );
        startActivity( intent );
    }

    public void onBackClicked( View view )
    {
        onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_orbit_service );
        ButterKnife.bind( this );
        setSupportActionBar( toolbar );
        final Typeface typeface = Typeface.createFromAsset( getAssets(), getString( R.string.custom_font_name ) );
        glassBreakageText1.setTypeface( typeface );
        glassBreakageText2.setTypeface( typeface );

        // When the system says a rationale should be shown, the user has refused before, so a
        // toast appears instead of a prompt. Otherwise the system prompt opens with request code
        // 10.
        if( !hasPermission( Manifest.permission.CALL_PHONE ) )
        {
            if( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CALL_PHONE ) )
            {
                Toast.makeText( this, R.string.permission_denied, Toast.LENGTH_LONG ).show();
            }

            else
            {
                ActivityCompat.requestPermissions( this, new String[] {Manifest.permission.CALL_PHONE}, 10 );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults )
    {
    }

    public void onPhoneClicked( View view )
    {
        final String phone = getString( R.string.phone_orbit );

        // An empty phone resource makes the button do nothing.
        if( !TextUtils.isEmpty( phone ) )
        {
            if( hasPermission( Manifest.permission.CALL_PHONE ) )
            {
                // ACTION_CALL places the call at once without showing the dialer, which is why
                // CALL_PHONE is checked first.
                final String url = "tel:" + phone;
                final Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse( url ) );
                startActivity( intent );
            }

            else
            {
                Toast.makeText( this, R.string.permission_denied, Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
