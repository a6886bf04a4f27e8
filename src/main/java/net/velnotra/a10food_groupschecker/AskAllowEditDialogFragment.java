/*
 * Asks the user whether to allow editing and reports the answer to the hosting MainActivity
 * through ask_allow_edit_from_dlg. The positive button passes back the code given to newInstance.
 * Close and cancel both pass 3. The host must be a MainActivity, or the casts throw.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AskAllowEditDialogFragment extends DialogFragment {
    public static AskAllowEditDialogFragment newInstance(String title, String message, int iSw) {
        AskAllowEditDialogFragment frag = new AskAllowEditDialogFragment();

        // Values go in the arguments Bundle so they survive when the fragment is recreated;
        // onCreateDialog reads them back.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("iSw", iSw);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is only set when the fragment is made through newInstance.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MainActivity) getActivity()).ask_allow_edit_from_dlg(3);  //キャンセルと同じ処理をすればいい
                        }
                    }
            );
        builder.setPositiveButton(R.string.allow_editing,
                new DialogInterface.OnClickListener() {
                    // The caller's iSw code lets one dialog serve several edit requests, and the
                    // activity tells them apart by this value.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((MainActivity) getActivity()).ask_allow_edit_from_dlg(getArguments().getInt("iSw"));
                    }
                }
        );
        return builder.create();
    }

    /**
     * Back press or tapping outside gives the same 3 as Close, so each way out reports an answer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((MainActivity) getActivity()).ask_allow_edit_from_dlg(3);
    }
}
