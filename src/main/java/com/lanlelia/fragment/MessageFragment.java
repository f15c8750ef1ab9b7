/*
 * Shows the Rong IM kit's conversation list inside this fragment. onCreateView inflates a layout
 * holding the rong_container view, and initConversationList then either adds a new
 * ConversationListFragment as a child fragment or reattaches the one the child fragment manager
 * already holds.
 */
package com.lanlelia.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelia.R;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class MessageFragment extends BaseFragment {

    private Fragment conversationlistFragment = null;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        initConversationList();


        return rootView;
    }


    //融云会话列表界面
    private Fragment initConversationList() {
        // The child fragment manager keeps the list across new views and restores it after a
        // configuration change, so it is looked up before a new one is made.
        conversationlistFragment = getChildFragmentManager().findFragmentById(R.id.rong_container);
        if (conversationlistFragment == null) {
            ConversationListFragment listFragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                    .build();
            listFragment.setUri(uri);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.rong_container, listFragment);
            // commit schedules the add rather than running it at once; the list appears once the
            // child fragment manager runs the transaction.
            transaction.commit();
            return listFragment;
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // attach re-creates the view of a detached fragment and has no effect on one that is
            // still attached, so this branch reuses the existing list rather than adding a second
            // copy.
            transaction.attach(conversationlistFragment);
            transaction.commit();
            return conversationlistFragment;
        }
    }

}
