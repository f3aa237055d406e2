/*
 * Collects host, context path and client from the user and saves them through DSManagerIntern,
 * together with a protocol and port fixed in this class. The save result arrives as a local
 * broadcast. An error shows a one-button dialog, and success continues through FlowNavigator's
 * startup navigation. The receiver is registered in onResume and removed in onPause, and each
 * resume empties the three input fields.
 */
package de.evmetor.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.navigation.FlowNavigator;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.InputTextField;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

public class ServerConfigFragment extends BaseFragment {

    /** field to get user input of host data */
    private InputTextField hostField;
    /** field to get user input of context path data */
    private InputTextField contextPathField;
    /** field to get user input of client data */
    private InputTextField clientField;

    /** receiver for the server config save results */
    private ServerConfigReceiver receiver = new ServerConfigReceiver();
    /** protocol is defaulted to https */
    private String protocol = "https";
    /** port is defaulted to 443 */
    private String port = "443";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View fragmentView = inflater.inflate(R.layout.fragment_server_input, container, false);
        hostField = fragmentView.findViewById(R.id.host_edit_text);
        contextPathField = fragmentView.findViewById(R.id.context_path_edit_text);
        clientField = fragmentView.findViewById(R.id.client_edit_text);
        InputTextField protocolInputTextField = fragmentView.findViewById(R.id.protocol_field);
        InputTextField portField = fragmentView.findViewById(R.id.port_field);
        ContentButton saveButton = fragmentView.findViewById(R.id.save_server_config_button);

        // Saving shows no progress indicator; the only feedback is the later broadcast.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerConfig();
            }
        });
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save results that arrive after this point are not delivered to this fragment.
        unregisterServerConfigReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(R.string.title_server_config));
        AppState.getInstance().getHostActivity().updateActionBar();
        // Fields are emptied on every resume, so returning to the screen discards anything typed
        // before.
        clearServerConfigFields();
        // Registered after the fields are reset, so the receiver is active whenever the screen is
        // in front.
        registerServerConfigReceiver();
    }

    private void clearServerConfigFields() {
        hostField.setText("");
        clientField.setText("");
        contextPathField.setText("");
    }

    /**
     * create a {@link IntentFilter} and register server config receiver to Broadcast Utils
     */
    private void registerServerConfigReceiver() {
        // The filter admits only the save error and save success actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceCallback.SERVER_CONFIGURATION_DATA_ERROR.toString());
        intentFilter.addAction(ServiceCallback.SERVER_CONFIGURATION_DATA_SUCCESS.toString());

        BroadcastUtils.registerLocalReceiver(receiver, intentFilter);
    }

    /**
     * unregisters the {@link ServerConfigReceiver}
     */
    private void unregisterServerConfigReceiver() {
        BroadcastUtils.unregisterLocalReceiver(receiver);
    }

    /**
     * Method to save the entered server config data
     * Save to DSManagerIntern
     */
    private void saveServerConfig() {
        // The texts are taken as typed; no trimming or validation happens here before saving.
        String host = hostField.getText().toString();
        String contextPath = contextPathField.getText().toString();
        String client = clientField.getText().toString();
        // protocol and port are only set where they are declared, so this call always passes
        // "https" and "443".
        DSManagerIntern.saveServerConfigData(protocol, host, port, contextPath, client);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is updated here and again on each onResume.
        AppState.getInstance().getHostActivity().updateActionBar();
    }

    private class ServerConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared as a string against each callback's toString, and any other
            // action is ignored.
            if (ServiceCallback.SERVER_CONFIGURATION_DATA_ERROR.toString().equals(intent.getAction())) {
                // The OK handler is empty, so the button only closes the dialog and the user stays
                // on the form to retry.
                DialogUtils.createSingleButtonDialog(ResourceUtils.getString(R.string.server_config_save_error),
                    ResourceUtils.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
            } else if (ServiceCallback.SERVER_CONFIGURATION_DATA_SUCCESS.toString().equals(intent.getAction())) {
                // On success, control passes to the startup flow instead of returning to a
                // previous screen.
                FlowNavigator.getInstance().navigateAtStartup();
            }
        }
    }

}
