/*
 * Imports a CSV file from a content Uri into TenFoodTable in the background, with a progress
 * dialog the user can cancel. A first reading of the file only counts records to set the progress
 * maximum. A second reading takes the header row and checks the food names in it, then writes each
 * later row with "replace into", all in a single transaction. Three flags go to
 * MainActivity.end_import_data in onPostExecute. A cancelled run never reaches
 * setTransactionSuccessful, so none of its rows are kept.
 */
package net.velnotra.a10food_groupschecker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

public class ImportAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
    Context context;
    ProgressDialog dialog;
    final String TAG = "10fgcImportAsyncTask";

    /**
     * The keys give the ten food names the header must contain and the order they are read in; the
     * values stay 0 and only seed foodColumnsCp.
     */
    private Map<String, Integer> foodColumns = new LinkedHashMap<String, Integer>() {
        {
            put("meat", 0);
            put("egg", 0);
            put("milk", 0);
            put("oil", 0);
            put("fish", 0);
            put("soybean", 0);
            put("gyvegetable", 0);
            put("potato", 0);
            put("fruit", 0);
            put("seaweed", 0);
        }
    };

    /**
     * b_not_all_col marks a header that failed the food-name count, b_bad_date marks skipped rows,
     * and b_completed marks that the row loop ran to its end.
     */
    private boolean b_not_all_col = false;
    private boolean b_bad_date = false;
    private boolean b_completed = false;

    public ImportAsyncTask(Context context) {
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
// Loads the time-zone data that org.threeten.bp needs before LocalDate is used below.
AndroidThreeTen.init(context);               try {
                   CSVReader reader1 = new CSVReader(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(uri[0]))));               Map<String, Integer> foodColumnsCp = new LinkedHashMap<>();
        for (String key : foodColumns.keySet()){
            foodColumnsCp.put(key, 0);
        }
        // first pass only counts the records for the progress maximum
        while(reader1.readNext() != null){                }
        // The count includes the header row, so a file with 1 header and 99 rows sets the maximum
        // to 100.
        dialog.setMax((int) reader1.getRecordsRead());
        // A second reader is opened because the first one has already read the whole stream.
        reader1.close();                   CSVReader csvReader = new CSVReader(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(uri[0]))));
        String[] nextLine;
        if((nextLine = csvReader.readNext()) != null){
            int foodHeaderCount = 0;
            // The slots past the real header stay null; no header name or food key matches null,
            // so fields in those positions are ignored.
            String[] headerRow = new String[nextLine.length*2];
            for (int col_index = 0; col_index < nextLine.length; col_index++){
                headerRow[col_index] = nextLine[col_index];
                                 // foodHeaderCount counts header fields that are food names, so a duplicated
                                 // name is counted twice.
                                 if (foodColumns.containsKey(headerRow[col_index])) foodHeaderCount++;               }           TenDBOpenHelper hlpr = new TenDBOpenHelper(context);
            try {
                SQLiteDatabase db = hlpr.getWritableDatabase();
                db.beginTransaction();
                try {
                // Unless exactly ten header fields name foods, no row is read, b_not_all_col is
                // set, and the empty transaction still commits.
                if (foodHeaderCount == foodColumns.size()){
                    while((nextLine = csvReader.readNext()) != null) {
                            // getRecordsRead includes the header, so the check runs at records 10,
                            // 20 and so on, not at the data row index.
                            if (0 == csvReader.getRecordsRead() % 10) {
                                if (isCancelled()) {
                                    break;
                                }
                                publishProgress(new Integer[]{(int) csvReader.getRecordsRead()});
                            }

                        // Reset for each row, so a food left blank in this row is stored as 0 and
                        // not as the previous row's value.
                        for (String key : foodColumns.keySet()) {
                            foodColumnsCp.put(key, 0);
                        }
                        // Rows without a userid column are stored for the current user, and rows
                        // without a note column get an empty note.
                        String userId = String.valueOf(Global.iUserId);
                        String nt = "";
                        // Column 0 is the date and the other columns are matched by header name;
                        // fields past the header and columns with other names are ignored.
                        // "0" or "" leaves 0; any other value must parse as an int, or the row is
                        // skipped like one with a bad date.
                        try {
                        for (int col = 1; col < nextLine.length && col < headerRow.length; col++) {
                            if ("note".equals(headerRow[col])) {
                                nt = nextLine[col];
                            } else if ("userid".equals(headerRow[col])) {                                       userId = nextLine[col];
                            } else if (foodColumns.containsKey(headerRow[col])) {
                                if (!nextLine[col].equals("0") && !nextLine[col].equals("")) {
                                    foodColumnsCp.put(headerRow[col], Integer.valueOf(nextLine[col]));
                                }
                            }
                        }

                        // Slashes become dashes, then a one-digit last part and a one-digit middle
                        // part each get a leading zero, so year/1/5 becomes year-01-05.
                        // LocalDate.parse accepts only the ISO year-month-day form.
                        String date = nextLine[0].replace("/", "-");
                        if (date.length() - 2 == date.lastIndexOf("-")) {                                   date = date.substring(0, date.lastIndexOf("-") + 1) + "0" + date.substring(date.length() - 1);
                        }
                        if (date.lastIndexOf("-") - date.indexOf("-") == 2) {
                            date = date.substring(0, date.indexOf("-") + 1) + "0" + date.substring(date.indexOf("-") + 1);
                        }

                            LocalDate ld = LocalDate.parse(date);
                            // In SQLite, "replace into" deletes any existing row that conflicts on
                            // a unique constraint before inserting. The date is stored back in ISO
                            // form.
                            db.execSQL("replace into TenFoodTable (date, meat, egg, milk, oil, fish, soybean, gyvegetable, potato, fruit, seaweed, note, userid) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new String[]{
                                        ld.format(DateTimeFormatter.ISO_LOCAL_DATE),
                                        String.valueOf(foodColumnsCp.get("meat")),
                                        String.valueOf(foodColumnsCp.get("egg")),
                                        String.valueOf(foodColumnsCp.get("milk")),
                                        String.valueOf(foodColumnsCp.get("oil")),
                                        String.valueOf(foodColumnsCp.get("fish")),
                                        String.valueOf(foodColumnsCp.get("soybean")),
                                        String.valueOf(foodColumnsCp.get("gyvegetable")),
                                        String.valueOf(foodColumnsCp.get("potato")),
                                        String.valueOf(foodColumnsCp.get("fruit")),
                                        String.valueOf(foodColumnsCp.get("seaweed")),
                                        nt,
                                        userId});
                        } catch (DateTimeParseException | NumberFormatException e){
                            // Only this row is skipped; the loop goes on with the next record.
                            b_bad_date = true;
                            e.printStackTrace();
                        } catch (SQLiteException e) {
                            // One dialog appears for each row that fails, and the loop continues.
                            new SQLErrorDialog(e, context, true);
                        }
                    }                           b_completed = true;
                } else {                       b_not_all_col = true;
                }
                    // On cancel the transaction ends without success, so every row written in this
                    // run is rolled back.
                    if (!isCancelled()) db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }

            } catch (SQLiteException e) {
                // Reached when the database cannot be opened for writing; the whole import is
                // skipped.
                new SQLErrorDialog(e, context, true);
            }

        }           csvReader.close();

        } catch (FileNotFoundException e) {
            // When the file cannot be opened, nothing is written and all three flags stay false.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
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
        ((MainActivity) context).end_import_data(b_not_all_col, b_bad_date, b_completed);
        dialog.dismiss();
    }

      @Override
    public void onCancel(DialogInterface dlg) {
        // After cancel(true), onCancelled runs instead of onPostExecute, so end_import_data is not
        // called.
        Toast.makeText(context, context.getString(R.string.io_canceled), Toast.LENGTH_SHORT).show();
        cancel(true);
    }


}
