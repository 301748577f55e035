/*
 * Routes an incoming intent URI to one of two messaging fragments, chosen by the URI host, and
 * shows it in the container view. The first creation and each later intent both go through
 * openFragment. When the activity is recreated with saved state, the fragment the fragment manager
 * restores is kept instead of adding another. The URI's query parameters become string arguments,
 * and any intent extras are nested under a single key.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.SendMessageFragment;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.Hashtable;
import java.util.Set;

public class MyMessagesActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        openFragment(intent);
    }

    private void openFragment(Intent intent) {
        if (intent.getData() != null) {
            String listType = intent.getData().getHost();

            Fragment frag = null;
            if (listType.equals(getString(R.string.cc_data_host_inbox))) {
                frag = new MyMessagesRecyclerFragment();
            } else if (listType.equals(getString(R.string.cc_data_host_send_message))) {
                frag = new SendMessageFragment();
            }

            // A host other than the two known ones leaves the current content unchanged.
            if (frag != null) {
                String dataString = intent.getDataString();
                Hashtable<String, String> qMap = NavigatorUrl.parseQueryParameters(dataString);

                Bundle bundle = new Bundle();
                Set<String> keys = qMap.keySet();
                for (String key : keys) {
                    bundle.putString(key, qMap.get(key));
                }

                if (intent.getExtras() != null) {
                    bundle.putBundle("com.pelnenix.extraData", intent.getExtras());
                }

                frag.setArguments(bundle);

                // Replace with a fixed tag swaps out the fragment already in the container, so
                // repeated intents do not stack fragments on top of each other.
                getSupportFragmentManager().beginTransaction()
                        .replace(com.pelnenix.appvCT0xJrfV3.R.id.container, frag, "my_messages_fragment_tag")
                        .commit();
            }
        }
    }
}
