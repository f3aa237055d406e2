/*
 * Shows the messages tab of the document pager: an inflated layout with an upper-cased tab title.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valvono.base.BaseFragment;
import de.valvono.sdk.R;
import de.valvono.utils.ResourceUtils;

public class DocumentMessagesFragment extends BaseFragment {

    @Override
    public TabTitle getTabTitle() {
        // UpperCaseTabTitle upper-cases the string once, using the default locale.
        return new UpperCaseTabTitle(ResourceUtils.getString(R.string.document_tabbar_item_messages));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ds_fragment_document_messages, container, false);
    }
}
