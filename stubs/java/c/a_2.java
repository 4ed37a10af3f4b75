// Stand-in for AndroidX's compat activity (here the platform Activity and its action bar); AndroidX is not served here.
package c;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.Toolbar;

public class a_2 extends Activity {

    /** The action bar as the activity's callers use it. */
    public static class Bar {

        private final ActionBar actionBar;

        Bar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows or hides the "up" arrow. */
        public void r(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /** Makes the toolbar the action bar. */
    public void B(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar. */
    public Bar v() {
        return new Bar(getActionBar());
    }
}
