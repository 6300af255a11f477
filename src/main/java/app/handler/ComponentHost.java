package app.handler;

import android.app.Activity;

/** An activity whose back press is run through androidx.activity. */
public class ComponentHost extends Activity {
}
