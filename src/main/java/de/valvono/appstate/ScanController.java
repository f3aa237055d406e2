/*
 * Turns user events into navigation and alerts. Most methods dispatch an ActionState through
 * ActionHandlerStack, some after setting DefaultActionHandler's preserve-selection flag, while
 * others show fixed dialogs with text from ResourceUtils. Steps that need the camera first check
 * the permission and otherwise go through PermissionHelper, whose callback resumes at
 * startImageScan once the user grants it. The host activity and context are read from AppState at
 * call time, so AppState must hold them before these methods run. openActivity clears AppState's
 * cached fragments before starting a new activity from the application context.
 */
package de.valvono.appstate;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.resources.StringResources;

import org.slf4j.Logger;

import de.valvono.AppContextUtils;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.action.DefaultActionHandler;
import de.valvono.action.FileImportActionHandler;
import de.valvono.ui2.ActionCallback;
import de.valvono.base.HostActivity;
import de.valvono.domain.DSDocument;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionHelper;
import de.valvono.services.DSScanService;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.ui.imagegallery.ui.PdfViewerActivity;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;

public class ScanController {

    /**
     * Single shared controller, created on the first getInstance call.
     */
    private static ScanController instance;
    public boolean busy = false;
    public boolean defectAlertPending = false;
    /**
     * Request code under which PermissionHelper stores the camera callback; every camera request
     * uses it, so a newer request replaces a pending older one.
     */
    private int requestCode = 1;

    /**
     * Protected, not private, so subclasses and same-package code can still construct one;
     * getInstance ignores such objects and keeps its own.
     */
    protected ScanController() {
        // prevent instantiation
    }

    public static ScanController getInstance() {
        if (instance == null) {
            instance = new ScanController();
        }
        return instance;
    }

    protected static Logger log = DSLogUtils.getLogger(ScanController.class);


    /**
     * Asks for the camera permission through PermissionHelper, which shows the rationale first and
     * then the system prompt. Whichever method triggered the request, a grant continues at
     * startImageScan and a denial shows an explanatory dialog.
     */
    private void requestCameraPermission() {
        // Listener for the denial dialog's only button; its empty body just lets the dialog close.
        DialogInterface.OnClickListener onOkButtonClicked = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };


        PermissionHelper.getInstance().request(new PermissionCallback() {

            @Override
            public int getRequestCode() {
                return requestCode;
            }

            @Override
            public void onPermissionsGranted(String[] permissions, int[] grantResults) {
                // Re-enters the scan entry point, which checks the permission again and now
                // dispatches the scan precondition state.
                ScanController.getInstance().startImageScan();

            }

            @Override
            public void onPermissionsDenied(String[] permissions, int[] grantResults) {
                // No further request follows a denial; the user must start the action again to be
                // asked.
                DialogUtils.createSingleButtonDialog(ResourceUtils.getString(StringResources.camera_permission_denied_message),
                        ResourceUtils.getString(StringResources.action_ok), onOkButtonClicked);
            }

            @Override
            public void onPermissionsAlreadyGranted() {
            }

            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.CAMERA};
            }

            // Read when PermissionHelper asks for it, so it is the host activity current at
            // request time; it serves both for the grant check and for the system prompt.
            @Override
            public Activity getActivity() {
                return AppState.getInstance().getHostActivity();
            }

            @Override
            public String getRationale() {
                return ResourceUtils.getString(StringResources.camera_permission_request_message);
            }
        });
    }

    /**
     * Second step of defect handling, reached only from showDefectAlert's reset button. Declining
     * moves the whole task to the background; confirming calls clearApplicationUserData, which
     * erases the app's stored data.
     */
    private void showDefectResetDialog() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.app_is_defect_handling_alert_2_title),
                ResourceUtils.getString(StringResources.app_is_defect_handling_alert_2_text), null, null, ResourceUtils.getString(StringResources.app_is_defect_handling_alert_2_no_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Passing true moves the task back even when the host activity is not its
                        // root.
                        AppState.getInstance().getHostActivity().moveTaskToBack(true);
                    }
                },
                ResourceUtils.getString(StringResources.app_is_defect_handling_alert_2_yes_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivityManager) AppState.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE))
                                .clearApplicationUserData();
                    }
                });
    }

    public void showAppUpgrade() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_SHOW_APP_UPGRADE);
    }

    public void showWebsiteLoadError() {
        // Only the last label/listener pair gets values here, so the alert offers a single
        // acknowledgement whose listener does nothing.
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.web_site_could_note_be_loaded_title),
                ResourceUtils.getString(StringResources.web_site_could_note_be_loaded_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    public void showMainActivity() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_START_MAIN_ACTIVITY);
    }

    /**
     * Resets preserve-selection to false before listing, unlike showDocumentsListedFlagged, which
     * takes the flag from its caller.
     */
    public void showDocumentsListed() {
        DefaultActionHandler.setPreserveSelection(false);
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    /**
     * Opens the PDF viewer from the host activity and passes the page number as an int extra; the
     * host activity must be set in AppState.
     */
    public void showPdfPage(int pageNumber) {
        HostActivity hostActivity = AppState.getInstance().getHostActivity();
        Intent intent = new Intent(hostActivity, PdfViewerActivity.class);
        intent.putExtra("INTENT_EXTRA_PDF_DOCUMENT_PAGE", pageNumber);
        hostActivity.startActivity(intent);
    }

    /**
     * Chooses the screen by page count: a document with 3 pages dispatches IMAGE_SCANS_LISTED,
     * while one with 0 falls back to the documents list with the selection reset.
     */
    public void showDocument(DSDocument document) {
        if (document.getPagesCount() > 0) {
            ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_SCANS_LISTED);
        } else {
            DefaultActionHandler.setPreserveSelection(false);
            ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
        }
    }

    /**
     * Flags of 0 mean the intent keeps its default flags apart from the new-task flag added below.
     */
    public void openActivity(Class activityClass) {
        openActivity(activityClass, 0);
    }

    public void openActivity(Class activityClass, int flags) {
        // Drops cached fragments first, so the started activity builds fresh ones instead of
        // reusing those tied to the previous one.
        AppState.getInstance().clearStates();

        Intent intent = new Intent(AppContextUtils.getAppContext(), activityClass);
        // setFlags replaces any flags the intent had; the new-task flag is ORed in afterwards, so
        // a caller passing CLEAR_TASK ends with CLEAR_TASK plus NEW_TASK.
        if (flags != 0) {
            intent.setFlags(flags);
        }


        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, or the platform
        // rejects the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextUtils.getAppContext().startActivity(intent);
    }

    public void showDocumentsListedFlagged(boolean preserveSelection) {
        DefaultActionHandler.setPreserveSelection(preserveSelection);
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    /**
     * With the camera granted the page is added right away; otherwise the permission request
     * starts, and a later grant continues at startImageScan rather than here.
     */
    public void onAddPageRequested() {
        if(PermissionHelper.getInstance().isPermissionGranted(AppState.getInstance().getHostActivity(), Manifest.permission.CAMERA)) {
            ActionHandlerStack.dispatch(ActionState.ACTION_STATE_PAGE_ADDED);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Same check as onAddPageRequested, but dispatches CONTRACT_SELECTED when the camera is
     * granted.
     */
    public void onContractSelectedRequested() {
        if(PermissionHelper.getInstance().isPermissionGranted(AppState.getInstance().getHostActivity(), Manifest.permission.CAMERA)) {
            ActionHandlerStack.dispatch(ActionState.ACTION_STATE_CONTRACT_SELECTED);
        } else {
            requestCameraPermission();
        }
    }

    public void showImagePreparedForCrop() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING);
    }

    public void showDocumentSelected() {
        DefaultActionHandler.setPreserveSelection(false);
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENT_SELECTED);
    }

    public void showUploadBlockedAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_blocked_alert_title),
                ResourceUtils.getString(StringResources.document_upload_blocked_alert_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    public void showUploadCellularError() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_error_cellular_title),
                ResourceUtils.getString(StringResources.document_upload_error_cellular_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    /**
     * Reuses the upload-blocked title and pairs it with the conflict message.
     */
    public void showUploadConflictAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_blocked_alert_title),
                ResourceUtils.getString(StringResources.document_upload_error_conflict_message), null, null, null, null,
                "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    /**
     * Shares its title with showUploadOfflineError; only the message differs, naming the device as
     * offline.
     */
    public void showUploadOfflineAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_error_offline_title),
                ResourceUtils.getString(StringResources.document_upload_error_device_offline_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    public void showUploadOfflineError() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_error_offline_title),
                ResourceUtils.getString(StringResources.document_upload_error_offline_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    public void showUploadTooLargeAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_upload_too_large_alert_title),
                ResourceUtils.getString(StringResources.document_upload_too_large_alert_message), null, null, null, null,
                ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }

    public void showImageScanned() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_SCANNED);
    }

    public void showImageSaved() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_SAVED);
    }

    /**
     * Resets the scan service's capture state, then re-enters startImageScan, which checks the
     * camera permission again.
     */
    public void resetScan() {
        DSScanService.resetCaptureStates();
        getInstance().startImageScan();
    }

    /**
     * The work is handed to TaskRunner.runOnMainThread; inside it the spinner is hidden before
     * IMAGE_CROPPED is dispatched.
     */
    public void onImageCropped() {
        // go back to edit fragment with cropped image
        TaskRunner.runOnMainThread(new ActionCallback() {
            @Override
            public void run() {

                log.debug("go back to image edit fragment, hiding spinner");
                ProgressDialogController.hideProgressDialog();
                
                ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_CROPPED);
            }
        });
    }

    /**
     * Dispatches completion without touching preserve-selection, whereas
     * showDocumentCreatedAndClear resets it to false first.
     */
    public void showDocumentCreationCompleted() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED);
    }

    public void showDocumentCreatedAndClear() {
        DefaultActionHandler.setPreserveSelection(false);
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED);
    }

    public void showAccountResult() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_SHOW_ACCOUNT_RESULT);
    }

    /**
     * First step of defect handling: cancel just closes the alert, while reset opens
     * showDefectResetDialog for a second confirmation before any data is cleared.
     */
    public void showDefectAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.app_is_defect_handling_alert_1_title),
                ResourceUtils.getString(StringResources.app_is_defect_handling_alert_1_text), null, null, ResourceUtils.getString(StringResources.app_is_defect_handling_alert_1_cancel_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                },
                ResourceUtils.getString(StringResources.app_is_defect_handling_alert_1_reset_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScanController.this.showDefectResetDialog();
                    }

                });

    }

    public void showContractsListed() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_CONTRACTS_LISTED);
    }

    /**
     * Has three outcomes. A logged-in user in START_ACTIVITY mode is sent to the main activity
     * with no dialog. Any other logged-in user has recording stopped and is asked to start the
     * import. A logged-out user gets a login hint whose only button does nothing. The variables
     * are filled per branch and handed to one showDialog call at the end.
     */
    public void showFileImportDialog() {
        String title;
        String message;
        String okTitle;
        DialogInterface.OnClickListener okButtonClickListener;
        // Starts as null because the logged-out branch never sets it, leaving the hint without a
        // cancel label.
        String cancelTitle = null;
        DialogInterface.OnClickListener cancelButtonClickListener;

        if(DSUserService.isUserLoggedIn()) {
            if(AppState.getInstance().getLaunchMode() == AppState.LaunchMode.START_ACTIVITY) {
                showMainActivity();
                return;
            }
            AppState.getInstance().setRecording(false);
            title = ResourceUtils.getString(StringResources.file_import_start_dialog_title);
            message = ResourceUtils.getString(StringResources.file_import_start_dialog_message);
            okTitle = ResourceUtils.getString(StringResources.action_ok);

            okButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The file-import handler is pushed before IMAGE_SCANNED is dispatched, so the
                    // dispatch happens with that handler already on the stack and the import
                    // continues along the scanned-image path.
                    ActionHandlerStack.push(new FileImportActionHandler(), false);
                    ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_SCANNED);
                }
            };

            cancelTitle = ResourceUtils.getString(StringResources.action_cancel);

            cancelButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    DSManagerIntern.clearFileImportCache();

                }
            };
        } else {
            title = ResourceUtils.getString(StringResources.file_import_login_dialog_title);
            message = ResourceUtils.getString(StringResources.file_import_login_dialog_message);
            okTitle = ResourceUtils.getString(StringResources.action_ok);

            okButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            cancelButtonClickListener = null;
        }


        // Argument order is title, message, then label/listener pairs; this dialog fills the first
        // two pairs and leaves the last one empty, the reverse of the single-button alerts above.
        DialogUtils.showDialog(title, message, okTitle, okButtonClickListener, cancelTitle, cancelButtonClickListener, null, null);
    }

    public void showInboxDetail() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_SHOW_INBOX_DETAIL_VIEW);
    }

    /**
     * Does nothing unless both a host activity and a saved shown fragment exist.
     */
    public void reopenDocument() {
        if (AppState.getInstance().getHostActivity() != null && AppState.getInstance().getShownFragment() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppState.getInstance().getShownFragment(), false);

        }
    }

    /**
     * Entry point for scanning and also where a camera grant resumes; with the permission present
     * it dispatches the scan-precondition state.
     */
    public void startImageScan() {
        if(PermissionHelper.getInstance().isPermissionGranted(AppState.getInstance().getHostActivity(), Manifest.permission.CAMERA)) {
            ActionHandlerStack.dispatch(ActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
        } else {
            requestCameraPermission();
        }
    }

    public void showLockScreen() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_SHOW_LOCK_SCREEN);
    }

    public void showCategoryMissingAlert() {
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.file_import_alert_category_missing_title),
                ResourceUtils.getString(StringResources.file_import_alert_category_missing_message), null, null, null, null,
                ResourceUtils.getString(StringResources.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
    }
}
