/*
 * Shows the feedback layout with a toolbar whose navigation icon goes back; the
 * View.OnClickListener it implements has an empty onClick, so clicks sent to it do nothing.
 */
package cn.com.evsano.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.com.evsano.R;
import cn.com.evsano.app.realm.HostActivity;

public class FeedBackActivity extends HostActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        initToolbar();
    }

    /**
     * Hides the title, shows the up arrow and routes the navigation click to onBackPressed.
     */
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
