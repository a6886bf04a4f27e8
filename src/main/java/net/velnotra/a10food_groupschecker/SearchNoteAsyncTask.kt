/*
 * Searches the notes in TenFoodTable off the main thread and shows a cancelable progress dialog
 * while the rows are read. onPreExecute shows the dialog. doInBackground turns the keywords into
 * LIKE conditions limited to Global.iUserId, collects matching rows into list, and publishes
 * progress every 100 rows. onPostExecute passes bResult, list and bEditClear to
 * SearchNotesActivity.end_search and dismisses the dialog. A cancel sets cancelFlag, which the row
 * loop checks, and onCancelled still delivers any partial rows.
 */
package net.velnotra.a10food_groupschecker

import android.app.Activity
import android.app.ProgressDialog
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.widget.Toast

import com.jakewharton.threetenabp.AndroidThreeTen

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class SearchNoteAsyncTask(private val activity: Activity) : AsyncTask<String, Int, Long>() {

    private var d_fragment: SearchNoteProgressDialogFragment? = null
    private val list = ArrayList<Map<String, String>>()
    private var bResult = false
    private var cancelFlag = false
    private var bEditClear = false

    override fun onPreExecute() {
        // プログレスダイアログの準備
        //メッセージの作成
        val b = Bundle()
        b.putString(SearchNoteProgressDialogFragment.TITLE, activity.getString(R.string.io_please_wait))
        b.putString(SearchNoteProgressDialogFragment.MESSAGE, activity.getString(R.string.io_processing))

        //キャンセル条件の作成
        b.putBoolean(SearchNoteProgressDialogFragment.CANCELABLE, true)
        b.putString(SearchNoteProgressDialogFragment.CANCEL_BUTTON, activity.getString(android.R.string.cancel))
        // The listener travels in the argument bundle, so the dialog's cancel button calls
        // onCancel on this task.
        b.putSerializable(SearchNoteProgressDialogFragment.CANCEL_LISTNER, SearchNoteProgressDialogFragment.TaskCancelListener {
            onCancel()
        })

        //ProgressDialog の生成
        d_fragment = SearchNoteProgressDialogFragment.newInstance()
        d_fragment?.setArguments(b)
        d_fragment?.show(activity.fragmentManager, "progress")
    }

    override fun doInBackground(vararg params: String?): Long {
        AndroidThreeTen.init(activity.application)

        bResult = true
        //検索キーワードを取り出す
        var sKeywords = params[0]?.replace("　", " ")
        sKeywords = sKeywords?.trim()

        val helper = TenDBOpenHelper(activity)
        val db = helper.readableDatabase
        var cur: Cursor? = null
        // For example, "rice  egg" splits into two keys, giving "where note like ? and note like ?
        // AND userid = ?", so a note must contain every keyword.
        if(sKeywords!=null&&sKeywords!="") {
            //検索キーの個数分の ? を用意する
            var sWhere = "where "
            for(i in 0..(sKeywords.split(Regex("[ ]+")).size-1)){
                sWhere += "note like ?"
                if(i!=(sKeywords.split(Regex("[ ]+")).size-1)){
                    sWhere += " and "
                }
            }
            sWhere += " AND userid = ?"

            //検索キーをリストに入れる
            val keys = ArrayList<String>()
            for(g in sKeywords.split(Regex("[ ]+"))){
                keys.add("%${g}%")
            }
            // The user id is appended last to fill the final userid placeholder.
            val compkeys = keys.toTypedArray()+Global.iUserId.toString()

            cur = db?.rawQuery("select date, note from TenFoodTable ${sWhere} order by date desc", compkeys)
        }else{
            // Marks a search with no keywords; the flag is passed on to end_search.
            bEditClear = true
            //検索キーワードが未入力の場合は全件検索
            cur = db?.rawQuery("select date, note from TenFoodTable where note is not null and note is not '' AND userid = ? order by date desc", arrayOf(Global.iUserId.toString()))
        }
        if(cur!=null){
            (d_fragment?.dialog as ProgressDialog?)?.setMax(cur.count)
            if(cur.moveToFirst()){
                var i = 0
                do{
                    val n1 = cur.getColumnIndex("date")
                    val n2 = cur.getColumnIndex("note")

                    // Rows without both columns are skipped but still counted in i.
                    if(n1>=0&&n2>=0){
                        val date_str = cur.getString(n1)
                        // The stored date is parsed as ISO yyyy-MM-dd; the map keeps the raw
                        // string under "date" and a localized medium form under "ld_date".
                        val local_date = LocalDate.parse(date_str, DateTimeFormatter.ISO_LOCAL_DATE)
                        val date_data = mapOf(
                                "ld_date" to local_date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)),
                                "note" to cur.getString(n2),
                                "date" to date_str
                        )
                        list.add(date_data)
                    }
                    i += 1
                    // Cancellation is checked only on multiples of 100, so a cancel at row 150
                    // stops the loop at row 200.
                    if(i%100==0){
                        if(cancelFlag){
                            break
                        }else{
                            publishProgress(i)
                        }
                    }
                }while(cur.moveToNext())
            }else{
                // The toast is posted to the main looper because this code runs on the worker
                // thread; bResult false tells end_search that nothing matched.
                android.os.Handler(Looper.getMainLooper()).post {
                    Toast.makeText(activity, activity.getString(R.string.no_result), Toast.LENGTH_SHORT).show()
                }
                bResult = false
            }
        }
        cur?.close()
        helper.close()
        return(123)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        values[0]?.let {
            d_fragment?.updateProgress(it)
        }
    }

    override fun onPostExecute(result: Long?) {
        (activity as SearchNotesActivity).end_search(bResult,list,bEditClear)
        d_fragment?.dialog?.dismiss()
    }

    fun onCancel(){
        cancelFlag = true
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute when
        // doInBackground returns.
        cancel(true)
    }

    override fun onCancelled(result: Long?) {
        super.onCancelled(result)
        android.os.Handler(Looper.getMainLooper()).post {
            Toast.makeText(activity, activity.getString(R.string.io_canceled), Toast.LENGTH_SHORT).show()
        }
        // Partial results are handed over only when at least one row was collected.
        if(list.size>0) {
            (activity as SearchNotesActivity).end_search(bResult, list, bEditClear)
        }
    }

}
