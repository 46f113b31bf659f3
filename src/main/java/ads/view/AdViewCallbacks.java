/*
 * Three callbacks an ad view answers: attach a view, release it, and stop the ad.
 */
package ads.view;

import android.view.View;

public interface AdViewCallbacks {
	void attachView( View view);

	void release();

	void stopAd();
}
