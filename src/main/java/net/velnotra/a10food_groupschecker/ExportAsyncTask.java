/*
 * Exports TenFoodTable rows as CSV text to a content Uri in the background, with a horizontal
 * progress dialog the user can cancel. The arguments are the target Uri string and a flag: "0"
 * exports only the rows of Global.iUserId, anything else exports every row. onPreExecute builds
 * the dialog and doInBackground writes the file, reporting progress every ten rows. onPostExecute
 * then passes b_completed to MainActivity.end_export_data, so the context must be a MainActivity.
 * Cancelling calls cancel(true), and onCancelled then only dismisses the dialog.
 */
package net.velnotra.a10food_groupschecker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ExportAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
    Context context;
    ProgressDialog dialog;
    final String TAG = "10fgcExportAsyncTask";

    /**
     * Becomes true only if the query and every write finish with no SQLiteException or
     * IOException, and the stream then closes without error.
     */
    private boolean b_completed = false;

    public ExportAsyncTask(Context context) {
        this.context = context;
    }

        @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle(context.getString(R.string.io_please_wait));
        dialog.setMessage(context.getString(R.string.io_processing));
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                dialog.setCancelable(true);

                dialog.setOnCancelListener(this);
        dialog.setProgress(0);

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel(dialog);
            }
        });
        dialog.show();
    }

        @Override
    protected Long doInBackground(String... uri) {
        boolean ismultiple = !uri[1].equals("0");
        {
            OutputStream oStream = null;
            try {
                oStream = context.getContentResolver().openOutputStream(Uri.parse(uri[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (oStream != null) {
                TenDBOpenHelper hlpr = new TenDBOpenHelper(context);
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = hlpr.getReadableDatabase();
                    if(ismultiple)  cursor = db.rawQuery("select * from TenFoodTable order by date", null);
                    else  cursor = db.rawQuery("select * from TenFoodTable where userid = ? order by date", new String[]{String.valueOf(Global.iUserId)});                               dialog.setMax(cursor.getCount());
                    if (cursor.moveToFirst()) {
                        int colcount = cursor.getColumnCount();

                        // Column 0 is never written. The header runs from column 1, and the
                        // single-user export leaves out the last column: with 14 columns it lists
                        // columns 1 to 12, and the all-user export lists 1 to 13.
                        String columns = cursor.getColumnName(1);
                        int until = ismultiple ? colcount : colcount - 1 ;
                        for (int c = 2; c < until; c++) {
                            columns += "," + cursor.getColumnName(c);
                        }
                        columns += "\r\n";
                        // getBytes uses the platform default charset.
                        oStream.write(columns.getBytes());

                        for (int r = 0; r < cursor.getCount(); r++) {
                            // Cancellation is checked and progress reported only at rows 0, 10, 20
                            // and so on.
                            if (r % 10 == 0) {
                                if (isCancelled()) {
                                    break;
                                }
                                publishProgress(new Integer[]{r});
                            }
                            // Columns 1 to colcount-3 are written raw; column colcount-2 is quoted
                            // with inner quotes doubled, so a"b becomes "a""b". sigma_foods adds
                            // the absolute values of columns 2 to colcount-3 and the length of
                            // that text. A row whose counts are all zero and whose text is empty
                            // is left out.
                            String values = "" + cursor.getString(1);
                            int sigma_foods = 0;
                            for (int c = 2; c < colcount - 2; c++) {
                                values += "," + cursor.getString(c);
                                sigma_foods += Math.abs(cursor.getInt(c));
                            }
                            values += ",\"" +                      cursor.getString(colcount - 2).replace("\"", "\"\"") + "\"";
                            sigma_foods += cursor.getString(colcount - 2).length();
                            if(ismultiple) values += "," + cursor.getString(colcount - 1);
                            if (sigma_foods > 0) oStream.write((values + "\r\n").getBytes());
                            cursor.moveToNext();
                        }
                    }

                    // Set once every row is written; a failed close below clears it again.
                    b_completed = true;
                } catch (SQLiteException e) {
                    new SQLErrorDialog(e, context, true);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) { cursor.close(); }
                }
                // Runs after the finally block, so the stream is also closed when the query
                // failed.
                try {
                    if (oStream != null) oStream.close();
                } catch (IOException e) {
                    b_completed = false;
                    e.printStackTrace();
                }
            }
        }
        return Long.valueOf(123);
    }

    private String btos(Boolean bool) {
        String result = "0";
        if (bool) {
            result = "1";
        }
        return result;
    }

        @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Long result) {
        ((MainActivity) context).end_export_data(b_completed);
        dialog.dismiss();
    }

        @Override
    public void onCancel(DialogInterface dlg) {
        Toast.makeText(context, context.getString(R.string.io_canceled), Toast.LENGTH_SHORT).show();
        cancel(true);
    }


}
