/*
 * Activity that adds nothing beyond the default Activity behaviour.
 */
package com.raltatia.wifi;

import android.app.Activity;

public class EditCategoryDialogue extends Activity {
}
