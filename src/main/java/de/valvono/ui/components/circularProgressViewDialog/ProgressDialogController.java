package de.valvono.ui.components.circularProgressViewDialog;

import de.valvono.appstate.AppState;

/**
 * Holds one lazily created controller whose fragment is replaced on every showProgressDialog call,
 * so cancel and hide act only on the most recent dialog.
 */
public class ProgressDialogController {

    private ProgressDialogFragment progressFragment;
    private static ProgressDialogController instance;

    public static void cancelProgress() {
        if (getInstance().progressFragment != null) {
            getInstance().progressFragment.dismiss();
        }
    }

    public static void showProgressDialog(String title, String text) {
        // A fresh fragment is created each time, so title and text from an earlier call never
        // carry over; an earlier dialog still shown goes first, as nothing could hide it later.
        hideProgressDialog();
        getInstance().createFragment();
        getInstance().progressFragment.setCancelable(false);
        getInstance().progressFragment.setTitleAndText(title, text);
        AppState.getInstance().getHostActivity().showDialogFragment(getInstance().progressFragment);
    }

    private static ProgressDialogController getInstance() {

        if (instance == null) {
            instance = new ProgressDialogController();
        }
        return instance;
    }

    public static void hideProgressDialog() {
        // Does nothing when no dialog has been shown yet.
        if (getInstance().progressFragment != null) {
            getInstance().progressFragment.dismissDialog();
        }
    }

    private void createFragment() {
        progressFragment = new ProgressDialogFragment();
    }
}
