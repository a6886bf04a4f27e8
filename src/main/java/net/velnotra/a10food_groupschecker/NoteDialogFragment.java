/*
 * Shows a text message in a dialog with a Close button and, when the text is not empty, a Copy
 * button that puts the text on the clipboard as plain text. The message and the alignment flag are
 * stored in the fragment arguments, so a recreated fragment rebuilds the same dialog.
 * onCreateDialog reads the flag, and onStart applies it once the message view exists. Close, Copy
 * and cancel each end by calling show_note_from_dlg on the host, so the host must be a
 * ListActivity or the cast fails.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

// Show Note Dlg
public class NoteDialogFragment extends DialogFragment {
    /**
     * Defaults to centred text. onCreateDialog overwrites it from the arguments before onStart
     * reads it.
     */
    private boolean bAlignCenter = true;

    /**
     * Stores both values under the "message" and "aligncenter" keys, which onCreateDialog reads
     * back.
     */
    public static NoteDialogFragment newInstance(String message, boolean bAlignCenter) {
        NoteDialogFragment frag = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("aligncenter", bAlignCenter);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the copy listener can put the same text on the clipboard.
        final String message = getArguments().getString("message");
        bAlignCenter = getArguments().getBoolean("aligncenter");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage( message )
                        // Add close button
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((ListActivity)getActivity()).show_note_from_dlg();
                            }
                        });

        // Add copy button
        if (0 < message.length()) {
            // An empty message gets no Copy button, which leaves only Close.
            builder.setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ClipData.Item item = new ClipData.Item(message);
                    String rec_mimeType[] = new String[1];
                    rec_mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                    // The clip holds one item, labelled "text_data", with the plain-text MIME
                    // type.
                    ClipData clipData = new ClipData(new ClipDescription("text_data", rec_mimeType), item);
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    ((ListActivity)getActivity()).show_note_from_dlg();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Display Note dlg
        ((ListActivity)getActivity()).show_note_from_dlg();
    }

    // Align message TextView (center or start)
    @Override
    public void onStart() {
        super.onStart();
        // Looked up in onStart because AlertDialog builds its views only when shown. If the view
        // is not found, the default alignment stays.
        TextView tv = getDialog().findViewById(android.R.id.message);
        if (null != tv) {
            if( bAlignCenter ) {
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(Gravity.START);
            }
        }
    }
}
