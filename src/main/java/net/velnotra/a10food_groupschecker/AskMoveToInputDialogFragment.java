package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to move to the input screen for the tapped day. Every outcome is reported to
 * ListActivity.ask_move_to_input_from_dlg, so the host activity must be a ListActivity.
 */
public class AskMoveToInputDialogFragment extends DialogFragment {
    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated.
     */
    public static AskMoveToInputDialogFragment newInstance(String title, String message) {
        AskMoveToInputDialogFragment frag = new AskMoveToInputDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((ListActivity) getActivity()).ask_move_to_input_from_dlg(false);
                        }
                    }
            );
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((ListActivity) getActivity()).ask_move_to_input_from_dlg(true);
                    }
                }
        );
        return builder.create();
    }

    /**
     * Back press or a touch outside the dialog lands here and is treated like Close.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((ListActivity) getActivity()).ask_move_to_input_from_dlg(false);
    }
}
