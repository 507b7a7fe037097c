/*
 * Downloads a URL into a file in the app-specific music folder on a background AsyncTask that
 * starts as soon as RecordExporter is built. When the copy stops, the file is either copied into
 * the shared audio collection and kept, or deleted, depending on the keep flag. setKeep both
 * chooses the outcome and stops the download; finalize does the same with keep set to false.
 */
package com.galmenix.fm.modules.record;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RecordExporter {
	final private ExportTask task;

	public RecordExporter(Context context, String path, String path2) {
		// The second constructor argument is the source URL and the third the file name, matching
		// the ExportParams parameter order.
		task = (ExportTask) new ExportTask().execute(new ExportParams(context, path, path2));
	}

	public void setKeep(boolean keep) {
		// Any call also stops the download, since ExportTask.setKeep always cancels.
		this.task.setKeep(keep);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// If the exporter is collected while the task is running, the recording is discarded.
		if (task != null) {
			task.setKeep(false);
		}
	}

	private static class ExportParams {
		private final Context context;
		private final String fileName;
		private final String url;

		public ExportParams(Context contextl, String urll, String filenamel) {
			this.context = contextl;
			this.url = urll;
			this.fileName = filenamel;
		}

		public Context getContext() {
			return context;
		}

		public String getFileName() {
			return fileName;
		}

		public String getUrl() {
			return url;
		}
	}

	private static class ExportTask extends AsyncTask<ExportParams, Integer, Boolean> {
		/**
		 * Volatile because the UI thread writes these flags while doInBackground reads them.
		 */
		private volatile boolean cancelled = false;
		private volatile boolean keep = true;

		public void cancelExport() {
			this.cancelled = true;
			// cancel(false) does not interrupt the thread; the copy loop stops through the
			// cancelled flag instead.
			cancel(false);
		}

		public void setKeep(boolean keep) {
			this.keep = keep;
			cancelExport();
		}


		/**
		 * After cancel, AsyncTask delivers the result here instead of onPostExecute.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// Copies the recorded file into the shared music collection, or deletes it if it should not be kept
		private void saveToMediaStore(Context context, File file) {
			if (!this.keep) {
				if (file != null && file.exists()) file.delete();
				return;
			}

			final var resolver = context.getContentResolver();

			// API 29 and later address the primary external volume by name; older versions use the
			// fixed external audio URI.
			final var collection = (Build.VERSION.SDK_INT >= 29)
					? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
					: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			final var values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Audio.Media.ALBUM, "PeaFm Records");
			values.put(MediaStore.Audio.Media.ALBUM_KEY, "com.galmenix.fm:records");
			if (Build.VERSION.SDK_INT >= 29) {
				// RELATIVE_PATH only exists from API 29, so older versions leave placement to the
				// system.
				values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "PeaFm Records");
			}

			final Uri uri = resolver.insert(collection, values);
			// Returns without copying when the insert fails.
			if (uri == null) return;

			// The resources close in reverse order, so the source file is closed before the
			// destination stream.
			try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
				 final OutputStream out = new FileOutputStream(pfd.getFileDescriptor());
				 final InputStream fin = new FileInputStream(file)) {
				// Copies in chunks of up to 1024 bytes; a read of 0 or -1 ends the loop.
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = fin.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(ExportParams... params) {
			// Only the first parameter set is used.
			final Context context = params[0].getContext();
			final String url = params[0].getUrl();
			final String fname = params[0].getFileName();

			BufferedInputStream bufferIs;
			{

				URL s = null;
				try {
					s = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return false;
				}
				BufferedInputStream temp = null;
				try {
					// Wraps the network stream with a 1000-byte buffer, which makes the
					// single-byte reads below cheap.
					temp = new BufferedInputStream(s.openStream(), 1000);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				bufferIs = temp;
			}

			// Lands in the app's private music folder until saveToMediaStore decides what happens
			// to it.
			final var fileR = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), fname);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileR);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Copy the stream byte by byte until it ends or the export is cancelled; both streams are
			// closed after, and nothing is copied when the file could not be opened
			try (bufferIs; OutputStream out = fos) {
				// Returning here still closes the download stream through try-with-resources.
				if (fos == null) return false;
				int m = 0;
				// The flag is checked after each written byte, so at least one byte is read before
				// a cancellation is noticed.
				do {
					m = bufferIs.read();
					if (m == -1) break;
					fos.write(m);
				} while (!this.cancelled);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached after a normal end, a cancellation or an I/O error, so the file may hold
			// only part of the stream.
			saveToMediaStore(context, fileR);

			// Reports false when the download or the file could not be opened. Other failures are only
			// printed.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
		}
	}
}
