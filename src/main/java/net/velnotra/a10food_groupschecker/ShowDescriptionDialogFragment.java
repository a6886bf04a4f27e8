/*
 * Shows an item's description in a dialog. The title is the item's display name, and the icon
 * comes from the shared Global.bmpDesc bitmap. The text is rendered as HTML when it contains an
 * anchor tag with href, and onStart makes links in the message respond to taps.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

// Show item description
public class ShowDescriptionDialogFragment extends DialogFragment {

    public static ShowDescriptionDialogFragment newInstance(String idef_dispname,String idef_describe,String idef_internalname_param) {
        ShowDescriptionDialogFragment frag = new ShowDescriptionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", idef_dispname);
        args.putString("message", idef_describe);
        args.putString("internalname", idef_internalname_param);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String idef_describe = getArguments().getString("message");
        String idef_internalname = getArguments().getString("internalname");
        // Select ID
        int row;
        // Stops at the first index whose name equals the internal name, or at the array length
        // when none matches.
        for( row = 0; row < Global.sInternalName.length;row++) {
            // Matched Item
            if( idef_internalname.equals(Global.sInternalName[row])) {
                break;
            }
        }

        //< Icon from the shared description bitmap >
        BitmapDrawable bmpg = new BitmapDrawable(getResources(),Global.bmpDesc);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon( bmpg )
                .setTitle(title)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Render as HTML when the text contains a link
        if(idef_describe.matches("(.|\n)*<a( |\n|\t|\n|\f)+href *=(.|\n)*")){
            // The pattern matches text containing "<a", at least one whitespace character, then
            // "href" and "=" after optional spaces. For example, 'See <a href="x">here</a>' is
            // parsed as HTML, while 'a href=x' stays plain text.
            builder.setMessage(Html.fromHtml(idef_describe));
        } else {
            builder.setMessage(idef_describe);
        }

        return builder.create();
    }

    // Make links in the message clickable
    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the message view exists only once the dialog is shown. Without
        // LinkMovementMethod, the links made by Html.fromHtml would not respond to taps.
        TextView tv = (TextView) getDialog().findViewById(android.R.id.message);
        if (null != tv) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());//For Links
        }
    }
}
