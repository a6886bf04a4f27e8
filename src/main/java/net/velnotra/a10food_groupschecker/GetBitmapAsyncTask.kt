/*
 * Loads an image chosen by URI on a background thread, shrinks it to fit the screen and hands it
 * to the launching TitleIconActivity, so the activity passed in must be one. onPreExecute shows a
 * cancelable SearchNoteProgressDialogFragment whose cancel button calls onCancel. doInBackground
 * decodes through getBitmapFromUri into the image field, then onPostExecute passes true and the
 * bitmap to returnImage and dismisses the dialog. On cancellation onCancelled shows a toast and
 * passes false and null instead.
 */
package net.velnotra.a10food_groupschecker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.res.Resources
import android.widget.Toast

@Suppress("ClassName")
class GetBitmapAsyncTask(private val activity : Activity) : AsyncTask<String, Int, Long>() {
    private var cancelFlag = false
    private var si:String = "0"
    private var bResult = false
    private var image: Bitmap? = null
    private var d_fragment: SearchNoteProgressDialogFragment? = null

    override fun onPreExecute() {
        val arg = Bundle()
        arg.putString(SearchNoteProgressDialogFragment.TITLE, activity.getString(R.string.io_please_wait))
        arg.putString(SearchNoteProgressDialogFragment.MESSAGE, activity.getString(R.string.io_processing))
        arg.putBoolean(SearchNoteProgressDialogFragment.CANCELABLE, true)
        arg.putString(SearchNoteProgressDialogFragment.CANCEL_BUTTON, activity.getString(android.R.string.cancel))
        // The listener is stored in the arguments bundle as a Serializable, so the dialog can call
        // onCancel.
        arg.putSerializable(SearchNoteProgressDialogFragment.CANCEL_LISTNER, SearchNoteProgressDialogFragment.TaskCancelListener { onCancel() })
        d_fragment = SearchNoteProgressDialogFragment.newInstance()
        d_fragment?.arguments = arg
        d_fragment?.show(activity.fragmentManager, "progress")
    }

    /**
     * Opens the URI read-only, decodes the whole file and then closes the descriptor. The target
     * long side is the larger of a third of the screen's short side and a quarter of its long
     * side. Only larger images are scaled, keeping the aspect ratio with integer division.
     * Example: a 1080x2400 screen gives max(360, 600) = 600, so a 3000x4000 photo becomes 450x600,
     * while a 500x400 image stays as is.
     */
    private fun getBitmapFromUri(uri: Uri) {
        // ファイルディスクリプタを取得
        val parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor = parcelFileDescriptor?.fileDescriptor
        // Bitmapを取得
        image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        // ファイルディスクリプタを閉じる
        parcelFileDescriptor?.close()
        if (null!=image){
            //画面サイズから縮小後の長辺の長さを決める
            var iFit=0
            val res = Resources.getSystem()
            if (res.displayMetrics.widthPixels<res.displayMetrics.heightPixels){
                iFit=res.displayMetrics.widthPixels/3
                if (iFit<(res.displayMetrics.heightPixels/4)){
                    iFit=res.displayMetrics.heightPixels/4
                }
            }else{
                iFit=res.displayMetrics.heightPixels/3
                if (iFit<(res.displayMetrics.widthPixels/4)){
                    iFit=res.displayMetrics.widthPixels/4
                }
            }

            if (image!!.width<image!!.height){
                //縦長
                if(iFit<image!!.height){
                    image=Bitmap.createScaledBitmap(image!!,iFit*image!!.width/image!!.height,iFit,true)
                }
            }else{
                //横または正方形
                if(iFit<image!!.width){
                    image=Bitmap.createScaledBitmap(image!!,iFit,iFit*image!!.height/image!!.width,true)
                }
            }
        }
    }

    /**
     * params[0] must be the URI string and params[1] is stored in si; passing fewer than two
     * params throws.
     */
    override fun doInBackground(vararg params: String): Long {
        // バックグラウンド処理
        val u = Uri.parse(params[0])
        si = params[1]

        getBitmapFromUri(u)


        return 123
    }

    override fun onProgressUpdate(vararg values: Int?) {
        // 進捗状況表示
        val progress = values[0]
        if (progress != null) {
            d_fragment?.updateProgress(progress)
        }
    }

    /**
     * Runs on the UI thread after doInBackground; image is null if decoding failed.
     */
    override fun onPostExecute(result: Long?) {
        // 後処理

        bResult = true
        (activity as TitleIconActivity).returnImage(bResult, image)
        d_fragment?.dialog?.dismiss()
    }


    /**
     * cancel(true) also interrupts the background thread if it is running, and onCancelled then
     * runs instead of onPostExecute.
     */
    fun onCancel() {
        // キャンセル時処理
        cancelFlag = true
        cancel(true)
    }

    override fun onCancelled(result: Long?) {
        // キャンセル時後処理
        super.onCancelled(result)
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(activity, activity.getString(R.string.io_canceled), Toast.LENGTH_SHORT).show()
        }
        (activity as TitleIconActivity).returnImage(bResult, null)
    }
}
