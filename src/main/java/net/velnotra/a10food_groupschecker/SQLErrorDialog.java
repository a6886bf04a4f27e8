/*
 * Records a database exception with Crashlytics and tells the user about it. The two-argument
 * constructor builds an error alert that appears only when show() is called. The three-argument
 * constructor instead posts a long Toast through a main-looper Handler, so it can be called from
 * any thread, and it leaves the dialog null so that show() does nothing.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SQLErrorDialog
{
    /**
     * Bound to the main looper, so posted Toasts run on the UI thread whichever thread built this
     * object.
     */
    private final Handler mHandler  = new Handler(Looper.getMainLooper());
    AlertDialog dialog = null;

    SQLErrorDialog(Exception ex, final Context context) {
        //クラッシュレポート
        FirebaseCrashlytics.getInstance().recordException(ex);
        //< Create Dialog >
        dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.stat_notify_error)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.sql_error))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // An empty handler is enough because AlertDialog buttons dismiss the dialog
                    // themselves.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    // Work with all threads
    SQLErrorDialog(Exception ex, final Context context, Boolean bExecuteHandler)
    {
        // Report error
        FirebaseCrashlytics.getInstance().recordException(ex);
        // Toast
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.sql_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Show
    void show()
    {
        if( null == dialog ) return;
        dialog.show();
        // Looked up after dialog.show() because the alert's views exist only once it is shown. The
        // icon is then tinted rgb(200,0,0).
        ImageView view = dialog.findViewById(android.R.id.icon);
        if( null != view ) {
            view.setColorFilter( Color.rgb(200,0,0),PorterDuff.Mode.SRC_IN);
        }
    }
}
