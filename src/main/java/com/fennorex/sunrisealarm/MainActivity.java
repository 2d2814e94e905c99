/*
 * Hosts the preference screen and passes activity results and permission answers on to the
 * fragment with id pref_fragment. When permission request code 0 is granted, it asks that fragment
 * to look up the location, and otherwise it shows a toast. When code 1 is granted, it loads
 * preferences, and otherwise it shows a toast and closes the activity. A static helper decodes an
 * embedded encoded string with Base91.
 */
package com.fennorex.sunrisealarm;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are handed to the fragment by hand. This needs
        // that fragment to be present in the layout.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.pref_fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array, which Android can deliver when the request is
                // interrupted, is treated as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PrefFrag fragment = (PrefFrag)getFragmentManager().findFragmentById(R.id.pref_fragment);
                    fragment.requestLocation();
                } else
                    Toast.makeText(this, "Can't detect location without permission.", Toast.LENGTH_LONG).show();
                break;
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PrefFrag fragment = (PrefFrag)getFragmentManager().findFragmentById(R.id.pref_fragment);
                    fragment.loadPreferences();
                } else {
                    Toast.makeText(this, "This app cannot work without proper permissions. Sorry!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

	public static String decodeLiteralText() {
		return new String(Base91.decode("Papzvz|H*NU3}P&kta,c=^cMs4rHfO{WcJWc3n0:[5TD&[uayD7d]t[*%#Xb&l2cP21H>tpv46M;nm%lYzp;zn;BB&5@sD!Xm561moFN<7$@AnCl`ZbgY<zvD$K)4b!R!w/g3_uu9!0fUD;ZBdJ2A.A"
				.getBytes()));
	}
}
