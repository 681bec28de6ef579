/**
 * Stand-in for the Google Cast SDK's expanded controller screen (not available here): a toolbar as
 * its action bar, so a subclass's options menu shows, titled with the media the stand-in cast
 * device last loaded.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;

import java.util.List;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only a toolbar titled with the last loaded media, unlike the Cast SDK's full
        // controller screen.
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar);
        setSupportActionBar(toolbar);
        List<MediaInfo> loaded = CastContext.getSharedInstance(this).getLoadedMedia();
        setTitle(loaded.isEmpty() ? "" : loaded.get(loaded.size() - 1).title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
