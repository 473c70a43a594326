package com.ixvalio.antecipadosdk.Listener;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * A RequestBody used to supervise the uploading progress.<br/>
 * 
 * 
 */
public class ProgressRequestBody extends RequestBody {
	/** Callback used to listen to the uploading progress. **/
	public interface ProgressListener {
		/**
		 * callback on each step update.
		 * 
		 * @param id
		 *            The id of the asset
		 * @param uploaded
		 *            The byte length uploaded
		 * @param total
		 *            The total bytes to be uploaded(the length of the asset)
		 */
		void onProgressUpdate(long id, long uploaded, long total);

		/**
		 * Callback called when the uploading is finished.
		 * 
		 * @param id
		 *            The id of the asset
		 */
		void onProgressFinish(long id);
        
        /**
         * Called directly on the uploading thread, not on the main thread. It fires when the file
         * cannot be opened or read, or when a sink write fails.
         */
        void onProgressError(long id);
	};

	/** The file to be uploaded. **/
	private File mFile;

    private String mContentType;
    
    /** The id of the asset. **/
    private long mIdentifier;

	/** The default buffer size = 4096 bytes. **/
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/** The callback to be notified. **/
	private ProgressListener mListener;

	/**
	 * Construct a request body.
	 * 
	 * @param file
	 *            The target file.
	 * @param identifier
	 *            The id of the asset.
	 * @param listener
	 *            The listener.
	 */
	public ProgressRequestBody(String contentType, File file, long identifier,
			ProgressListener listener) {
        this.mContentType = contentType;
		mFile = file;
		mIdentifier = identifier;
		mListener = listener;
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse(this.mContentType);
	}

	@Override
	public long contentLength() { // returns the length of the asset.
		// Must match the byte count writeTo sends. If the file changes size between the two calls,
		// the declared length is wrong.
		return mFile.length();
	}

	@Override
    public void writeTo(BufferedSink sink) throws IOException {
		long totalLength = mFile.length();

		byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];

		int sizeRead;
		long uploadedLength = 0;

		// Progress updates are posted to the main looper, so listeners may touch views there.
		// Error and finish callbacks run on the calling thread instead, possibly before the posted
		// updates arrive.
		Handler handler = new Handler(Looper.getMainLooper());

		FileInputStream fis = null;
		IOException error = null;
		try {
			fis = new FileInputStream(mFile);

			// Each update reports the bytes written before the current chunk. A 10,000-byte file
			// gives 0, 4096 and 8192, never the total.
			while ((sizeRead = fis.read(buffer)) != -1) { // reads the buffer
															// from the file
															// stream

				// update the listener's progress
				handler.post(new ProgressUpdater(uploadedLength, totalLength));

				uploadedLength += sizeRead; // update the sum of the currently
											// read buffer length

				sink.write(buffer, 0, sizeRead); // write the data that received
													// from the InputStream.
			}

		} catch (FileNotFoundException e) {
			mListener.onProgressError(mIdentifier);
			error = e;
		} catch (IOException e) {
			mListener.onProgressError(mIdentifier);
			error = e;
		}

		try {
            if(fis != null){
                fis.close(); // close the FileInputStream
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After the error callback the failure goes on to the request, so a cut body is not taken
		// as sent; onProgressFinish comes only when the whole file was written.
		if (error != null) {
			throw error;
		}
		mListener.onProgressFinish(mIdentifier); // update the listener
	}

	/**
	 * The progress updater.
	 * 
	 */
	private class ProgressUpdater implements Runnable {

		/** The uploaded length **/
		private long mUploaded;

		/** The total length **/
		private long mTotal;

		/**
		 * Create an updater.
		 * 
		 * @param uploaded
		 *            The uploaded length
		 * @param total
		 *            The total length
		 */
		public ProgressUpdater(long uploaded, long total) {
			mUploaded = uploaded;

			mTotal = total;
		}

		@Override
		public void run() {
			mListener.onProgressUpdate(mIdentifier, mUploaded, mTotal);
		}
	}
}
