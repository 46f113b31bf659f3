/*
 * Supplies one player fragment per MediaItem, chosen by MIME type: video player, image player, or
 * audio player for anything else. Each fragment receives its position under "KEY_PLAY_POSITION".
 * Fragments the pager currently holds are tracked by position, added in instantiateItem and
 * removed in destroyItem, so getFragment can reach the live page. A one-shot flag makes the
 * PageReadyListener fire once with true, so setPageReadyListener must be called before the pager
 * first requests pages.
 */
package app.media.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zennolor.ap.tv.vieraremote3.swipeshare.display.AudioPlayerFragment;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.ImagePlayerFragment;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.SwipeShareVideoPlayerFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.media2.MediaItem;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
	public interface PageReadyListener {
		void onPageReady(boolean a_pageReady);
	}

	private FragmentManager fragmentManager;

	private ArrayList<MediaItem> items;

	/**
	 * Position-to-fragment map of the pages currently instantiated; getFragment reads it.
	 */
	private HashMap<Integer, Fragment> fragments;

	private ImagePlayerFragment imageFragment;

	private SwipeShareVideoPlayerFragment videoFragment;

	private AudioPlayerFragment audioFragment;

	/**
	 * This is only ever set to true here, so the listener is notified at most once per adapter
	 * instance.
	 */
	private boolean pageReadyNotified;

	private PageReadyListener pageReadyListener;

	public MediaPagerAdapter(
		final FragmentManager a_fragmentManager, final ArrayList<MediaItem> a_items) {
		super(a_fragmentManager);
		this.fragmentManager = a_fragmentManager;
		this.items = a_items;
		this.fragments = new HashMap<Integer, Fragment>();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}


	@Override
	public Fragment getItem(final int a_position) {
		final Bundle l_bundle = new Bundle();
		l_bundle.putInt("KEY_PLAY_POSITION", a_position);

		// The MIME match is a substring test: "video/mp4" picks the video player, "image/png" the
		// image player, and anything else, such as "audio/mpeg", falls through to the audio
		// player.
		if (this.items.get(a_position).getMimeType().contains("video/")) {
			this.videoFragment = new SwipeShareVideoPlayerFragment();
			this.videoFragment.setArguments(l_bundle);
			if (!this.pageReadyNotified) {
				this.pageReadyNotified = true;
				fragments.put(a_position, this.videoFragment);
				this.pageReadyListener.onPageReady(this.pageReadyNotified);
			}
			return this.videoFragment;
		} else if (this.items.get(a_position).getMimeType().contains("image/")) {
			this.imageFragment = new ImagePlayerFragment();
			this.imageFragment.setArguments(l_bundle);
			if (!this.pageReadyNotified) {
				this.pageReadyNotified = true;
				fragments.put(a_position, this.imageFragment);
				this.pageReadyListener.onPageReady(this.pageReadyNotified);
			}
			return this.imageFragment;

		} else {
			this.audioFragment = new AudioPlayerFragment();
			this.audioFragment.setArguments(l_bundle);
			if (!this.pageReadyNotified) {
				this.pageReadyNotified = true;
				fragments.put(a_position, this.audioFragment);
				this.pageReadyListener.onPageReady(this.pageReadyNotified);
			}
			return this.audioFragment;
		}
	}

	@Override
	public Object instantiateItem(final ViewGroup a_container, final int a_position) {
		// This records the fragment for getFragment. With FragmentStatePagerAdapter, the second
		// super call below returns the fragment the first call already stored for this position.
		fragments.put(a_position, (Fragment)super.instantiateItem(a_container, a_position));
		if (!this.pageReadyNotified) {
			this.pageReadyNotified = true;
			this.pageReadyListener.onPageReady(true);
		}

		return super.instantiateItem(a_container, a_position);
	}

	@Override
	public void destroyItem(
		final ViewGroup a_container, final int a_position, final Object a_object) {
		super.destroyItem(a_container, a_position, a_object);
		// Dropping the entry makes getFragment return null for pages the pager has torn down.
		fragments.remove(a_position);
	}

	public Fragment getFragment(
		final int a_position) {
		// Returns null for any position that is not currently instantiated.
		return this.fragments.get(a_position);
	}

	public void setPageReadyListener(
		final PageReadyListener a_pageReadyListener) {
		this.pageReadyListener = a_pageReadyListener;
	}
}
