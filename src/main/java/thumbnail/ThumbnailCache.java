/*
 * Keeps decoded images and first video frames in a byte-bounded LruCache keyed by path, filled by
 * background tasks keyed by an int from the caller. load answers from the cache or starts one task
 * per key and returns a pending image or null. A finished task stores its bitmap and fires any
 * callback registered for its key. init must run before anything else, because the cache and both
 * maps are null until then.
 */
package thumbnail;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.LruCache;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThumbnailCache implements ComponentCallbacks2 {

	private Context context;
	private LruCache<String, Bitmap> cache;
	/**
	 * Load tasks by caller key; while an entry is present, no new task starts for that key.
	 */
	private HashMap<Integer, CacheLoadTask> tasks;
	private CacheLoadTask currentTask;
	private HashMap<Integer, LoadCallback> callbacks;
	private int maxSize;

	public ThumbnailCache(final Context context) {
		this.context = context;
	}

	private Bitmap decodeSampled(String path, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);

		final int oheight = options.outHeight;
		final int owidth = options.outWidth;
		// The sample size shrinks with the source, down to 1 where sampling by 2 would take both
		// sides below the target. Example: a 4000x3000 source with a 200x200 target fails the
		// first test and keeps 4; an 800x600 source on a 1080x1920 target gets 1.
		int sampleSize = 4;

		if (oheight / 4 < height && owidth / 4 < width) {
			sampleSize = 3;
			if (oheight / 3 < height && owidth / 3 < width) {
				sampleSize = 2;
				if (oheight / 2 < height && owidth / 2 < width) {
					sampleSize = 1;
					if (oheight < height / 2 && owidth < width / 2) {
						sampleSize = 1;
					}
				}
			}
		}

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError ex) {
			Logger.logDebug(getClass().getName(), ex.toString());
		}
		// A bitmap using half the cache budget or more is scaled to 30% of its decoded size.
		// Example: 4000x3000 bounds sampled by 4 give 1000x750, scaled to 300x225.
		if (bitmap != null && bitmap.getByteCount() >= maxSize / 2) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 30 / 100,
					bitmap.getHeight() * 30 / 100, true);
		}
		if (bitmap != null) {
			// rotateByExif may recycle the decoded bitmap and return a rotated copy, so only its
			// result is kept.
			bitmap = ThumbnailLoader.rotateByExif(bitmap, path);
		}
		return bitmap;
	}

	public void cancelLoad(int key) {
		// A running task is cancelled with interruption and dropped. A finished one is just
		// dropped, which lets the next load for this key start a fresh task. Any callback for the
		// key is removed as well.
		if (tasks.get(key) != null
				&& tasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
			tasks.get(key).cancel(true);
			tasks.remove(key);
		}
		if (tasks.get(key) != null
				&& tasks.get(key).getStatus() == AsyncTask.Status.FINISHED) {
			tasks.remove(key);
		}
		if (callbacks.size() > 0) {
			callbacks.remove(key);
		}
	}

	public Bitmap load(String path, int width, int height, int key,
			boolean isImage, boolean showPending) {
		// A cache hit returns at once. On a miss with a task already stored for this key,
		// cache.get is read again and returns null until a bitmap for this path is stored.
		if (cache.get(path) == null) {
			if (tasks.get(key) == null) {
				currentTask = new CacheLoadTask(width, height, key, isImage);
				currentTask.execute(path);
				tasks.put(key, currentTask);
				if (showPending) {
					try {
						return ((BitmapDrawable) context.getResources()
								.getDrawable(R.drawable.pic_image_pending))
								.getBitmap();
					} catch (OutOfMemoryError ex) {
						Logger.logDebug(getClass().getName(), ex.toString());
						return null;
					}
				} else {
					return null;
				}
			} else {
				return cache.get(path);
			}
		} else {
			return cache.get(path);
		}
	}

	public Bitmap loadVideoFrame(String path) {
		File file = new File(path);
		if (!file.exists() || file.length() == 0L) {
			return null;
		} else {
			final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				Bitmap bitmap;
				// Takes the frame at time 0, or the closest one. An exception here is not caught,
				// but the finally block still releases the retriever.
				if ((bitmap = retriever
						.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST)) == null) {
					return null;
				}
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				// Video frames shrink only at the full budget, while images shrink at half.
				// Math.max keeps each side at least 1 pixel, since a 2-pixel side times 30/100 is
				// 0.
				if (bitmap.getByteCount() >= maxSize) {
					width = Math.max(width * 30 / 100, 1);
					height = Math.max(height * 30 / 100, 1);
					return Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				return bitmap;
			} finally {
				// release() declares IOException since API 29.
				try {
					retriever.release();
				} catch (IOException e) {
					Logger.logDebug(getClass().getName(), e.toString());
				}
			}
		}
	}

	public void init(int sizeMb) {
		if (cache == null) {
			// One eighth of sizeMb mebibytes, so 64 gives 8388608 bytes. The null check makes
			// later calls do nothing, so the first size is kept.
			maxSize = 1048576 * sizeMb / 8;
			tasks = new HashMap<Integer, CacheLoadTask>();
			callbacks = new HashMap<Integer, LoadCallback>();
			cache = new LruCache<String, Bitmap>(maxSize) {

				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						final Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
				}

			};
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onLowMemory() {
		cache.evictAll();
	}

	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_COMPLETE) {
			cache.evictAll();
		} else if (level == TRIM_MEMORY_MODERATE) {
			// Moderate pressure halves the current byte total; other levels leave the cache alone.
			cache.trimToSize(cache.size() / 2);
		}
	}

	public interface LoadCallback {

		public abstract void onLoadFinished(int key);

	}

	class CacheLoadTask extends AsyncTask<String, Void, String> {

		private String path;
		private int width;
		private int height;
		private int key;
		private boolean isImage;

		public CacheLoadTask(int width, int height, int key, boolean isImage) {
			this.width = width;
			this.height = height;
			this.key = key;
			this.isImage = isImage;
		}

		private Bitmap bitmap;

		@Override
		protected String doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			String path = params[0];
			if (path == null) {
				return null;
			}
			int result = -1;
			this.path = path;
			if (isImage) {
				bitmap = decodeSampled(path, width, height);
			} else {
				bitmap = loadVideoFrame(path);
			}
			if (bitmap != null) {
				// The put happens on the worker thread before onPostExecute, so a task cancelled
				// after this point leaves its bitmap in the cache.
				cache.put(params[0], bitmap);
				result = 1;
			}
			return result == 1 ? params[0] : null;
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			// Null means no bitmap was produced; the task then stays in tasks and no callback
			// fires. On success the callback is called once and then removed.
			if (path != null) {
				tasks.remove(key);
				if (callbacks.size() > 0 && callbacks.get(key) != null) {
					callbacks.get(key).onLoadFinished(key);
					callbacks.remove(key);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Recycles only a bitmap that never reached the cache, so no cached entry is freed.
			if (path != null && cache.get(path) == null) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}

	}

	public void cancelAll() {
		if (tasks != null) {
			// Keys are copied first so that removing entries does not disturb the iteration. Only
			// running tasks are cancelled; finished ones stay.
			List<Integer> keys = new ArrayList<Integer>(tasks.keySet());
			for (Integer key : keys) {
				if (tasks.get(key) != null
						&& tasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
					tasks.get(key).cancel(true);
					tasks.remove(key);
				}
			}
		}
	}

	public void addCallback(LoadCallback callback, int key) {
		callbacks.put(key, callback);
	}

}
