/*
 * Backs a fragment pager with an ordered list of fragments and a separate list of tab titles, each
 * title matched to a page by index. Pages are added through addPage, titles are supplied through
 * setTitles, and reverseForRtl can flip the page order for right-to-left layouts. Because
 * getItemPosition reports POSITION_NONE, every data change makes the pager rebuild all pages.
 */
package app.media.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.BaseFragment;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
	private List<BaseFragment> pages;

	private List<String> titles;

	private Context context;

	public ContentPagerAdapter(final Context a_context, final FragmentManager a_fm) {
		super(a_fm);
		this.pages = new ArrayList<>();
		this.titles = new ArrayList<>();
		this.context = a_context;
	}

	/**
	 * @return the titles
	 */
	public List<String> getTitles() {
		return this.titles;
	}

	/**
	 * Reverses only the pages, and only when the configuration's layout direction is RTL; the
	 * titles keep their order. Calling it twice in RTL restores the original page order.
	 */
	public void reverseForRtl() {
		if (this.context.getResources().getConfiguration().getLayoutDirection() == android.util.LayoutDirection.RTL) {
			Collections.reverse(this.pages);
		}
	}

	/**
	 * @param a_titles
	 *            the titles to set
	 */
	public void setTitles(final List<String> a_titles) {
		this.titles = a_titles;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public BaseFragment getItem(final int a_position) {
		// Positions at or past the end return null instead of throwing.
		if (a_position < getCount()) {
			return this.pages.get(a_position);
		}
		return null;
	}

	@Override
	public int getItemPosition(final Object a_object) {
		// No page keeps its position, so every page is rebuilt after a data change.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(final int a_position) {
		// The titles list may be shorter than the pages; any page without a title gets an empty
		// string.
		if (a_position < this.titles.size()) {
			return this.titles.get(a_position);
		}
		return "";
	}

	public void addPage(final BaseFragment a_fragment) {
		// Duplicates are detected with equals through contains, so adding the same fragment twice
		// keeps one entry.
		if (!this.pages.contains(a_fragment)) {
			this.pages.add(a_fragment);
		}
	}

	public void clearPages() {
		this.pages.clear();
		// This clears whatever list setTitles last installed, because the field holds that list
		// itself.
		this.titles.clear();
	}

	/**
	 * @return the pages
	 */
	public List<BaseFragment> getPages() {
		return this.pages;
	}
}
