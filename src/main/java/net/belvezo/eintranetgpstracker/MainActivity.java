/*
 * Sets up the single activity whose content container hosts every screen. A fresh launch puts
 * ControlFragment there, and later screens such as settings are layered over it through the
 * fragment back stack.
 */
package net.belvezo.eintranetgpstracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher activity: holds the fragments in R.id.content and starts on ControlFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // The tag "control" lets the fragment be found later by findFragmentByTag; commit runs
            // after onCreate returns, not at once.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, new ControlFragment(), "control")
                    .commit();
        }
    }

    /**
     * The up arrow, shown by the settings screen, goes back like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
