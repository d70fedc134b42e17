// Stand-in for Places autocomplete (com.google.android.libraries.places): only its error result code.
package com.google.android.libraries.places.widget;

import android.app.Activity;

/**
 * An empty activity that shows no search screen, unlike the Places one.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}
