/*
 * Lets the user filter a list of template strings and pick one. The strings arrive as
 * "templates_array" in the intent extras and are copied into two lists. templateList keeps the
 * full set. searchList is the list given to TemplatesAdapter and is refilled in place on each
 * query change before the adapter is notified.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.EZLOGISTICS.DELIVERER.R
import com.obvalin.adapter.TemplatesAdapter
import com.obvalin.appdata.Restring
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils

/**
 * This class is used for searching the templates to select
 */
class SearchTemplateActivity : BaseActivity(), SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * The filtered entries shown by the adapter, which is only cleared and refilled, never
     * replaced by another list.
     */
    private val searchList = ArrayList<String>()
    private val templateList = ArrayList<String>()
    private val iBack = R.id.llBack
    private var templatesAdapter: TemplatesAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obvalin.R.layout.activity_search_template)
        val bundle = intent.extras
        // A missing array leaves both lists empty, while missing extras throw at the !!.
        val templatesList = bundle!!.get("templates_array") as Array<String>?
        if (templatesList != null) {
            for (s in templatesList) {
                searchList.add(s)
                templateList.add(s)
            }
        }
        val searchView = findViewById<SearchView>(com.obvalin.R.id.searchView)
        searchView.queryHint = Restring.getString(this, com.obvalin.R.string.search_template)
        searchView.findViewById<View>(com.obvalin.R.id.search_plate).setBackgroundResource(com.obvalin.R.color.transparent)
        val rvTemplate = findViewById<RecyclerView>(com.obvalin.R.id.rvTemplate)
        val mLayoutManager = LinearLayoutManager(this)
        rvTemplate.layoutManager = mLayoutManager
        templatesAdapter = TemplatesAdapter(this, searchList)
        rvTemplate.adapter = templatesAdapter
        searchView.setOnQueryTextListener(this)
        Utils.setOnClickListener(this, findViewById<View>(iBack))
    }

    /**
     * Case-insensitive substring match over the full list. An empty query matches every template,
     * so clearing the search restores all entries. Returning false leaves the default handling to
     * the SearchView.
     */
    override fun onQueryTextChange(text: String): Boolean {
        searchList.clear()
        for (temp in templateList) {
            if (temp.toLowerCase().contains(text.toLowerCase()))
                searchList.add(temp)
        }
        templatesAdapter!!.notifyDataSetChanged()
        return false
    }

    /**
     * The only click registered here is the back control, which closes the screen and hides the
     * keyboard.
     */
    override fun onClick(view: View) {
        finish()
        Utils.hideSoftKeyboard(this, view)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }
}
