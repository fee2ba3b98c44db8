/*
 * Hosts the donation screen: onCreate fixes the orientation, inflates the layout and places a
 * DonationsFragment built with the catalog ids and display names, under the tag that
 * onActivityResult later uses to forward purchase results to it. Its lifecycle callbacks set
 * AppState's donating flag on start and clear it on pause, stop and destroy.
 */
package com.teltavan.tronlightbikegame.donations;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.game.TronLog;

public class DonationActivity extends AppCompatActivity
{
    /**
     * Both this and the catalog are assigned by the static block at the end of the class and
     * passed to the fragment in onCreate.
     */
    public static final String googlePublicKey;

    /**
     * The fragment indexes this array by spinner position while the spinner shows the
     * donation_google_catalog_values resource, so that resource must list the same six items in
     * the same order.
     */
    public static final String[] catalogProductIds;
    
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult ( requestCode, resultCode, data );
        // The flag is set before forwarding; the tag looked up must match the one used in
        // onCreate, or the result never reaches the fragment's billing helper.
        AppState.setDonating ( true );
        Fragment fragment = getSupportFragmentManager ().findFragmentByTag ( "donationsFragment" );
        if ( fragment != null )
            fragment.onActivityResult ( requestCode, resultCode, data );
    }

    public void onBackPressed ()
    {
        finish ();
        super.onBackPressed ();
    }

    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        TronLog.logInfo("Старт инициализации активити DonationActivity");
        // Only API 26 exactly is left unspecified; every other version is forced to landscape.
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView ( R.layout.activity_donation );
        FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();
        // Passing false as debug makes the fragment offer this catalog instead of the test ids.
        transaction.replace ( R.id.donations_activity_container, DonationsFragment.newInstance ( false, googlePublicKey, catalogProductIds, getResources ().getStringArray ( R.array.donation_google_catalog_values ) ), "donationsFragment" );
        transaction.commit ();
        setTitle ( getResources ().getString ( R.string.action_donate ) );
        TronLog.logInfo("Выход инициализации активити DonationActivity");
    }

    public boolean onCreateOptionsMenu ( Menu menu )
    {
        // Returns true without adding any items.
        return true;
    }

    protected void onDestroy ()
    {
        AppState.setDonating ( false );
        super.onDestroy ();
    }

    public boolean onOptionsItemSelected ( MenuItem item )
    {
        int itemId = item.getItemId ();
        if ( itemId == R.id.action_settings )
            return true;
        return super.onOptionsItemSelected ( item );
    }

    /**
     * Nothing in this activity sets the flag again on resume, so after a pause without a stop it
     * is the fragment's onResume that sets it back.
     */
    protected void onPause ()
    {
        AppState.setDonating ( false );
        super.onPause ();
    }

    protected void onStart ()
    {
        AppState.setDonating ( true );
        super.onStart ();
    }

    protected void onStop ()
    {
        AppState.setDonating ( false );
        super.onStop ();
    }

    static
    {
        googlePublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        catalogProductIds = new String[]
                { "cup_of_coffee", "cup_of_coffee3", "cup_of_coffee20", "cup_of_coffee50", "cup_of_coffee100", "cup_of_coffee400" };
    }
}
