/*
 * Shows the about layout. The Up arrow comes from BaseActivity and is set in super.onCreate before
 * the layout is loaded.
 */
package com.selnolix.tjspeedo.activity;

import android.os.Bundle;

import base.BaseActivity;

import com.selnolix.tjspeedo.R;

/**
 * The about screen: the app's name and what it does. Up leads back to MainActivity.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
