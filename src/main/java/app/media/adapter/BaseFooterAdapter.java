/*
 * Shared base for the footer-bearing RecyclerView adapters. It holds the Context that subclasses
 * assign, a per-adapter click throttle, and the footer holder that updateFooter either sizes from
 * a dimension resource or collapses to zero.
 */
package app.media.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public abstract class BaseFooterAdapter extends RecyclerView.Adapter
{
	public Context context;
	private long lastClickTime;

	// true when called again within one second of the last accepted click
	boolean isTooFrequent()
	{
		// Example: after a click accepted at 5000 ms, a call at 5600 is rejected and leaves
		// lastClickTime alone, so a call at 6100 is accepted. lastClickTime starts at 0, so the
		// first call passes once the device has been up for a second.
		long currentTime = SystemClock.elapsedRealtime();
		if (currentTime - this.lastClickTime < 1000L)
		{
			return true;
		}
		this.lastClickTime = SystemClock.elapsedRealtime();
		return false;
	}

	public void updateFooter(RecyclerView.ViewHolder holder, boolean visible)
	{
		if (holder instanceof FooterViewHolder)
		{
			FrameLayout.LayoutParams params;
			if (visible)
			{
				// The height comes from a dimension resource.
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.width_height_text_status));
			}
			else
			{
				// Zero size hides the footer while its position stays in the list.
				params = new FrameLayout.LayoutParams(0, 0);
			}
			((FooterViewHolder)holder).footerLayout.setLayoutParams(params);
		}
	}

	public static class FooterViewHolder
			extends RecyclerView.ViewHolder
	{
		public FrameLayout footerLayout;

		public FooterViewHolder(View itemView)
		{
			super(itemView);
			this.footerLayout = itemView.findViewById(R.id.list_footer);
		}
	}
}
