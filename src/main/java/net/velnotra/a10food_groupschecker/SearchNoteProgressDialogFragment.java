/*
 * Shows a horizontal progress dialog for a note search. Its title, message, cancelability,
 * optional cancel-button label and cancel listener all come from the arguments bundle. The
 * ProgressDialog is kept in a static field: onCreateDialog reuses it if one is present and only
 * resets its range, and onDestroy clears it so the next instance builds a fresh one. Max and
 * progress are saved in onSaveInstanceState and restored on recreation, and updateProgress moves
 * the bar. newInstance sets no arguments, so callers must set them before the dialog is shown.
 */
package net.velnotra.a10food_groupschecker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.Serializable;

// Search Data Progress Dlg
public class SearchNoteProgressDialogFragment extends DialogFragment
{
    /**
     * Shared by every instance. getDialog returns it in place of the fragment's own dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * Keys of the arguments bundle. CANCEL_LISTNER holds a Serializable CancelListener.
     */
    public static final String CANCELABLE       = "cancelable";
    public static final String TITLE            = "title";
    public static final String MESSAGE          = "message";
    public static final String CANCEL_BUTTON    = "cancel_button";
    public static final String CANCEL_LISTNER   = "cancel_listener";

    /**
     * Read from the arguments on every onCreateDialog().
     */
    CancelListener listener;
    /**
     * Serializable so the listener can be stored in the arguments bundle with putSerializable.
     */
    public interface CancelListener extends Serializable { public void canceled(DialogInterface dialog);}

    /**
     * Keeps the task's cancel out of what is saved with the arguments, so the activity can save its
     * state while the dialog is shown. A listener restored after the process restarted does nothing.
     */
    public static class TaskCancelListener implements CancelListener {
        private final transient Runnable cancelTask;
        public TaskCancelListener(Runnable cancelTask) { this.cancelTask = cancelTask; }
        @Override
        public void canceled(DialogInterface dialog) { if (cancelTask != null) cancelTask.run(); }
    }

    public static SearchNoteProgressDialogFragment newInstance() {
        return new SearchNoteProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelability defaults to false when the key is missing.
        setCancelable(getArguments().getBoolean(CANCELABLE, false));
        listener = (CancelListener) getArguments().getSerializable(CANCEL_LISTNER);

        // Create
        if ( null != progressDialog ) {
            // With saved state, the range and position come from the values written by
            // onSaveInstanceState. Otherwise the bar starts at 0 of 1000.
            if( null != savedInstanceState ) {
                progressDialog.setMax(savedInstanceState.getInt("Max", 0));
                progressDialog.setProgress(savedInstanceState.getInt("Progress", 1000));
            } else {
                progressDialog.setMax(1000);
                progressDialog.setProgress(0);
            }
            return progressDialog;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getArguments().getString(TITLE));
        progressDialog.setMessage(getArguments().getString(MESSAGE));
        if( null != savedInstanceState ) {
            progressDialog.setMax(savedInstanceState.getInt("Max", 0));
            progressDialog.setProgress(savedInstanceState.getInt("Progress", 1000));
        } else {
            progressDialog.setMax(1000);
            progressDialog.setProgress(0);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The negative button appears only when a label was supplied under CANCEL_BUTTON.
        if(getArguments().getString(CANCEL_BUTTON,null) != null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getArguments().getString(CANCEL_BUTTON),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.canceled(dialog);
                            return;
                        }
                    });
        }
        return progressDialog;
    }

    // Save Instance State
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if( null != outState && null != progressDialog) {
            outState.putInt("Max", progressDialog.getMax());
            outState.putInt("Progress", progressDialog.getProgress());
        }
        super.onSaveInstanceState(outState);
    }

    // Update
    public void updateProgress(int value) {
        if (null != progressDialog) {
            progressDialog.setProgress(value);
        }
    }
    // Get Dialog
    @Override
    public Dialog getDialog() {
        return progressDialog;
    }
    // Cancel
    @Override
    public void onCancel(DialogInterface dialog)  {
        // A back press or outside touch reaches the listener only when CANCELABLE was set to true.
        if( getArguments().getBoolean(CANCELABLE, false)) {
            listener.canceled(dialog);
            return;
        }
    }
    // Destroy Dialog
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field makes the next onCreateDialog build a new ProgressDialog
        // instead of reusing this one.
        progressDialog = null;
    }
}
