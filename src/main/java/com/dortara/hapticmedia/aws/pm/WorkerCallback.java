package com.dortara.hapticmedia.aws.pm;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * Handles the messages posted to the policy worker's thread.
 */
final class WorkerCallback implements Handler.Callback {
    final PolicyWorker owner;
       
	WorkerCallback(PolicyWorker owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch(msg.what) {
		//CHECK CHECKSUM - CALLBACK
		case 0:
			String desiredChecksum = msg.getData().getString("cksm");
			String currentChecksum;
			// The checksum is computed before the existence check, so compute is also called on a
			// missing file.
			currentChecksum = FileChecksum.compute(owner.cacheFile);
				// A null expected checksum counts as a mismatch, so an existing file is deleted.
				if (desiredChecksum != null && owner.cacheFile.exists()
						&& currentChecksum.equalsIgnoreCase(desiredChecksum)) {
					owner.notifyReady();
				} else if (owner.cacheFile.exists()) {
					// Checksum missing or mismatched: drop the package
					owner.cacheFile.delete();
				}
				break; // end case CHK_CHECKSUM

		//DOWNLOAD A NEW PACKAGE
		case 1:
                        String url = msg.getData().getString("url");
                        String cksm = msg.getData().getString("cksm");
                        owner.downloader.prepare(url, cksm);
                        // Downloading is posted as a separate message rather than run inline, so
                        // other queued messages can be handled in between.
                        if(owner.downloader.needsDownload()) {
                           owner.startDownload();
                        } else if (owner.cacheFile.exists()) { //check if completed file is expired.
                            Date d = new Date();
                            // Only checks the expiry; nothing is deleted here.
                            owner.downloader.isExpiredAt(d);
                        }
	    	break; // end case REQNEW_PACKAGE
	    case 2: //starts the downloader
	    	owner.startDownloader();
	    	break;

		//GETS CALLED AFTER THE FILE DOWNLOADS
	    case 4:
	    	owner.notifyReady();
	    	break;
	    case 3:
	    	owner.drainListeners();
	    	break;

	    // SHUTDOWN
	    case 5:
	        // Guards against a second shutdown message after the looper has already quit.
	        if (owner.running) {
	            owner.downloader.cancel();

	            owner.looper.quit();
	            owner.workerThread.quit();
	            owner.running = false;
	        }


	        break;
		// CLEAR CACHE
		case -1:
			if(owner.cacheFile.exists())
				owner.cacheFile.delete();
			break;
		// CLEAR CACHE IF EXPIRED
		case -2:
			if(owner.cacheFile.exists()) {
				if ( owner.downloader.isExpired()) {
					owner.cacheFile.delete();
				}
			}
			break;
		}
		// Returning true marks every message as handled, including unknown codes, so the Handler's
		// own handleMessage never runs.
		return true;
	}

}
