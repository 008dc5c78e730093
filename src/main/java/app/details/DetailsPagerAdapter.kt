/*
 * Supplies the pages of the detail screen's pager: a synopsis page at position 0 and a comments
 * web view at position 1, which only exists when the build type isn't "playstore".
 */
package app.details

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelridex.duoplay.BuildConfig

class DetailsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

	override fun getItem(position: Int): Fragment = if (position == 0) SinopsisFragment() else WebViewFragment()

	/**
	 * A "playstore" build reports one page, so position 1 is never requested there and no
	 * WebViewFragment is created.
	 */
	override fun getCount(): Int = if (BuildConfig.BUILD_TYPE != "playstore") 2 else 1

	override fun getPageTitle(position: Int): CharSequence = if (position == 0) "sinopsis" else "comentarios"

}
