/*
 * Defines an Android Activity subclass that overrides nothing, so all its behavior comes from
 * Activity.
 */
package io.rong.toolkit;

import android.app.Activity;

public class MainActivity extends Activity {

}
