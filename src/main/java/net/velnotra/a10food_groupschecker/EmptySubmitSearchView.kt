/*
 * Makes a SearchView whose keyboard action always reaches the listener's onQueryTextSubmit, even
 * with an empty query. Installing the listener also hooks the inner text field.
 */
package net.velnotra.a10food_groupschecker

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.SearchView

class EmptySubmitSearchView : SearchView {
    internal var listener: SearchView.OnQueryTextListener? = null
    /**
     * Set only inside setOnQueryTextListener; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mSearchSrcTextView: SearchView.SearchAutoComplete

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener?) {
        super.setOnQueryTextListener(listener)
        this.listener = listener

        // Submit on the editor action even when the query is empty
        mSearchSrcTextView = findViewById<View>(androidx.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete
        mSearchSrcTextView.setOnEditorActionListener { v, actionId, event ->
            if (listener != null) {
                listener.onQueryTextSubmit(query.toString())
            }
            // Consumes every editor action, even when the listener is null.
            true
        }
    }
}
