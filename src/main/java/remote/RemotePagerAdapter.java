package remote;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Adapter for the ViewPager for all remote key board view.
 * 
 */
public class RemotePagerAdapter extends FragmentPagerAdapter {

	private ArrayList<SecondRemoteFragment> fragments = new ArrayList<SecondRemoteFragment>();
	private SecondRemoteFragment.SlotListener listener;

	/**
	 * Constructor of RemotePagerAdapter.
	 * @param fm FragmentManager for adding fragments.
	 */
	public RemotePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Retrieve RemoteFragment at index.
	 * @param index Fragment Index.
	 * @return Fragment, or null if there is none at the index.
	 */
	@Override
	public SecondRemoteFragment getItem(int index) {
	    // Indexes at or past the list size give null, not an exception, so getFirstFragment and
	    // getSecondFragment return null until pages are added.
	    if(index < fragments.size()) {
	    	return fragments.get(index);
	    }else{
	    	return null;
	    }
	}

	public SecondRemoteFragment getSecondFragment() {
	    	return getItem(1); 
	}
	public void setListener(SecondRemoteFragment.SlotListener listener) {
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	public void addFragment(SecondRemoteFragment page) {
		// Duplicates are ignored, so setupPager can add the same pages again without growing the
		// list.
		if(!fragments.contains(page)){
			fragments.add(page);
			notifyDataSetChanged();
		}
	}
	public SecondRemoteFragment getFirstFragment() {
   		return getItem(0); 
	}
	
}
