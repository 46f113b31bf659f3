/*
 * Drives playback of a playlist of local media items on a remote DLNA renderer through the
 * application's shared DlnaManager client. Public control calls such as start, stop, pause,
 * resume, next, previous, seek, list changes and background mode are queued on one TaskHandler
 * thread, so they run one after another. Starting an item registers its file with the client, sets
 * the returned URL as the renderer's source on instance 1 and plays it. A position thread polls
 * non-image items every 500 ms, and an image thread advances photos after 10 s; both end through
 * advanceOnTimer. State is an int guarded by stateLock, and listener callbacks are posted to the
 * main looper.
 */
package app.media;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import app.dlna.control.DlnaManager;
import app.dlna.control.DlnaResponse;
import app.dmp.DmpSessionParams;
import app.dlna.event.DlnaEventMessage;
import app.log.Logger;
import app.media2.MediaItem;
import app.media2.RemoteState;
import app.pin.DeviceConnector2;
import prefs.SettingsStore;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.DmcPositionInfoRes;
import com.zennolor.ap.tv.vieraremote3.jni.DmcTransportInfoRes;
import com.zennolor.ap.tv.vieraremote3.player.BackgroundRenderPlaybackControlReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Obtained only through getInstance: the constructor is private, and the single instance is built
 * at class initialisation, which is also when the field initialisers fetch the DLNA manager and
 * the render control service.
 */
public class RenderPlaybackController {
	
	// Thumbnail
	private String loadThumbnail(MediaItem item) {
		// Picks the source by media kind: a micro-size MediaStore thumbnail for images and videos,
		// or embedded cover art for audio. Any other kind, or a null bitmap, yields null;
		// otherwise the result is the file path written by saveThumbnail.
		if (item == null) return null;
		
		Bitmap thumb = null;
		
		if (item.isImage()) {
			thumb = MediaStore.Images.Thumbnails.getThumbnail(ElreliaRemoteApplication.getInstance().getContentResolver(), item.getMediaStoreId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		else if (item.isVideo()) {
			thumb = MediaStore.Video.Thumbnails.getThumbnail(ElreliaRemoteApplication.getInstance().getContentResolver(), item.getMediaStoreId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		}
		else if (item.isAudio()) {
			thumb = loadEmbeddedArt(item);
		}
		
		if (thumb != null) {
			return saveThumbnail(thumb);
		}
		
		return null;
		
	}  
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named Thumbnail.jpg in the internal files directory.
	 * If that directory is not writable and external storage is mounted, it uses the external
	 * pictures directory instead. Every call reuses the same file name, so only the latest
	 * thumbnail exists. Returns null when storage is unavailable or an IOException occurs.
	 */
	private String saveThumbnail(Bitmap thumb) {
		
		File dir = ElreliaRemoteApplication.getInstance().getFilesDir();
	    if (!dir.canWrite()) {
	        String state = Environment.getExternalStorageState();
	        if (!Environment.MEDIA_MOUNTED.equals(state)) return null;
	        
	        dir = ElreliaRemoteApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			dir.mkdir();
		}	        
		
		try {
			FileOutputStream out = new FileOutputStream(new File(dir.getPath() + "/Thumbnail.jpg"));
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Logger.logWarning(TAG, e.getMessage());
			return null;	
		}
		
		return dir.getPath() + "/Thumbnail.jpg";
		
	}
	
	/**
	 * Reads the picture embedded in the file at getFileName(). If opening or reading throws, the
	 * bundled music icon is used. If the file simply has no picture, the result is null. The
	 * finally block releases the retriever on both paths.
	 */
	private Bitmap loadEmbeddedArt(MediaItem item) {
		if (item == null) return null;
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap cover = null;
		byte[] rawArt;
		try {
			retriever.setDataSource(item.getFileName());			
			rawArt = retriever.getEmbeddedPicture();		
		} catch (Exception e) {
			
			// if the embedded picture can't be read, use the default music icon
			cover = BitmapFactory.decodeResource(ElreliaRemoteApplication.getInstance().getResources(), R.drawable.ss_full_music);
			rawArt = null;
			
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				Logger.logWarning(TAG, e.getMessage());
			}
		}      
	    if (rawArt != null) {
	    	cover = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
	    }
	    
	    return cover;
	}
	
	/**
	 * The instance exists from class load, so this never returns null.
	 */
	public static RenderPlaybackController getInstance() {
		return instance;
	}
	
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
	
	public void release() {
	}	
	
	public boolean isPlaying() {
		// State 2 is playing; the number meanings are listed above setState.
		return getState() == 2;
	}
	
	public boolean isActive() {
		// Active covers loading, playing, pausing and paused (1 to 4). None, stopped and failed
		// (0, 5, 6) are inactive.
		int s = getState();
		return (s == 1 ||
				s == 2 ||
				s == 3 ||
				s == 4);
	}
		
	// Start/Stop
	
	public void startPlay() {
		// Queued on the task thread so it runs after any earlier command such as setContentList.
		// startContent then loads the item at mCurrentIndex.
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				Logger.logVerbose(TAG, "startPlay: " + getState());				

				startContent();				
				
			}
		});
		
	}	
	
	public void stopPlay() {
		// Teardown order: stop the timers and the renderer, unregister the served URL, cancel
		// polling and the photo timer, quit both helper threads, and report the item ended. State
		// 5 is set only briefly, because resetPlayer then clears the list and returns the state to
		// 0.
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				Logger.logVerbose(TAG, "stopPlay: " + getState());				  				
				
				stopTimers();
				
				releaseDmcSource(mContentUrl);
								
				stopPositionPolling();
				
				cancelImageTimer();
											
				// Nulling after quit makes pollPosition and scheduleNextImage build fresh threads
				// on the next start.
				if (positionThread != null) {
					positionThread.quit();
					positionThread = null;
				}
											
				if (imageThread != null) {
					imageThread.quit();
					imageThread = null;
				}		
					
				notifyEnded(mContentInfo);
				setState(5);
				resetPlayer();						
				
			}
		});
		
	}	
	
	public void pausePlay() {
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "pausePlay: " + getState());				
				
				// Requires a current item, as set by setContentList. Photos only cancel the 10 s
				// advance timer; no pause is sent to the renderer.
				if (mContentInfo.isImage()) {
					
					cancelImageTimer();
					
					notifyPaused(mContentInfo);
					setState(4);
					
					// While in background mode, the notification is updated with action 2, meaning
					// paused.
					if (mRrcBackground) {
						sendRenderState(mContentInfo.title, 2);
					}						
					
					return;
				}
				
				// A rejected pause marks the item failed (6) and reports a stop. Success passes
				// through pausing (3) to paused (4), and position polling stops along the way.
				if (mDmcClient.pause(1) < 0) {
					setState(6);					
					notifyStopped();
					
					return;
				}
				
				stopPositionPolling();

				setState(3);
				notifyPaused(mContentInfo);
				setState(4);
				
				if (mRrcBackground) {
					sendRenderState(mContentInfo.title, 2);
				}						
				
			}
		});
		
	}	
	
	public void resumePlay() {
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "restartPlay: " + getState());					
	
				// Re-added here because completePlayback and resetPlayer remove it.
				mDmcClient.addListener(dmcTransportListener);				
				
				if (mContentInfo.isImage()) {
					
					// Only a paused photo (state 4) resumes in place, by restarting the 10 s
					// timer. Any other photo state falls through to startContent.
					if (getState() == 4) {
						
						scheduleNextImage();						
						
						setState(2);
						notifyStarted(mContentInfo);
						
						if (mRrcBackground) {
							sendRenderState(mContentInfo.title, 1);
						}
						
						return;
					}
				}
				else {
			
					// If play fails, playDmc has already unregistered the content before the item
					// is marked failed.
					if (getState() == 4) {
						if (!playDmc()) {
							setState(6);
							notifyStopped();
							return;
						}
						
						notifyStarted(mContentInfo);	
						
						setState(2);
						
						pollPosition();
						
						if (mRrcBackground) {
							sendRenderState(mContentInfo.title, 1);
						}
						
						return;
					}
				
				}
				
				// not paused: start the current item again
				startContent();					
			}
		});
	}	
	
	public void playNext() {
		// flush discards every command still queued on the task thread, so a burst of navigation
		// requests leaves only the latest one to run.
		taskHandler.flush();
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "playNextContent: " + getState());				

				synchronized (mItems) {
					// Moves forward only if another item exists; at the last index the task does
					// nothing. The old item is stopped and unregistered and reported as ended
					// before the new one starts. The mItems lock is the same one that
					// setContentList and resetPlayer take.
					int next = mCurrentIndex + 1;
					if (next < mItems.size()) {										
						mCurrentIndex = next;						
						stopTimers();

						releaseDmcSource(mContentUrl);
						
						stopPositionPolling();
						cancelImageTimer();
						
						notifyEnded(mContentInfo);
						
						mContentInfo = mItems.get(mCurrentIndex);
						
						startContent();
						
						taskHandler.cancelPending();
					}
				}
			}
		});
	}
	
	public void playPrevious() {
		taskHandler.flush();
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "playPreviousContent: " + getState());				

				synchronized (mItems) {
					// Mirrors playNext; at index 0 nothing happens.
					int next = mCurrentIndex - 1;
					if (next >= 0) {					
						mCurrentIndex = next;		
						stopTimers();
						
						releaseDmcSource(mContentUrl);
						
						stopPositionPolling();
						cancelImageTimer();
						
						notifyEnded(mContentInfo);
						
						mContentInfo = mItems.get(mCurrentIndex);
						
						startContent();
						
						taskHandler.cancelPending();
					}
				}
			}
		});
	}	
	
	public ArrayList<MediaItem> getContentList() {
		// Returns the field itself, which setContentList clears and refills in place on the task
		// thread.
		return mContentList;
	}	
	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	public void setContentList(final ArrayList<MediaItem> items, final int index) {
		taskHandler.flush();
		// Replaces the playlist without starting playback. Each MediaItem is kept as given in
		// mContentList and wrapped in a PlaybackItem in mItems, so both lists share the same
		// indexes.
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "setContentList: " + getState());				
	
				synchronized (mItems) {
				
					// Any state other than none means an earlier session exists and must be
					// cleared first.
					if (getState() != 0)
						resetPlayer();					
					
					mDmcClient.addListener(dmcTransportListener);
					
					setState(0);				
					mItems.clear();
					mContentList.clear();			
	
					mCurrentIndex = index;
	
					// copy the items into the player's own lists
					for (int i = 0; i < items.size(); i++) {
	
						MediaItem info = items.get(i);				
						
						mContentList.add(info);
						
						PlaybackItem item = createItem(info);		
						
						mItems.add(item);
						
					}			
	
					// Clamps the requested index into the list. For example, index 5 with 3 items
					// becomes 2, and a negative index becomes 0. An empty list has no current item.
					if (mCurrentIndex >= mItems.size())
						mCurrentIndex = mItems.size() - 1;
	
					if (mCurrentIndex < 0)
						mCurrentIndex = 0;				
	
					// Once the index is clamped, an empty list leaves mContentInfo null, so a
					// later startContent reports failed.
					mContentInfo = mItems.isEmpty() ? null : mItems.get(mCurrentIndex);
	
					notifyContentListChanged(mItems, mCurrentIndex);
					
					taskHandler.cancelPending();
				}
			}
		});		
	}	
	
	/**
	 * seekTime is in seconds. A paused item (state 4) is played first and paused again after the
	 * seek, so it stays paused; if that play fails, the seek is dropped.
	 */
	public void seek(final int seekTime) {
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG, "seek: " + getState() + " seekTime: " + seekTime);	
				
				boolean wasPlaying = false;
				
				if (getState() == 4) {
					if (!playDmc())
						return;			
					
					wasPlaying = true;
				}
				
				// Sent as H:MM:SS; for example, 3725 becomes 1:02:05. A seek failure marks the
				// item failed, but the re-pause is still attempted.
				if (mDmcClient.seek(1, formatTime(seekTime)) < 0) {
					setState(6);
					notifyStopped();
				}
				
				if (wasPlaying) {
					if (mDmcClient.pause(1) < 0) {
						setState(6);
						notifyStopped();
					}
				}									
				
			}
		});
	}
	
	public void setBackground(boolean isBackground) {
		taskHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.logVerbose(RenderPlaybackController.TAG,	"setIsBackground: " + isBackground);
				
				// rrc
				mRrcBackground = isBackground;
				
				int action = 0;
				String text = "";
				
				// Entering background registers the render-control receiver and shows the
				// notification with the current title. Action is 1 for playing or pausing, 2 for
				// paused, and 0 for any other state.
				if (mRrcBackground) {
					LocalBroadcastManager.getInstance(ElreliaRemoteApplication.getInstance())
						.registerReceiver(mReceiver,
								new IntentFilter(RenderControlService.ACTION_RENDER_CONTROL)
						);
					
					int cs = getState();
					
					if ((cs == 2) || (cs == 3)) {
						action = 1;
					} else if (cs == 4) {
						action = 2;
					}		
					
					// Requires a current item; mContentInfo is dereferenced here.
					text = mContentInfo.title;
				} else {
					// Leaving background unregisters the receiver, catching
					// IllegalArgumentException, and sends empty text with action 0.
					try {
						LocalBroadcastManager.getInstance(ElreliaRemoteApplication.getInstance()).unregisterReceiver(mReceiver);
					} catch (IllegalArgumentException e) {
						Logger.logVerbose(TAG, "setIsBackground IllegalArgumentException : " + e.getMessage());
					}
				}
				
				sendRenderState(text, action);				
			}
		});
		
	}	
	
	private RenderPlaybackController() { }
	
	private RenderPlaybackController.PlaybackItem createItem(MediaItem info) {
		PlaybackItem item = new PlaybackItem();
		
		item.setContent(info);	
		
		return item;
	}
	
	// DMC
	
	private boolean setDataSource(MediaItem info) {
		
		// Registers the local file, its thumbnail and its subtitle with the DLNA client, which
		// returns the URL it serves the file under, or null. The renderer UDN is then looked up
		// from the stored device UUID, and the URL is set as that renderer's source. Every failure
		// returns false; a rejected setDataSource also undoes the registration.
		String filePath = info.getFileName();
		// A subtitle path, when set, is registered along with the media file, in its own argument.
		String localSubtitlePath = info.getSubtitle();
		String thumbnailPath = loadThumbnail(info);
		int flags = 0;
		
		mContentUrl = mDmcClient.registerContent(filePath, thumbnailPath, localSubtitlePath, 
				info.getContentUri(),
				info.getDisplayName(),
				info.getTitle(),
				mContentInfo.duration,
				flags);
		
		if (mContentUrl == null) {
			Logger.logVerbose(TAG, "mContentUrl is null");
			return false;
		}
		
		ElreliaInformationData elreliaData = new ElreliaInformationData();
		ElreliaRemoteApplication.getInstance().getInformationStore().readInformation(elreliaData);
		// If no device matches the stored UUID, the attempt ends.
		RemoteState state = new DeviceConnector2().findDevice(elreliaData.getUuid());
		if(state == null)
		{
			Logger.logVerbose(TAG, "elreliaData is null");
			return false;
		}
		String dmrUdn = state.getDmrUdn();
		
		if (mDmcClient.setDataSource(dmrUdn, 1, mContentUrl, null) >= 0)
			return true;

		releaseDmcSource(mContentUrl);
		Logger.logVerbose(TAG, "setDmcDataSource error");
		return false;
	}	
	
	private void releaseDmcSource(String url) {
		// A null URL means nothing is registered, for example after resetPlayer.
		if (url == null)
			return;

		mDmcClient.unregisterContent(url);
	}
	
	private boolean playDmc() {
		// A negative return is failure. The content is then unregistered, so a new setDataSource
		// is needed before another play.
		int ret = mDmcClient.play(1, "1");
		if (ret < 0) {
			releaseDmcSource(mContentUrl);
			Logger.logVerbose(TAG, "dmcPlay error");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Runs before each new item is loaded. A failed query or a status other than OK returns false.
	 * A renderer that is PLAYING or PAUSED_PLAYBACK is stopped first, and any other state passes
	 * unchanged.
	 */
	private boolean checkTransportStatus() {
		DmcTransportInfoRes transportInfo = new DmcTransportInfoRes();
		int ret = mDmcClient.getTransportInfo(1, transportInfo);
		if (ret >= 0) {
			String transportStatus = transportInfo.getCurrentTransportStatus();
			if ("OK".equals(transportStatus)) {
				String transportState = transportInfo.getCurrentTransportState();
				if ("PLAYING".equals(transportState)
						|| "PAUSED_PLAYBACK".equals(transportState)) {
					mDmcClient.stop(1);										
				}
			} else {
				Logger.logVerbose(TAG, "transportStatus error " + transportInfo.getCurrentTransportStatus());
				return false;
			}
		} else {
			Logger.logVerbose(TAG, "dmcGetTransportInfo error ");
			return false;
		}
		
		return true;
	}
	
	// RRC
	
	// action: 0 none, 1 playing, 2 paused or stopped
	private void sendRenderState(String title, int action) {
		mService.showNotification(
				2, title, action
		);		
	}	
	
	/**
	 * Enters loading (1) and sends onLoaded with the current index before anything reaches the
	 * renderer. The listener therefore gets onLoaded even when the item then fails. With no
	 * current item, the state becomes failed (6) and a stop is reported.
	 */
	private void startContent() {
				
		MediaItem info = currentContentItem();
		
		boolean isAutoPlayPhoto = SettingsStore.getInstance(ElreliaRemoteApplication.getInstance()).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");		
		
		if (info != null) {
		
			if (info.isVideo() && !isAutoPlayPhoto) {
				info.isDeviceSupported();
			}
							
		}
				
		setState(1);
		notifyLoaded(mContentInfo, mCurrentIndex, false);
				
		if (info == null) {
			setState(6);
			notifyStopped();
			
			return;
		}
		
		startItem(info);		
		
	}
	
	/**
	 * Unwraps the MediaItem from the current PlaybackItem. It replaces a null content URI, display
	 * name or title with an empty string in that shared MediaItem, so setDataSource passes
	 * non-null strings to registerContent.
	 */
	private MediaItem currentContentItem() {
	    
		if (mContentInfo == null) {
	    	Logger.logVerbose(TAG, "mContentInfo is null");
	    	return null;
	    }
		
	    MediaItem contentsItem = (MediaItem) mContentInfo.content;
	    if (contentsItem == null) { 
	    	Logger.logVerbose(TAG, "contentsItem is null");
	    	return null;
	    }
                
        if (contentsItem.getContentUri() == null) {
        	contentsItem.setContentUri("");
        }
        
        if (contentsItem.getDisplayName() == null) {
        	contentsItem.setDisplayName("");
        }
        
        if (contentsItem.getTitle() == null) {
        	contentsItem.setTitle("");
        }
        
        return contentsItem;
	}
	
	private void startItem(MediaItem info) {
		// The check short-circuits: a failed transport check skips setDataSource, so nothing is
		// registered.
		if (!checkTransportStatus() || !setDataSource(info)) {
			setState(6);
			notifyStopped();
			
			return;
		}
		
		// After onStarted and state 2, both timers are started. Each returns at once for a media
		// kind it does not handle, so at most one keeps running.
		if (playDmc()) {
			
			notifyStarted(mContentInfo);
			
			setState(2);
			
			pollPosition();
			scheduleNextImage();
			
			if (mRrcBackground) {
				sendRenderState(mContentInfo.title, 1);
			}			
		}
		else {
			
			setState(6);
			notifyStopped();
			
		}
	}
	
	/**
	 * Cancels both timers and stops the renderer. It does not unregister content or quit the
	 * helper threads.
	 */
	private void stopTimers() {
		stopPositionPolling();
		cancelImageTimer();
		mDmcClient.stop(1);
	}
	
	// Polling
	
	private String formatTime(final int sec) {
		// Hours are not wrapped; for example, 90000 gives 25:00:00.
		int second = sec % 60;
		int minute = (sec / 60) % 60;
		int hour = (sec / 3600);
		return String.format("%01d:%02d:%02d", hour, minute, second);
	}
	
	private int parseTime(String time) {
		// Accepts H:MM:SS, MM:SS or SS, ignores fields after the third, and returns 0 for null.
		// For example, "0:03:20" gives 200. A non-numeric field, such as "03.500", throws
		// NumberFormatException to the caller.
		int result = 0;
		
		if (time != null) {
			String[] t = time.split(":");
			int len = t.length;
			if (len >= 3) {
				result += Integer.parseInt(t[0]) * 3600;
				result += Integer.parseInt(t[1]) * 60;
				result += Integer.parseInt(t[2]);
			} else if (len == 2) {
				result += Integer.parseInt(t[0]) * 60;
				result += Integer.parseInt(t[1]);
			} else if (len == 1) {
				result += Integer.parseInt(t[0]);
			} 
		}

		return result;
	}
	
	/**
	 * The first pass runs on the caller's thread. Later passes run on the position thread through
	 * message 0, every 500 ms, until stopPositionPolling removes the message or the end is
	 * reached.
	 */
	private void pollPosition() {
		if (mContentInfo.isImage()) {
			return;
		}
		
		// Created once and reused until stopPlay quits the thread.
		if (positionThread == null) {
			positionThread = new HandlerThread("RenderPlaybackGetPosition");
			positionThread.start();
			
			positionHandler = new Handler(positionThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						pollPosition();
					}
				}
			};
		}
		
		DmcPositionInfoRes posInfo = new DmcPositionInfoRes();
		if (mDmcClient.getPositionInfo(1, posInfo) >= 0 &&
				mContentInfo != null) {
			
			// Position is the renderer's relative time in seconds, reported to the listener on
			// every pass.
			mContentInfo.position = parseTime(posInfo.getRelTime());
			notifyItemUpdated(mContentInfo);
			
			// End test. For example, duration 200 and a reported 0:03:20 give position 200, which
			// ends the item. A duration of 0 ends the item on the first successful poll. Audio
			// checks the auto-music setting and video checks the automatic setting.
			if (mContentInfo.duration <= mContentInfo.position) {
				
				// reached the end of the item
				
				if (mContentInfo.isAudio()) {
					boolean next = SettingsStore.getInstance(ElreliaRemoteApplication.getInstance()).getBoolean("KEY_SAVE_SETTING_AUTO_MUSIC");
					advanceOnTimer(next);					
				}
				else if (mContentInfo.isVideo()) {
					boolean next = SettingsStore.getInstance(ElreliaRemoteApplication.getInstance()).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");
					advanceOnTimer(next);
				}
				
				return;
			}
		}
		
		// A failed query or an unfinished item schedules the next poll.
		positionHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	private void stopPositionPolling() {
		if (positionHandler != null) {
			positionHandler.removeMessages(0);
		}
	}
	
	/**
	 * Applies only to photos, and only while the automatic setting is on. Message 1 fires after 10
	 * 000 ms and reads the setting again, so turning it off meanwhile completes playback instead
	 * of advancing.
	 */
	private void scheduleNextImage() {
		if (!mContentInfo.isImage())
			return;
		
		boolean next = SettingsStore.getInstance(ElreliaRemoteApplication.getInstance()).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");		
		if (!next) return;
		
		if (imageThread == null) {
			imageThread = new HandlerThread("RenderPlaybackPlayNextImage");
			imageThread.start();
			
			imageHandler = new Handler(imageThread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						boolean next = SettingsStore.getInstance(ElreliaRemoteApplication.getInstance()).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");						
						advanceOnTimer(next);
					}
				}
			};
		}
		
		imageHandler.sendEmptyMessageDelayed(1, 10000L);		
	}
	
	private void cancelImageTimer() {
		if (imageHandler != null) {
			imageHandler.removeMessages(1);
		}
	}
	
	private void advanceOnTimer(boolean next) {		
		
		// Advances if allowed and not at the last index; otherwise it completes playback. For
		// example, with 3 items at index 2, or with the setting off, it completes. This runs on a
		// timer thread: playNext only queues work, but completePlayback runs right here.
		if (next && mCurrentIndex != mItems.size()-1)
			playNext();
		else
			completePlayback();
	}
	
	// state notification
	
	private void notifyStopped() {				
		// Every reported stop also queues setBackground(false), which unregisters the receiver and
		// resets the notification.
		setBackground(false);		
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onStopped();
			}
		});
	}	
	
	private void notifyPaused(final PlaybackItem item) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onPaused(item);
			}
		});
	}	
	
	private void notifyStarted(final PlaybackItem item) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onStarted(item);
			}
		});
	}
	
	private void notifyEnded(final PlaybackItem item) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onEnded(item);
			}
		});
	}	
	
	private void notifyLoaded(final PlaybackItem item, final int index, final boolean paused) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onLoaded(item, index, paused);
			}
		});
	}
	
	private void notifyItemUpdated(final PlaybackItem item) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onItemUpdated(item);
			}
		});
	}
	
	private void notifyContentListChanged(final ArrayList<PlaybackItem> items, final int index) {
		postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onContentListChanged(items, index);
			}
		});
	}
	
	private void postToMain(Runnable r) {
		// A new main-looper Handler is made per call, so callbacks run on the UI thread in the
		// order they were posted.
		new Handler(Looper.getMainLooper()).post(r);
	}
	
	
	// states: 0 none, 1 loading, 2 playing, 3 pausing, 4 paused, 5 stopped, 6 failed
	private void setState(int state) {
		// The lock is needed because isPlaying and isActive are public and may be called off the
		// task thread.
		synchronized (stateLock) {
			this.state = state;
		}
	}
	
	private int getState() {
		synchronized (stateLock) {
			return state;
		}
	}
	
	/**
	 * Used at the end of the list or when auto-advance is off. Unlike stopPlay, it keeps the list,
	 * the index and the helper threads, so resumePlay from state 5 restarts the same item through
	 * startContent.
	 */
	private void completePlayback() {
		mDmcClient.removeListener(dmcTransportListener);	
		
		stopTimers();
		notifyEnded(mContentInfo);
		
		setState(5);
		
		stopPositionPolling();
		cancelImageTimer();
		
		sendRenderState(mContentInfo.title, 2);
	}
	
	/**
	 * Clears mItems, the index, the current item and the URL, and returns to state 0. mContentList
	 * is not touched here; setContentList clears it itself.
	 */
	private void resetPlayer() {
		synchronized (mItems) {
			
			Logger.logVerbose(TAG, "resetPlayer");
			
			mDmcClient.removeListener(dmcTransportListener);
			
			stopPositionPolling();
			cancelImageTimer();
	
			setState(0);
			mItems.clear();
			mCurrentIndex = 0;
			mContentInfo = null;
			
			mContentUrl = null;							
		}
	}	
	
	// ----------------------------------------
	// Item
	// ----------------------------------------
	
	public class PlaybackItem {
		/**
		 * One playlist entry as the listener sees it. content holds the MediaItem, title is the
		 * text sent to the notification, and duration and position are in seconds.
		 */
		public String title = null;
		public Object content = null;
		public int duration = 0;
		public int position = 0;
		
		/**
		 * Anything that is not a MediaItem is ignored and the fields keep their values. The
		 * controller's parseTime is used, so null gives duration 0.
		 */
		public void setContent(Object obj) {
			
			if (obj instanceof MediaItem) {
				MediaItem info = (MediaItem) obj;
				
				content = info;
				
				title = info.getContentUri();											
								
				String s = info.getFilePath();
				if (s == null) {
					duration = 0;
				}
				else {					
					duration = parseTime(s);
				}
				
				position = 0;
			}
						
		}
		
		/**
		 * Each kind check returns false when no MediaItem is held.
		 */
		public boolean isImage() {
			if (content == null)
				return false;
			
			if (content instanceof MediaItem)
				return ((MediaItem) content).isImage();
			
			return false;
		}
		
		public boolean isVideo() {
			if (content == null)
				return false;
			
			if (content instanceof MediaItem)
				return ((MediaItem) content).isVideo();
			
			return false;
		}
		
		public boolean isAudio() {
			if (content == null)
				return false;					
			
			if (content instanceof MediaItem)
				return ((MediaItem) content).isAudio();
			
			return false;
		}		
	}	
	
	// ----------------------------------------
	// PlaybackListener
	// ----------------------------------------
	
	public interface PlaybackListener {
		/**
		 * Every callback except onStopped arrives on the main thread through postToMain. onStopped
		 * can also come straight from the DLNA client's response thread.
		 */
		public void onStarted(PlaybackItem item);		
		/**
		 * paused is false on every call this class makes.
		 */
		public void onLoaded(PlaybackItem item, int index, boolean paused);
		public void onEnded(PlaybackItem item);
		public void onPaused(PlaybackItem item);
		public void onStopped();	
		
		public void onContentListChanged(ArrayList<PlaybackItem> items, int index);
		
		public void onItemUpdated(PlaybackItem item);
	}
	
	private static final String TAG = "RenderPlaybackController";
	
	private static RenderPlaybackController instance = new RenderPlaybackController();
	
	private DlnaManager.DlnaListener dmcTransportListener = new DlnaManager.DlnaListener() {
		
		@Override
		public void onResponse(int requestCode, DlnaResponse response) {
			if (response instanceof DlnaEventMessage) {
				DlnaEventMessage message = (DlnaEventMessage) response;
				if (requestCode == 0 && message.getEventType() == 1) {
					if ("dmr_transport_state".equals(message.getPropertyName())) {
						// transport state events need no handling here
					}
					else if ("dmr_volume".equals(message.getPropertyName())) {
						// volume events need no handling here
					}
				}
			}
			else if (response instanceof DmpSessionParams) {
				// A session-params response with code 1 reports onStopped directly, without
				// changing state. The event-message branches take no action.
				if (response.getCode() == 1) {
					if (listener != null) {
						listener.onStopped();
					}
				}
			}
		}
	};
	
	private PlaybackListener listener;
	
	// Items
	
	private ArrayList<PlaybackItem> mItems = new ArrayList<PlaybackItem>();	
	/**
	 * The element of mItems at mCurrentIndex, or null for an empty list or after resetPlayer. Many
	 * task-thread paths dereference it.
	 */
	private PlaybackItem mContentInfo;
			
	/**
	 * Index shared by mItems and mContentList, kept in range by setContentList and by the bounds
	 * checks in playNext and playPrevious.
	 */
	private int mCurrentIndex = 0;
	
	// Threading
	private HandlerThread positionThread = null; 
	private Handler positionHandler = null;
	
	private HandlerThread imageThread = null;
	private Handler imageHandler = null;
	
	// State
	private int state;
	/**
	 * Guards only state; the lists use mItems as their lock.
	 */
	private Object stateLock = new Object();
	
	// Sequential tasks
	private TaskHandler taskHandler = new TaskHandler("RenderPlayerTaskHandler");
	
	// RRC	
	private BackgroundRenderPlaybackControlReceiver mReceiver = new BackgroundRenderPlaybackControlReceiver();
	
	private RenderControlService mService = RenderControlService.getInstance();	
	/**
	 * Set in setBackground and read only by tasks and helpers that run on the task thread.
	 */
	private boolean mRrcBackground = false;
	
	// Content
	private ArrayList<MediaItem> mContentList = new ArrayList<MediaItem>();
	/**
	 * The URL the DLNA client returned for the current registration. It is null until
	 * setDataSource succeeds and again after resetPlayer.
	 */
	private String mContentUrl;
	
	// DMC client
	private DlnaManager mDmcClient = ElreliaRemoteApplication.getInstance().getDlnaManager();
	
}
