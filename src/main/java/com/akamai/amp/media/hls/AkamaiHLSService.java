/*
 * Runs as a bound Android service that a client drives through Messenger messages: the client
 * registers a reply Messenger, asks for a main playlist, picks a bitrate to start, then may switch
 * bitrate, seek, pause, resume and query the position. The playlist is fetched on an AsyncTask,
 * and its result moves the state to IS_MAIN_PLAY_LIST_OBTAINED; starting hands control to
 * HlsManager, which calls onSegmentDownloaded for each segment. Each segment goes to NativeHelper,
 * which starts the playback server on port 7655 once a segment is cached, and a once-per-second
 * status loop then reports to the client. The state, the seek fields and the counters are shared
 * between the handler and the segment callback, and the lock guards seek setup and segment
 * processing.
 */
package com.akamai.amp.media.hls;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Time;

import sdk.player.core.media.hls.BandwidthInfo;
import sdk.player.core.media.hls.HlsManager;
import sdk.player.core.media.hls.HlsManagerListener;
import sdk.player.core.media.hls.PlayingSegment;
import sdk.player.core.media.hls.SeekResult;
import sdk.player.core.util.Logger;
import sdk.player.core.util.PlatformUtils;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AkamaiHLSService extends Service implements HlsManagerListener {
	private static final String TAG = "Android SDK HW - Service";
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the service; serviceMessenger wraps it so that bound clients post their commands
	 * here.
	 */
	private final MessageHandler handler = new MessageHandler();
    private final Messenger serviceMessenger = new Messenger(handler);
    
    private NativeHelper nativeHelper = new NativeHelper();
    
    private HlsManager hlsManager = new HlsManager(this);
    
    /**
     * Null until message 1 arrives; every outgoing send checks it, so replies are dropped while no
     * client is registered.
     */
    private Messenger clientMessenger = null;
    
    /**
     * Taken from the load request (message 3) and passed to hlsManager.start when message 5 starts
     * playback.
     */
    private int startPosition = -1;
    
    /**
     * Reset to 0 on start and set by onPlaybackError; reported in message 19 and in the failure
     * reply of onPlaylistLoaded.
     */
    private int currentBitrate;
    /**
     * Counts segments processed before the server start; the first success raises it to 1 and the
     * second triggers the start.
     */
    private int samplesInCache = 0;
    private int segmentsProcessed = 0;
    
    private ServerState state = ServerState.IS_STOPPED;
    
    /**
     * Non-null from a successful seek until message 11 is sent to the client; isSeekPending
     * reports this.
     */
    private SeekResult seekSegment = null;
    /**
     * True from a successful seek until the seek target segment has been processed.
     */
    private boolean seeking = false;
    
    private Time pauseTime = new Time();
    /**
     * Holds hlsManager.getDuration() at pause time; used as the DVR position in the position reply
     * when no segment is playing.
     */
    private int pausePosition = 0;
    
    /**
     * -1 means no countdown; set to 3 after the seek target is processed, then counted down per
     * processed segment.
     */
    private int pendingCacheSize = -1;
    /**
     * Limits message 19 to one send until a new start or a completed seek clears it.
     */
    private boolean restartPending = false;
    
    private final Lock lock = new ReentrantLock();
    
    /**
     * Message 14 is sent only when the reported value differs from this one.
     */
    private int lastNotifiedBitrate = -1;
    
    private int netsessionMode = 0;
    
    // Contains the logic to interact with the main client.
    public class MessageHandler extends Handler {
    	
    	/**
    	 * Sent as message 18, with the command in arg1 and the position in arg2.
    	 */
    	public final void sendCommand (int command, int valueForDvr) {
    		sendClientMessage(18, command, valueForDvr);
    	}

    	@Override
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case 1: {
                	Logger.debug(TAG, "New client connected" + clientMessenger);
                	// The log above prints the previous messenger, because it runs before this
                	// assignment.
                	clientMessenger = message.replyTo;
                	break;
                }
                
                case 2: {
                	Logger.debug(TAG, "MSG_UNREGISTER_CLIENT");
                	clientMessenger = null;
                }
                // Unregistering the client also stops the playback
                case 7: {
                	stopPlayback(true);
                	break;
                } 
                
                case 3: {
                	// Any active session is stopped first, so the load always begins from
                	// IS_STOPPED.
                	if (state != ServerState.IS_STOPPED) {
                		Logger.debug(TAG, "MSG_LOAD_MAIN_PLAYLIST: Invalid service state: " + state);
                		stopPlayback(true);
                	}

                	
                	String serverUrl = message.getData().getString("HlsServerUrl");
                	startPosition = message.getData().getInt("StartPositionKey");

                	PlaylistLoader loader = new PlaylistLoader(AkamaiHLSService.this);
                	// The fetch runs off this thread; the result comes back through
                	// onPlaylistLoaded.
                	loader.execute(serverUrl);
                	
                	break;
                }
                case 5: {
                	// Start is accepted only after a playlist load; otherwise the client gets
                	// message 6 with arg1 -1, the same code that reports a failed server start.
                	if (state != ServerState.IS_MAIN_PLAY_LIST_OBTAINED) {
                		sendClientMessage(6, -1, 0);
                		break;
                	}
                	
                	int bitrate = message.arg1;
                	
                	state = ServerState.IS_WAITING_FOR_START;
                	// The counters below are reset so that samplesInCache again needs two
                	// processed segments before the server starts.
                	hlsManager.start(bitrate, -1, -1, startPosition, true);
                	
                	pendingCacheSize = -1;
                	restartPending = false;
                	
                	currentBitrate = 0;
                	samplesInCache = 0;
                	segmentsProcessed = 0;
                	
                	break;
                }
                
                // Bitrate switch: records the native player's current segment, tells the client
                // through message 18, stops without a full manager stop, and restarts from the
                // segment before the playing one.
                case 15: {
                	Logger.debug(TAG, "MSG_SWITCH_BITRATE");
                	
                	PlayingSegmentInfo segInfo = new PlayingSegmentInfo();
                	
                	int result = nativeHelper.getCurrentPosition(segInfo);
                	String path = null;
                	if (result == 0) {
                		path = segInfo.b;
                	}
                	
                	Logger.debug(TAG, "Current playing path: " + path);
                	
                	
                	int currentSeqNumber = -1;
                	
                	
                	if (path != null ) {
                		 currentSeqNumber = hlsManager.getSequenceNumber(path);
                		
                	}
                	
                	int currentDVRPosition = -1;
                	PlayingSegment currentSeg = getCurrentSegment();
                	
                	
                	if (hlsManager.isLive()) {
                		if (currentSeg != null) {
                			currentDVRPosition = currentSeg.getPosition();
                		}
                		// For live streams the client gets -1 as the position, while the DVR
                		// position captured above goes to the restart.
                		sendCommand(message.arg1, -1);
                	} else {
                		sendCommand(message.arg1, currentSeg == null ? 0 : currentSeg.getPosition());
                	}
                	

                	
                	// Resets samplesInCache and segmentsProcessed, so the restart goes through the
                	// same two-segment server start as a fresh start.
                	AkamaiHLSService.this.stopPlayback(false);
                	
                	state = ServerState.IS_WAITING_FOR_START;
                	// Restarts one sequence before the playing segment, for example 42 gives 41;
                	// with no path, -1 - 1 = -2 is passed.
                	hlsManager.start(message.arg1, currentSeqNumber - 1, currentDVRPosition, -1, hlsManager.shouldReloadPlaylist());
                	
                	Logger.debug(TAG, "Switch command managed properly");
                	
                	break;
                }
                
                case 10: {
                	int positionToSeek = message.arg1;
                	Logger.debug(TAG, "MSG_PLAYER_SEEK: " + positionToSeek);
                	seekPlayback(positionToSeek);
                	
                	break;
                }
                
                case 12: {
                	Logger.debug(TAG, "MSG_PLAYER_PAUSED");
                	
                	// A pause is recorded only while playing; live streams also force the native
                	// pause unless the platform handles it.
                	if (state == ServerState.IS_PLAYING) {
                		pauseTime.setToNow();
                		pausePosition = hlsManager.getDuration();
                		
                		if (hlsManager.isLive() && !PlatformUtils.isSystemPauseHandled()) {
                			Logger.debug(TAG, "Forcing pause");
                			nativeHelper.forcePause();
                		}

                	}
                	
                	break;
                }
                
                case 13: {
                	Logger.debug(TAG, "MSG_PLAYER_RESUMED");
                	
                	Time now = new Time();
                	now.setToNow();
                	
                	Logger.debug(TAG, "Paused during " + ((now.toMillis(true) - pauseTime.toMillis(true)) / 1000) + " second, less then " + pausePosition + ". Continue from last position");
                	
                	// Message 20 is sent on every resume; the elapsed pause time is only logged.
                	sendClientMessage(20, 0, 0);
                	
                	
                	if (hlsManager.isLive() && !PlatformUtils.isSystemPauseHandled()) {
                		Logger.debug(TAG, "Forcing resuming");
                		nativeHelper.forceResume();
                	}
                	
                	break;
                }
                
                case 9: {
                	// Periodic status update, rescheduled while a client is connected
                	if (clientMessenger != null) {
                		// The reply re-posts message 9 to this handler after 1000 ms, so the loop
                		// repeats until the client goes away or onUnbind removes it.
                		Message reply = obtainMessage(9);
                		
                		int segmentsBuffered = getBufferedSegments();
                		
                		sendMessageDelayed(reply, 1000);
                		
                		sendQueueStatus(getBuffersInQueue(), getSegmentsProcessed(), hlsManager.getSegmentsToDownload());
                		
                		notifyClientBandwidth(segmentsBuffered);


                		// The end is reported only when the native player has finished and no
                		// segments remain to download.
                		if (nativeHelper.isPlaybackFinished()) {
                			if (hlsManager.getSegmentsToDownload() == 0) {
                				notifyPlaybackFinished();
                			}
                		}
                	}
                	
                	
                	break;
                }
                
                case 21: {
                	Logger.debug(TAG, "Changing netsession mode to: " + message.arg1);
                	netsessionMode = message.arg1;
                	break;
                }
                
                case 16: {
                	// Reply 17 carries the current segment path, which is null when the native
                	// position query fails.
                	Message resultMsg = Message.obtain(null, 17);
                	Bundle bundle = new Bundle();
                	
                	PlayingSegmentInfo segInfo = new PlayingSegmentInfo();
                	
                	int result = nativeHelper.getCurrentPosition(segInfo);
                	String path = null;
                	if (result == 0) {
                		path = segInfo.b;
                	}
                	
                	if (hlsManager.isLive()) {
                		PlayingSegment currentSeg = getCurrentSegment();
                		long date;
                		int duration;
                		
                		// With no current segment, which includes any state other than IS_PLAYING,
                		// the reply falls back to the current time and the paused duration.
                		if (currentSeg == null) {
                			Date now = new Date();
                			date = now.getTime();
                			duration = pausePosition;
                		} else {
                			Date segmentDate = currentSeg.getDate();
                			if (segmentDate == null) {
                				segmentDate = new Date();
                			}
                			
                			date = segmentDate.getTime();
                			duration = currentSeg.getPosition();
                		}
                		
                		bundle.putLong("DatePositionKey", date);
                		bundle.putInt("DVRPositionKey", duration);
                	} else {
                		// VOD streams report the manager's start offset instead of a date and a
                		// DVR position.
                		int startOffset = getStartOffset();
                		bundle.putInt("StartOffsetPositionKey", startOffset);
                	}
                		
                	bundle.putString("CurrentSegmentUrlKey", path);
                	
                	resultMsg.setData(bundle);
                	
                	try {
                		if (clientMessenger != null) clientMessenger.send(resultMsg);
                	} catch (RemoteException e) {
                		Logger.error(TAG, "Failed to send MSG_GET_POSITION_RESULT message to the client");
                	}
                	
                	break;
                }
                
                default: {
                    super.handleMessage(message);
                }
            }
        }
    };
    
    
    public int getSegmentsProcessed() {
    	return segmentsProcessed;
    }
    
    public int getBufferedSegments() {
    	return hlsManager.getCurrentBitrate();
    }
    
    /**
     * Returns null unless playing and the native position query returns 0; otherwise the manager
     * resolves the segment from both info fields.
     */
    private PlayingSegment getCurrentSegment() {
    	if (state == ServerState.IS_PLAYING) {
    		
    		PlayingSegmentInfo segInfo = new PlayingSegmentInfo();
    		
    		int result = nativeHelper.getCurrentPosition(segInfo);
    		if (result == 0) {
    			return hlsManager.getPlayingSegment(segInfo.b, segInfo.a);
    		}
    		
    	}
    	
    	return null;
    }
    
    private int getStartOffset() {
		return hlsManager.getStartOffset();
	}
    
	// Task to fetch the HLS playlist 
    public class PlaylistLoader extends AsyncTask<String, Void, BandwidthInfo[]> {
    	public AkamaiHLSService service;
    	
    	public PlaylistLoader(AkamaiHLSService service) {
    		this.service = service;
    	}
    	
    	@Override
		public BandwidthInfo[] doInBackground(String... params) {
    		String path = params[0];
    		return service.fetchBandwidths(path);
		}
    	
    	@Override
    	public void onPostExecute(BandwidthInfo[] result) {
    		Logger.debug(TAG, "onPostExecute");
    		service.onPlaylistLoaded(result);
    		super.onPostExecute(result);
    	}
    }
    
    public BandwidthInfo[] fetchBandwidths(String serverAddress) {
    	return hlsManager.loadMainPlaylist(serverAddress);
    }
    
    // Notification from the ping task
    private void notifyClientBandwidth(int bitrate) {
    	if (clientMessenger != null) {
			// Zero and repeated values are skipped; for example, two ticks that both report 800000
			// produce one message.
			if (bitrate != lastNotifiedBitrate && bitrate != 0) {
				Bundle bundle = new Bundle();
				
				Message msg = Message.obtain(null, 14, bitrate, 0);
				long position = 0;
	    		
				if (hlsManager != null) {
					position = hlsManager.getBytesLength();
				}
				
	    		
	    		bundle.putLong("BytesLenPositionKey", position);
	    		msg.setData(bundle);

				try {
					clientMessenger.send(msg);
				} catch (Exception e) {
					Logger.error(TAG, "Error sending messsage. notifyClientBandwidth");
					e.printStackTrace();
				}
				
				lastNotifiedBitrate = bitrate;
			}
		}
    }
    
    // Notification from the ping task
	public void sendQueueStatus(int buffersInQueue, int segmentsProcessed, int queuedSegments) {
		
		if (clientMessenger == null) return;
		
		Bundle bundle = new Bundle();
		
		// arg1 is the native queue count and arg2 the processed-segment count; the bundle adds the
		// segments still to download and the last PTS.
		Message msg = Message.obtain(null, 8, buffersInQueue, segmentsProcessed);
		
		bundle.putInt("BuffersToDownloadPositionKey", queuedSegments);
		bundle.putLong("LastPtsPositionKey", nativeHelper.getLastPTS());
		msg.setData(bundle);

		try {
			clientMessenger.send(msg);
		} catch (Exception e) {
			Logger.error(TAG, "Error sending messsage. sendNumberOfQueuedSegments");
			e.printStackTrace();
		}
    }
	
	private void notifyPlaybackFinished() {
		if (clientMessenger != null) {
			// Sends message 19 once per start or seek cycle, even though the status loop checks
			// every second.
			if (restartPending == false) {
				restartPending = true;
				
				sendClientMessage(19, currentBitrate, 0);
			}
		}
	}
	
	private void seekPlayback(int positionToSeek) {
		// The lock is reentrant, so the recursive seek to 0 below can take it again on the same
		// thread.
		lock.lock();
		seekSegment = hlsManager.seek(positionToSeek);
		Logger.debug(TAG, "Seek result is null: " + (seekSegment == null));
		
		if (seekSegment == null) {
			Logger.debug(TAG, "Error while seeking. Going to the start of the playback");
			// A failed seek to any non-zero position retries at 0; if 0 also fails, seekSegment
			// stays null and seeking keeps its previous value.
			if (positionToSeek != 0) {
				seekPlayback(0);
			}
			
		} else {
			seeking = true;
		}
		lock.unlock();
	}
    
	public void onPlaylistLoaded(BandwidthInfo[] result) {
		// arg1 0 means success and carries the bandwidth array; arg1 1 means failure and carries
		// currentBitrate in arg2.
		Message msg = Message.obtain(null, 4);
		
		if (result != null) {
			msg.arg1 = 0;
			Bundle data = new Bundle();
			data.putParcelableArray("Bandwidths", result);
			msg.setData(data);
			state = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;
		} else {
			msg.arg1 = 1;
			msg.arg2 = currentBitrate;
		}
		
		if (clientMessenger != null) {
			try {
				clientMessenger.send(msg);
			} catch (RemoteException e) {
				Logger.error(TAG, "Failed to send MSG_MAIN_PLAYLIST_IS_LOADED message to the client");
				// A failed send undoes the state change, so a later start request is rejected.
				state = ServerState.IS_STOPPED;
			}
			
		}

	}
	
	/**
	 * Returns false only when the send throws; with no client registered it returns true, and the
	 * seek restart below relies on that.
	 */
	private boolean sendClientMessage(int status, int param1, int param2) {
		if (clientMessenger != null) {
			Message msg = Message.obtain(null, status);
			msg.arg1 = param1;
			msg.arg2 = param2;
			try {
				clientMessenger.send(msg);
			} catch (RemoteException e) {
				Logger.error(TAG, "Failed to send message to the client");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private boolean sendSegmentDownloaded(int segmentDownloadedEvent, String url, byte[] data) {
		if (clientMessenger != null) {
			Message msg = Message.obtain(null, segmentDownloadedEvent);
			Bundle bundle = new Bundle();
			bundle.putString("SegmentDownloadedUrlKey", url);
			bundle.putByteArray("SegmentDownloadedDataKey", data);
			msg.setData(bundle);
			try {
				clientMessenger.send(msg);
			} catch (RemoteException e) {
				Logger.error(TAG, "Failed to send message to the client");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private void stopPlayback(boolean stopManager) {
		
		
		// onSegmentDownloaded rejects segments in IS_STOPPING and in IS_STOPPED, so segments that
		// arrive during the stop are dropped.
		state = ServerState.IS_STOPPING;
		
		if (hlsManager != null) {
			hlsManager.stop(stopManager);
		}
		
		nativeHelper.stopServer();
		
		samplesInCache = 0;
		segmentsProcessed = 0;
		
		state = ServerState.IS_STOPPED;
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return serviceMessenger.getBinder();
	}
	
	@Override
    public void onDestroy() {
        
        super.onDestroy();
    }
	
	@Override
	public boolean onUnbind(Intent intent) {
		// The client is cleared and the status loop cancelled before stopping, so no status tick
		// runs after the stop; returning false means onRebind is not called for later binds.
		clientMessenger = null;
		handler.removeMessages(9);
		stopPlayback(true);
		
		stopSelf();
		
		return false;
	}
	

	
	@Override
	public void onPlaybackError(int event, int bitrate) {
		// Forwarded as message 22, with the bitrate in arg1 and the event code in arg2.
		currentBitrate = bitrate;
		sendClientMessage(22, bitrate, event);
	}

	@Override
	public boolean isSeekPending() {
		return seekSegment != null;
	}
    
    @Override
    public int getNetsessionMode() {
    	return netsessionMode;
    }

    public enum ServerState {
    	IS_STOPPED,
    	IS_MAIN_PLAY_LIST_OBTAINED,
    	IS_WAITING_FOR_START,
    	IS_PLAYING,
    	IS_STOPPING,
    }

	@Override
	public boolean onSegmentDownloaded(String url, byte[] data, int segDuration, boolean firstSegment, boolean password, int dvrWindow, int subSec, boolean discId) {
		// Each downloaded segment is forwarded to the client before the state check, including
		// segments that are then rejected.
		sendSegmentDownloaded(23, url, data);
		
		if (state != ServerState.IS_PLAYING && state != ServerState.IS_WAITING_FOR_START) {
			
			return false;
		}
		
		lock.lock();
		if (seekSegment != null) {
			Logger.debug(TAG, "Seeking pending: " + seeking + ".  SegmentUrl: " + seekSegment.url + " . url: " + url);
		}
		
		// While a seek is pending, segments other than the seek target are skipped but still
		// reported as handled.
		if (seeking == true && seekSegment != null && seekSegment.url.equalsIgnoreCase(url) == false) {
			Logger.debug(TAG, "Seeking pending. No processing segment: " + url);
			lock.unlock();
			return true;
		}
		
		Logger.debug(TAG, "Samples in cache: " + samplesInCache + " Next Url: " + url + " - State: " + state);
		
		Logger.debug(TAG, "Process buffer. Size: " + data.length);
		
		
		int cppResult = -1;
		int retryCount = 0;
		// Up to three native attempts, 200 ms apart, on the callback's thread while the lock is
		// held.
		while( retryCount < 3 ) {
			cppResult = nativeHelper.processSegment(url, data, seeking);
			if (cppResult != 0) {
				
				Logger.debug(TAG, "Error processing the segment! Retries: " + retryCount);
				
				retryCount++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
			} else {
				if (retryCount > 0) {
					Logger.debug(TAG, "Recovered from error!");
				}
				break;
			}
		}
		
		// After three failures the client receives error event 6 and the callback returns false.
		if (cppResult != 0) {
			Logger.error(TAG, "Failed to process the media segment");
			onPlaybackError(6, currentBitrate);
			lock.unlock();
			return cppResult == 0;
		}
		

		
		segmentsProcessed++;
		
		// Trace: the first success raises samplesInCache from 0 to 1; the second success, still in
		// IS_WAITING_FOR_START, starts the server.
		if (samplesInCache >= 1) {
			
			if (state == ServerState.IS_WAITING_FOR_START) {
				String message = String.format("Starting Server. Port: %d, Duration: %d seconds", 7655, hlsManager.getDuration());
				Logger.debug(TAG, message);
				
				// Live streams pass 0 as the start offset and VOD streams pass the duration.
				cppResult = nativeHelper.startServer(7655, 
						hlsManager.isLive() == true ? 0 : hlsManager.getDuration());
				int startMode = -1;
				int startOffset = 0;
				if (cppResult == 0) {
					state = ServerState.IS_PLAYING;
					if (hlsManager.isLive()) {
						startOffset = hlsManager.getLiveStartOffset();
						startMode = 0;
					} else {
						startOffset = hlsManager.getDuration();
						startMode = 1;
					}

				}
				Logger.debug(TAG, "Sending start command to the media client. Result: " + startMode);
				// arg1 is 0 for live, 1 for VOD and -1 if the server start failed; arg2 is the
				// start offset.
				sendClientMessage(6, startMode, startOffset);
				
				Message msg = handler.obtainMessage(9);
				// Starts the status loop that message 9 handles.
				handler.sendMessageDelayed(msg, 1000);
				
			} else {
				
				// When the seek target is processed, the countdown is set to 3 and then drops to 2
				// in the same call.
				if (seeking) {	
					Logger.debug(TAG, "Seeking pending. Setting cache size: 1");
					pendingCacheSize = 3;
					seeking = false;
				}
				
				if (pendingCacheSize > 0) {
					pendingCacheSize--;
				}
				
				
				// Trace: the target leaves 2, the next segment 1, the one after 0, and then the
				// client is told to restart; it happens earlier if nothing remains to download.
				if (seekSegment != null && (pendingCacheSize == 0 || hlsManager.getSegmentsToDownload() == 0) ) {
					pendingCacheSize = -1;
					Logger.debug(TAG, "Restarting playback after a seeking operation");
					// If the send fails, seekSegment stays set while pendingCacheSize is already
					// -1, so a retry happens only once no segments remain to download.
					if (sendClientMessage(11, seekSegment.position, 0)) {
						seekSegment = null;
						restartPending = false;
					}
					
				}
			}
		} else {
			samplesInCache++;
		}
		
		lock.unlock();
		// Fails when the playback server could not be started
		return cppResult == 0;
	}

	@Override
	public int getBandwidth() {
		return 0;
	}

	@Override
	public int getBuffersInQueue() {
		return nativeHelper.getBuffersInQueue();
	}
}
