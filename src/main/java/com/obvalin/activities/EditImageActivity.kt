/*
 * Lets the user page through a list of images and caption each one, then returns the list with its
 * captions. The activity builds one fragment per item, and the pager's adapter hands out those
 * same instances, so Send can read every page's caption field directly. A page that has never
 * created its view has no field and counts as an empty caption. With captions required, the first
 * such page stops Send and is shown with a prompt.
 */
package com.obvalin.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.model.ImageListItem
import com.obvalin.plugin.ZoomOutPageTransformer
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

class EditImageActivity : BaseActivity(), View.OnClickListener {
    private val iBack = com.EZLOGISTICS.DELIVERER.R.id.llBack
    private val iSend = R.id.fabSend
    private var fabSend: FloatingActionButton? = null
    private lateinit var imageListItems: ArrayList<ImageListItem>
    private var isCaptionMandatory: Boolean = false
    private lateinit var viewPager: ViewPager2
    /**
     * The fragments are kept in the same order as imageListItems, so a fragment's index is its
     * pager position.
     */
    private val fragments: ArrayList<EditImageFragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        viewPager = findViewById(R.id.pagerImages)
        val llBack: LinearLayout = findViewById(iBack)
        val bundle = intent.extras
        isCaptionMandatory = bundle!!.getBoolean("required")
        imageListItems = intent.getParcelableArrayListExtra("image_list_items") ?: ArrayList()
        if (imageListItems.isEmpty()) {
            finish()
        }
        // A recreated screen takes back the pages that the pager restored (tagged "f" and the page's
        // id), so Send reads the captions that they show.
        for ((position, imageListItem) in imageListItems.withIndex()) {
            fragments.add(supportFragmentManager.findFragmentByTag("f$position") as EditImageFragment? ?: EditImageFragment(imageListItem))
        }
        viewPager.setPageTransformer(ZoomOutPageTransformer())
        // Up to four pages on each side of the current one keep their views, so more caption
        // fields stay in place for Send to read.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = ImageSlideAdapter(
            this,
            imageListItems.size
        ) { position: Int -> fragments[position] }
        Utils.setOnClickListener(this, llBack, findViewById(iSend))
    }

    class ImageSlideAdapter(
        fragmentActivity: FragmentActivity, private val listSize: Int,
        val createFrag: (position: Int) -> Fragment
    ) : FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int {
            return listSize
        }

        override fun createFragment(position: Int): Fragment {
            return createFrag(position)
        }
    }

    // The item goes into the arguments, so that Android can recreate the page with the no-argument
    // constructor.
    class EditImageFragment() : Fragment() {
        constructor(imageListItem: ImageListItem) : this() {
            arguments = Bundle().apply { putParcelable("image_list_item", imageListItem) }
        }

        /**
         * The item is read back from the arguments on each access, so a recreated page still finds
         * it.
         */
        val imageListItem: ImageListItem get() = requireArguments().getParcelable("image_list_item")!!
        /**
         * This stays null until onCreateView has run for the page.
         */
        var etCaption: EditText? = null

        var caption: String = ""

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val itemView = inflater.inflate(R.layout.edit_image_item, container, false)
            val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
            etCaption = itemView.findViewById(R.id.etCaptions)
            etCaption!!.hint = Restring.getString(context, R.string.add_a_caption)
            PicassoUtils.loadRoundedImage(
                Utils.assign(
                    imageListItem.imageUrl,
                    imageListItem.serverUrl
                ), ivImage
            )
            return itemView
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == iBack) {
            finish()
        } else if (id == iSend) {
            val intent = Intent()
            var index = 0
            val list: ArrayList<ImageListItem> = ArrayList()
            Utils.hideSoftKeyboard(this)
            // The pages are checked in order, and the first empty one under the required rule ends
            // the check with nothing returned.
            for (fragment in fragments) {
                val imageListItem = fragment.imageListItem
                // The trim removes spaces and control characters (anything <= ' ').
                // A page not yet shown has no field, and so an empty caption.
                val caption = (fragment.etCaption?.text ?: "").toString().trim { it <= ' ' }
                if (isCaptionMandatory && Utils.isEmpty(caption)) {
                    // The index counts only the pages already accepted, which here equals the
                    // current page's position.
                    viewPager.setCurrentItem(index, true)
                    fragment.etCaption?.let {
                        it.requestFocus()
                        Utils.showSoftKeyboard(this)
                    }
                    Utils.snackBar(
                        this,
                        Restring.getString(this, R.string.add_a_caption),
                        fragment.etCaption ?: currentFocus,
                        Snackbar.LENGTH_LONG
                    )
                    return
                }
                imageListItem.caption = Utils.assign(caption)
                list.add(imageListItem)
                index++
            }
            // The list reaches the caller only once every page has passed, and it keeps the
            // pager's order.
            intent.putParcelableArrayListExtra("image_list_items", list)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
