/*
 * Shows a saved note in an alert dialog and reports the user's choice back to MainActivity through
 * edit_note_from_dlg. The "title" argument goes into the dialog's message slot and the "message"
 * argument into a custom TextView placed below it. Close, Copy and cancelling pass false, and only
 * Allow editing passes true. onStart runs after onCreateDialog has built the dialog: it restyles
 * and aligns the platform message view, then waits for one layout pass to cap the content panel at
 * half the screen height. The fragment should come from newInstance, because onCreateDialog reads
 * every value from its arguments.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class ShowNoteDialogFragment extends DialogFragment {

    /**
     * Holds the alignment for the message view. onCreateDialog overwrites it from the arguments
     * and onStart reads it, so the initial true is only a fallback.
     */
    private boolean bAlignCenter = true;

    /**
     * The values go into the fragment's arguments Bundle rather than fields, so they survive when
     * the framework recreates the fragment, for example on rotation.
     */
    public static ShowNoteDialogFragment newInstance(String title, String message, boolean AlignCenter) {
        ShowNoteDialogFragment f = new ShowNoteDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("aligncenter", AlignCenter);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        bAlignCenter = getArguments().getBoolean("aligncenter");

        TextView view = new TextView(getActivity());
        view.setText(message);

        // These are raw pixels, not dp: 48 on the left and right, 10 on top and 0 at the bottom.
        view.setPadding(48,10,48, 0);
        // The single-argument setTextAppearance exists only from API 23, so older devices use the
        // Context overload.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            view.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
        }
        else{
            view.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Subhead);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With an empty title, the note's "title" text is shown through setMessage, which is why
        // onStart can find it under android.R.id.message.
        builder.setTitle("")
                .setMessage(title)
                .setView(view)
                .setNeutralButton(R.string.close,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        ((MainActivity)getActivity()).edit_note_from_dlg(false);
                    }
                }
                );

        // Copy and Allow editing are added only for a non-empty title. An empty title leaves just
        // the Close button.
        if(title.length()>0) {
            builder.setNegativeButton(R.string.copy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    // The copied text is the "title" argument shown in the message area, not the
                    // custom TextView's "message" text.
                    ClipData.Item item = new ClipData.Item(title);
                    String[] mimeType = { ClipDescription.MIMETYPE_TEXT_PLAIN };
                    ClipDescription cd = new ClipDescription( "text_data", mimeType );
                    ClipData cp = new ClipData( cd, item );
                    ClipboardManager cm = (ClipboardManager)getContext().getSystemService( Context.CLIPBOARD_SERVICE );
                    cm.setPrimaryClip( cp );
                    Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    ((MainActivity)getActivity()).edit_note_from_dlg(false);
                }
            }
            );
            builder.setPositiveButton(R.string.allow_editing, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    ((MainActivity)getActivity()).edit_note_from_dlg(true);

                }
            }
            );
        }

        return builder.create();
    }

    /**
     * Cancelling with back or an outside tap sends the same false report as Close.
     */
    public void onCancel(DialogInterface dialog) {
        ((MainActivity)getActivity()).edit_note_from_dlg(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The platform message view may be absent, for example when no message was set, so the
        // method stops there.
        TextView message = getDialog().findViewById(android.R.id.message);
        if(message == null) return;

        if(this.bAlignCenter){
            message.setGravity( Gravity.CENTER );
        }
        else{
            message.setGravity( Gravity.START);
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            message.setTextAppearance(android.R.style.TextAppearance_Material_WindowTitle);
        }
        else{
            message.setTextAppearance(getActivity(), android.R.style.TextAppearance_Material_WindowTitle);
        }

        // This call comes after setTextAppearance, so the 20 sp size overrides the size from the
        // appearance style.
        message.setTextSize(20);

        // Heights are known only after layout, so the capping waits for a global layout pass.
        message.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // Limit the content panel to half the screen height when the message is taller
                        int contentPanelId = getResources().getIdentifier("contentPanel", "id", "android");
                        // getIdentifier returns 0 when the platform has no "contentPanel" id, and
                        // then no cap is applied.
                        if (contentPanelId > 0) {
                            View contentPanel = getDialog().findViewById(contentPanelId);
                            if (null != contentPanel) {
                                android.view.ViewGroup.LayoutParams p = contentPanel.getLayoutParams();
                                DisplayMetrics metrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                // For example, on a 1920 px tall display the limit is 960 px. A
                                // message 1200 px tall shrinks the panel to 960, while a 700 px
                                // message leaves it alone.
                                int half_display_height = metrics.heightPixels / 2;
                                TextView message = getDialog().findViewById(android.R.id.message);
                                if(null != message){

                                    if(half_display_height < message.getHeight()){
                                        p.height = half_display_height;
                                        contentPanel.setLayoutParams(p);
                                    }
                                }
                            }
                        }
                        // Removing the listener makes the cap run once, so later layout passes do
                        // not adjust the panel again.
                        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }
}
