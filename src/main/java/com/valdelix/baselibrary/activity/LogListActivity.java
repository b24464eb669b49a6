/*
 * Shows the log lines from LogRecordUtils in a plain list built in code and scrolls to the last
 * one. The list is read once at creation, so later entries appear only when the screen is opened
 * again.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * The app's log entries, newest last.
 */
public class LogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LogRecordUtils.getLogs()));
        // Jumps to the last row so the newest entry is on screen when the screen opens.
        listView.setSelection(listView.getCount() - 1);
        setContentView(listView);
    }
}
