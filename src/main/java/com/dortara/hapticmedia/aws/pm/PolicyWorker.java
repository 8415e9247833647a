package com.dortara.hapticmedia.aws.pm;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dortara.hapticmedia.vending.Credentials;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a simple class to handle background processing
 * bound to a given thread. It is comprised of a looper and callback
 * and will keep the thread running until it is commanded to
 * (shutdown).
 */
class PolicyWorker implements FileDownloader.DownloadListener {
	private Handler mHandler;
	/**
	 * Volatile because it is written on the worker thread in the shutdown message and read from
	 * the callers' threads.
	 */
	volatile boolean running;
	Looper looper;
	HandlerThread workerThread;
	private String cachePath;
	private List<ReadyListener> listeners;
	private Handler.Callback callback = new WorkerCallback(this);
	static final String TAG = PolicyWorker.class.getSimpleName();
	FileDownloader downloader;
	File cacheFile;

	PolicyWorker(String cachePath) {
		this.running = false;
		this.cachePath = cachePath;
		this.listeners = new ArrayList<ReadyListener>();
		// The thread is started and its looper fetched before the handler is created; getLooper
		// blocks until the looper exists.
		this.workerThread = new HandlerThread(TAG);
		workerThread.start();
		this.looper = workerThread.getLooper();
		this.mHandler = new Handler(this.looper, this.callback);
		this.running = true;
		this.cacheFile = new File(cachePath);
		this.downloader = new FileDownloader(this, cacheFile);

	}
	
	final void addListener(ReadyListener rl) {
		synchronized(this) {
			listeners.add(rl);
		}
	}

	/**
	 * Runs on the worker thread, while addListener runs under the lock, so iteration is not
	 * guarded against concurrent adds.
	 */
	final void notifyReady() {
		for(ReadyListener rl : listeners)
			rl.onPathReady(this.cachePath);
	}


	
	final void drainListeners() {
		for(ReadyListener rl : listeners) {
			
		}
	}


	interface ReadyListener {
		void onPathReady(String path);
	}

	final void startDownloader() {
		this.downloader.start();
	}
	
	
	/* Start an asynchronous call to verify the integrity of an item.
	 * This call will not block.
	 */
	public final void requestVerify(Credentials URIdata) {
	    // Message codes are shared with WorkerCallback: 0 verify, 1 download, 2 start downloader,
	    // 4 updated, 5 shutdown, -1 clear, -2 clear if expired.
	    Message msg = mHandler.obtainMessage(0);
	    Bundle b = new Bundle();
	    // For verify, the checksum travels in the extra value; for download, the URL is in the
	    // extra key.
	    String checksum =  URIdata.getExtraValue();
	    b.putString("cksm", checksum);
	    msg.setData(b);   
	    mHandler.sendMessage(msg);

	}

	public final void requestDownload(Credentials URIdata) {
	    Message msg = mHandler.obtainMessage(1);
	    Bundle b = new Bundle();
	    String url = URIdata.getExtraKey();
        String checksum = URIdata.getExtraValue();
        b.putString("url", url);
        b.putString("cksm", checksum);
        msg.setData(b);
        mHandler.sendMessage(msg);
	}

	
	
	final void startDownload() {
	    Message m = mHandler.obtainMessage(2);
	    mHandler.sendMessage(m);
	}
	
	
	final void shutdown() {
	    /* Drop all pending messages and queue the shutdown message. */
	   if (running) {
               // Dropping queued work first means pending downloads or verifies never run once
               // shutdown is requested.
               mHandler.removeCallbacksAndMessages(null);
               // The shutdown code is 5, handled on the worker thread so the looper quits from its
               // own thread.
               mHandler.sendEmptyMessage(5);
           }
	}
	
	public final void clearCache() {
            mHandler.sendEmptyMessage(-1);
	}
	
	
	public final void cleanupIfExpired() {
	    mHandler.sendEmptyMessage(-2);
	}

	@Override
	public final void notifyUpdated() {
	    mHandler.sendEmptyMessage(4);
	}

}
