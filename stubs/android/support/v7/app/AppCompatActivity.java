package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: a support-v4
 * FragmentActivity whose support action bar is the framework's own action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * The activity's theme must have no action bar of its own, or the framework refuses the
     * toolbar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Unlike appcompat, sets the framework action bar, not a support one.
        setActionBar(toolbar);
    }
}
