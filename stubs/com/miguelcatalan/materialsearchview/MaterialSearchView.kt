// Stand-in for MaterialSearchView (not served here): a search bar laid over the toolbar, GONE until
// showSearch(); one single-line EditText whose search action submits the query.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

class MaterialSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String): Boolean
        fun onQueryTextChange(newText: String): Boolean
    }

    interface SearchViewListener {
        fun onSearchViewShown()
        fun onSearchViewClosed()
    }

    private var queryListener: OnQueryTextListener? = null
    private var searchViewListener: SearchViewListener? = null

    val editText = EditText(context).apply {
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setTextColor(Color.BLACK)
    }

    val isSearchOpen: Boolean
        get() = visibility == VISIBLE

    /**
     * Background and text colours are fixed here and the view's own XML attributes are ignored,
     * unlike the library, which reads them from its styleable attributes.
     */
    init {
        visibility = GONE
        setBackgroundColor(Color.WHITE)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // As in the library: an unhandled query closes the search.
            if (queryListener?.onQueryTextSubmit(editText.text.toString()) != true) closeSearch()
            true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                queryListener?.onQueryTextChange(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun setHint(hint: CharSequence?) {
        editText.hint = hint
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener?) {
        queryListener = listener
    }

    fun setOnSearchViewListener(listener: SearchViewListener?) {
        searchViewListener = listener
    }

    fun setMenuItem(menuItem: MenuItem) {
        menuItem.setOnMenuItemClickListener { showSearch(); true }
    }

    /**
     * Shows the bar at once, where the library's showSearch() animates by default.
     */
    fun showSearch() {
        if (isSearchOpen) return
        visibility = VISIBLE
        editText.requestFocus()
        searchViewListener?.onSearchViewShown()
    }

    fun closeSearch() {
        if (!isSearchOpen) return
        editText.text = null
        editText.clearFocus()
        visibility = GONE
        searchViewListener?.onSearchViewClosed()
    }
}
