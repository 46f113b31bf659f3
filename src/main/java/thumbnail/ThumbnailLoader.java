/*
 * Builds thumbnails for images, videos and audio files and shows them in ImageViews, caching them
 * in one LruCache shared by every instance. loadInto answers from the cache, or starts one serial
 * background task per caller key and returns the caller's placeholder. The task runs
 * createThumbnail, stores the result, notifies the listener and sets the view. ThumbnailCache
 * reuses rotateByExif. An instance built with hasCache false has no task map, so loadInto,
 * cancelLoad and cancelAll need hasCache true.
 */
package thumbnail;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import app.log.Logger;

import android.support.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThumbnailLoader implements ComponentCallbacks2 {
	private Context context;
	/**
	 * Static, so it is created once by the first instance with hasCache and shared until
	 * clearCache sets it back to null.
	 */
	private static LruCache<String, Bitmap> cache;
	private HashMap<Integer, ImageLoadTask> tasks;
	private ImageLoadTask task;
	private BitmapFactory.Options decodeOptions;
	private ThumbnailCallback listener;
	private int key;

	public ThumbnailLoader(final Context context, int sizeMb, boolean hasCache) {
		this.context = context;
		if (hasCache) {
			tasks = new HashMap<>();
			if (cache == null) {
				cache = new LruCache<String, Bitmap>(1048576 * sizeMb / 8) {

					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Each bitmap counts as half its bytes, so the cache holds about twice the
						// nominal budget. For example, sizeMb 32 gives a capacity of 4194304
						// units, which is room for about 8 MiB of bitmaps.
						return value.getByteCount() / 2;
					}

					@Override
					protected void entryRemoved(boolean evicted, String key,
							final Bitmap oldValue, Bitmap newValue) {
						super.entryRemoved(evicted, key, oldValue, newValue);
					}

				};
			}
		}
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inDither = true;
	}

	public static void clearCache() {
		if (cache != null) {
			cache.evictAll();
			// The next instance created with hasCache builds a new cache.
			cache = null;
		}
	}

	/**
	 * Rotates the bitmap to match the EXIF orientation of the image file.
	 * The source bitmap is recycled when a rotated copy is created.
	 */
	public static Bitmap rotateByExif(Bitmap bitmap, String path) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return bitmap;
		} else {
			Matrix matrix = null;
			try {
				Logger.logInfo("ImageUtil", "@@@@ path : " + path);
				ExifInterface reader = new ExifInterface(path);
				// A missing tag reads as 0. An IOException leaves matrix null, so the bitmap is
				// returned unchanged.
				int orientation = reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				matrix = exifMatrix(orientation);
			} catch (IOException e) {
			}
			if (matrix != null) {
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (newBitmap != null) {
					bitmap.recycle();
					bitmap = newBitmap;
				}
			}
			return bitmap;
		}
	}

	// Rotation matrix for an EXIF orientation value, or null when no rotation is applied.
	private static Matrix exifMatrix(int orientation) {
		Matrix result = new Matrix();
		// Only 3, 6 and 8 produce a rotation; the mirrored values 2, 4, 5 and 7 are treated like
		// 1. A value outside 0 to 8 leaves the identity matrix, so the caller makes an unrotated
		// copy and recycles the source.
		switch (orientation) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 7:
		case 0:
			Logger.logInfo("ImageUtil", "@@@@ ORIENTATION_NORMAL");
			return null;
		case 3:
			Logger.logInfo("ImageUtil", "@@@@ ORIENTATION_ROTATE_180");
			result.postRotate(180.0f);
			break;
		case 6:
			Logger.logInfo("ImageUtil", "@@@@ ORIENTATION_ROTATE_90");
			result.postRotate(90.0f);
			break;
		case 8:
			Logger.logInfo("ImageUtil", "@@@@ ORIENTATION_ROTATE_270");
			result.postRotate(-90.0f);
			break;
		}
		return result;
	}

	private BitmapFactory.Options sampleOptions(BitmapFactory.Options options,
			int width, int height) {
		// Reads outWidth and outHeight from an earlier bounds-only decode. If both are 0 and the
		// target is positive, the loop does not run and the sample size stays 1.
		int oheight = options.outHeight;
		int owidth = options.outWidth;
		int sampleSize = 1;
		// Doubles while both sides stay at or above the target. Example: 1000x800 with a 200x200
		// target gives 4, so the result is 250x200.
		while (owidth / (sampleSize * 2) >= width && oheight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		return options;
	}

	public void cancelLoad(int key) {
		if (tasks.get(key) != null
				&& tasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
			tasks.get(key).cancel(true);
			tasks.remove(key);
		}
		// Finished tasks are removed too. onPostExecute does not remove them, so until this runs,
		// loadInto starts no new task for that key.
		if (tasks.get(key) != null
				&& tasks.get(key).getStatus() == AsyncTask.Status.FINISHED) {
			tasks.remove(key);
		}
	}

	public void release() {
		// Stops listener callbacks from tasks that are still running.
		listener = null;
		context = null;
	}

	public Bitmap loadInto(ImageView view, String uri, int id, int width,
			int height, int key, boolean isImage, boolean isAudio, Bitmap bmp) {
		this.key = key;
		// A hit returns the cached bitmap. Otherwise the caller's bmp is returned as a placeholder
		// and the task fills the view later.
		if (cache.get(uri) != null) {
			return cache.get(uri);
		} else {
			if (tasks.get(key) == null) {
				task = new ImageLoadTask(view, id, width, height, key, isImage,
						isAudio);
				// SERIAL_EXECUTOR runs loads one at a time, in the order they were submitted.
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, uri);
				tasks.put(key, task);
			}
			return bmp;
		}
	}

	public Bitmap createThumbnail(String path, int id, int width, int height,
			boolean isImage, boolean isAudio) {
		Bitmap resizedBitmap = null;
		if (isAudio) {
			long fsize = new File(path).length();
			if (fsize > 0) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				Bitmap bitmap = null;
				try {
					retriever.setDataSource(path);
					// Audio uses only the embedded cover art; without it, the result stays null.
					byte[] art = retriever.getEmbeddedPicture();
					if (art != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options = sampleOptions(options, width, height);
						bitmap = BitmapFactory.decodeByteArray(art, 0,
								art.length, options);
						// Scaled to exactly width x height, ignoring the aspect ratio. Audio
						// results skip the square crop below.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								width, height, true);
						resizedBitmap = bitmap;
					}
				} catch (Exception ex) {
					Logger.logDebug(getClass().getSimpleName(), ex.toString());
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				} finally {
					// release() declares IOException since API 29.
					try {
						retriever.release();
					} catch (IOException e) {
						Logger.logDebug(getClass().getSimpleName(), e.toString());
					}
				}
			}
		} else {
			if (isImage) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options = sampleOptions(options, width, height);
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				// extractThumbnail scales and center-crops to width x height before the EXIF
				// rotation.
				resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, width,
						height);
				resizedBitmap = rotateByExif(resizedBitmap, path);
			} else {
				resizedBitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
			}

			// Non-square results are cut to a centered square on the shorter side: 640x480 gives x
			// = 80 and a 480x480 crop.
			if (resizedBitmap != null
					&& resizedBitmap.getWidth() != resizedBitmap.getHeight()) {
				int x = 0;
				int y = 0;
				int wid = resizedBitmap.getWidth();
				int hei = resizedBitmap.getHeight();
				if (wid > hei) {
					x = (wid - hei) / 2;
					wid = resizedBitmap.getHeight();
					hei = wid;
				} else {
					y = (hei - wid) / 2;
					wid = resizedBitmap.getWidth();
					hei = wid;
				}
				resizedBitmap = Bitmap.createBitmap(resizedBitmap, x, y, wid,
						hei, null, true);
			}
		}
		return resizedBitmap;
	}

	public void cancelAll() {
		// Keys are copied so that entries can be removed while iterating. Only running tasks are
		// cancelled.
		List<Integer> keys = new ArrayList<Integer>(tasks.keySet());
		for (Integer key : keys) {
			if (tasks.get(key) != null
					&& tasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
				tasks.get(key).cancel(true);
				tasks.remove(key);
			}
		}
	}

	public void setListener(ThumbnailCallback listener) {
		this.listener = listener;
	}

	public interface ThumbnailCallback {
		public abstract void onLoaded(int key);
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
		// Acts on the static cache, and so affects every instance.
		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			cache.evictAll();
		} else if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			cache.trimToSize(cache.size() / 2);
		}
	}

	class ImageLoadTask extends AsyncTask<String, Void, String> {
		private ImageView view;
		private int kind;
		private int width;
		private int height;
		private String path;
		private int key;
		private boolean isImage;
		private boolean isAudio;
		private Bitmap bitmap;

		public ImageLoadTask(ImageView view, int kind, int width, int height,
				int key, boolean isImage, boolean isAudio) {
			this.width = width;
			this.height = height;
			this.key = key;
			this.kind = kind;
			this.isImage = isImage;
			this.isAudio = isAudio;
			this.view = view;
		}

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			if (path == null) {
				return null;
			}
			this.path = path;
			bitmap = createThumbnail(path, kind, width, height, isImage,
					isAudio);
			if (bitmap != null) {
				cache.put(params[0], bitmap);
				// The bitmap is cached even if the task was cancelled in the meantime; only the
				// returned path is withheld.
				return isCancelled() ? null : params[0];
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String key) {
			super.onPostExecute(key);
			if (key != null) {
				if (listener != null) {
					listener.onLoaded(this.key);
				}
				view.setImageDrawable(null);
				// The view is cleared, then set from the cache, which returns null if the entry
				// was evicted in the meantime.
				view.setImageBitmap(cache.get(key));
			} else {
				// Failed audio loads keep the placeholder; failed image and video loads clear the
				// view.
				if (!isAudio) {
					view.setImageDrawable(null);
					view.setImageBitmap(null);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cache is checked for null because clearCache can drop the static cache while tasks
			// run. A bitmap already in the cache is not recycled.
			if (path != null && cache != null && cache.get(path) == null) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}

	}

}
