/*
 * Holds app-wide constants and mutable static state shared across the app: food-group keys,
 * background colors, user icons, the current user id, the future flag, request codes, extra keys
 * and action names. Members marked JvmField or const are plain static fields, reachable from Java
 * as well as Kotlin.
 */
package net.velnotra.a10food_groupschecker

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable

@Suppress("PrivatePropertyName")
class Global {
    companion object {
        @JvmField
        val sInternalName = arrayOf("meat", "egg", "milk", "oil", "fish", "soybean", "gyvegetable", "potato", "fruit", "seaweed")
        @JvmField
        val bgColors = intArrayOf(Color.rgb(0, 128, 255), Color.rgb(255, 128, 0), Color.rgb(255, 0, 0), Color.rgb(255, 0, 191),
            Color.rgb(191, 0, 255) )
        @JvmField
        var drUserIcon: Array<Drawable?> = arrayOfNulls<Drawable?>(5)
        @JvmField
        var bmpDesc:Bitmap?=null
        /**
         * Base of the ad volume formula 0.68^(10 - level).
         */
        const val d_volume_rate :Double= 0.68 //10段階の音量倍率設定にかかわる値


        @JvmField
        var iUserId = 0


        /**
         * Request codes 1 to 12 are all distinct, so a result handler can tell which launch
         * returned.
         */
        const val i_request_code_list_to_search: Int = 1
        const val i_request_code_main_to_search: Int = 2
        const val i_request_code_main_to_title_icon: Int = 3
        const val i_request_code_main_to_user: Int = 4
        const val i_request_code_main_to_list: Int = 5
        const val i_request_code_list_to_graph: Int = 6
        const val i_request_code_choose_file = 7
        const val i_request_code_save_file = 8
        const val i_request_code_save_file_all = 9

        const val i_request_code_from_widget = 10
        const val i_request_code_from_widget_for_alarm = 11
        const val i_request_code_from_app_for_bmp_changed = 12

        const val S_GLOBAL_BFUTURE="sGlobalbFuture"
        const val S_GLOBAL_IUSERID="sGlobalIUserId"
        const val s_from_widget="fromWidget"           //「Widgetから起動した」ことの明示



        /**
         * Action names are prefixed with the package name, so they do not clash with other apps'
         * actions.
         */
        const val A10FGC_DATE_CHANGED="net.velnotra.a10food_groupschecker.action.A10FGC_DATE_CHANGED"
        const val A10FGC_IMAGE_CHANGED="net.velnotra.a10food_groupschecker.action.A10FGC_IMAGE_CHANGED"

        const val READ_REQUEST_CODE: Int = 42

        @JvmField
        var bFuture=false

    }

}
