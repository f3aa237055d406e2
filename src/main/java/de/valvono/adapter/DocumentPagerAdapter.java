package de.valvono.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.inbox.InboxFragment;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.DocumentMessagesFragment;
import de.valvono.ui.DocumentStatusFragment;
import de.valvono.ui.TabTitle;
import de.valvono.viewmodel.ViewStateViewModel;

import java.util.ArrayList;

/**
 * Pager adapter providing the tabs of the document detail view.
 */

public class DocumentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private ArrayList<TabTitle> tabs;
    private ViewStateViewModel documentHolder;

    public DocumentPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    private InboxFragment createInboxFragment() {
        InboxFragment fragment = new InboxFragment();
        fragment.setShouldShowMyDocuments(true);
        // The document id becomes the initial position; it is 0 when no holder is set yet.
        int initialPosition = (documentHolder != null) ? documentHolder.viewState.currentDocument().getId() : 0;
        fragment.setInitialPosition(initialPosition);
        return fragment;
    }

    /**
     * The tab order is fixed as info, status, messages, inbox; status is present only with
     * server communication, and messages are never added.
     */
    private void createFragments() {
        this.fragments = new ArrayList<>();
        // Document Info tab
        fragments.add(new DocumentInfoFragment());
        // Status tab
        if(DSConfigurationUtils.isServerCommunicationEnabled()) {
            fragments.add(new DocumentStatusFragment());
        }

        // Optional Messages tab
        if(shouldShowOptionalTab()) {
            fragments.add(new DocumentMessagesFragment());
        }
        // Inbox tab
        fragments.add(createInboxFragment());
        // The titles are rebuilt here so they stay in the same order as the fragments.
        createTabTitles();
    }

    private boolean shouldShowOptionalTab() {
        return false;
    }

    private void createTabTitles() {
        this.tabs = new ArrayList<>();
        for (Fragment fragment : fragments) {
            // Every tab fragment must extend BaseFragment, or this cast throws.
            BaseFragment baseFragment = (BaseFragment) fragment;
            tabs.add(baseFragment.getTabTitle());
        }
    }

    @Override
    public int getCount() {
        // The fragments are built lazily, so a holder set before the first call is used for the
        // inbox tab.
        if(fragments == null) {
            createFragments();
        }
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(tabs == null) {
            createTabTitles();
        }
        // If called before any fragments exist, createTabTitles would throw on the null list.
        return tabs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments == null) {
            createFragments();
        }
        return fragments.get(position);
    }

    public void setDocumentHolder(ViewStateViewModel documentHolder) {
        this.documentHolder = documentHolder;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
