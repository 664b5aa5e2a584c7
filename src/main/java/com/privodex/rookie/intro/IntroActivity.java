package com.privodex.rookie.intro;

import android.app.Activity;

/**
 * The intro screen, the editor's start page (the intro's issue writes the screen). A tapped local
 * notification without a link opens it.
 */
public class IntroActivity extends Activity {
}
