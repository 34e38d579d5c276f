/*
 * Empty activity that only inherits ActionBarActivity behaviour.
 */
package com.aldelin.linkage.ui.activity;

import com.aldelin.linkage.ui.base.ActionBarActivity;

public class GoldHelpActivity extends ActionBarActivity {
}
