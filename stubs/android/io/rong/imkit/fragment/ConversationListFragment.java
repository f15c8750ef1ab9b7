// Stand-in for RongCloud IM (io.rong.imkit), which is not served here: the conversation list, which
// stays empty because no IM service is rebuilt.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ConversationListFragment extends Fragment {
    /**
     * Ignores the uri, which the library uses to choose the conversation types listed.
     */
    public void setUri(Uri uri) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }
}
