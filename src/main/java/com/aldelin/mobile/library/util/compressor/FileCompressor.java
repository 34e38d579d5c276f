package com.aldelin.mobile.library.util.compressor;

import android.content.Context;
import android.os.AsyncTask;

import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses a list of files in a background task
 */
public abstract class FileCompressor {
	/**
	 * Error codes passed to onCompressedFile; 0 means success.
	 */
	public final int ERROR_ACCESS = 1;
	public final int ERROR_NOT_FILE = 2;
	public final int ERROR_NOT_EXIST = 3;
	public final int ERROR_COMPRESS_FAILED = 4;
	public final int ERROR_FILE_NOT_SUPPROT = 5;
	private Context mContext;
	private FileFilter mFilter;
	private OnFileCompressedListener mOnFileCompressedListener;
	private List<String> mOriginalPaths;
	/**
	 * 1000 - 300 = 700 ms minimum per file.
	 */
	private final int MINIUM_PROCESS_TIME = 1000 - 300;

	public FileCompressor(Context context) {
		mContext = context;
	}

	/**
	 * Implement this method for compression of a single file
	 * 
	 * @param filePath
	 * @return The compressed file
	 */
	public abstract File compressAndSave(String filePath);

	/**
	 * Implement if you need to do something after the compression task for the
	 * whole filelist is finished
	 * 
	 * @param resultPath
	 *            List of the files' absolute file path. If compressing is
	 *            failed on a file, its path will be path of the original file
	 */
	public abstract void onCompressTaskFinish(List<String> resultPath);

	public void setFileFilter(FileFilter filter) {
		mFilter = filter;
	}

	/**
	 * Implement this to do something before the compression task is started
	 * 
	 * @param oringinalPath
	 */
	public void onBeforeCompressTaskStart(Context context, List<String> oringinalPath) {

	}

	/**
	 * Implement this to do something at the very beginning of compressing a
	 * file
	 * 
	 * @param file
	 *            The File to be compressed
	 * @param index
	 *            The file index in the file list
	 * @param totalCount
	 */
	public void onStartCompressFile(File file, int index, int totalCount) {

	}

	/**
	 * This method is called after a file has been compressed. The default
	 * implemetation does nothing.
	 * 
	 * @param fileIndex
	 *            The file index in the file list
	 * @param filePath
	 *            The original file path list
	 * @param errCode
	 *            0 for success, or error code
	 */
	public void onCompressedFile(int fileIndex, List<String> filePath, int errCode) {

	}

	/**
	 * Start to compress files. An empty or illegal list gives an empty
	 * result list.
	 * 
	 * @param path
	 *            The file paths to be compressed
	 */
	public void startCompress(List<String> path) {
		mOriginalPaths = path;
		// A new task is started on each call and mOriginalPaths is overwritten, so overlapping
		// calls share that field.
		new CompressTask().execute(mOriginalPaths);
	}

	public void setOnFileCompressedListener(OnFileCompressedListener l) {
		mOnFileCompressedListener = l;
	}

	/**
	 * Compressing task for the file list
	 */
	private class CompressTask extends AsyncTask<List<String>, Integer, List<String>> {

		List<String> mFilePath;
		int mTotalCount;

		@Override
		protected void onPreExecute() {
			onBeforeCompressTaskStart(mContext, mOriginalPaths);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length == 1) {
				int index = values[0];
				onStartCompressFile(new File(mFilePath.get(index)), index, mTotalCount);
			} else if (values.length == 2) {
				onCompressedFile(values[1], mOriginalPaths, values[0]);
			}
		}

		@Override
		protected List<String> doInBackground(List<String>... path) {
			List<String> result;
			// An empty or rejected list gives an empty result, which fails the size check in
			// OkFileUploader and skips its upload.
			if (path.length != 0 && Utils.isListlegal(path[0])) {

				// The paths are copied, so later changes to the caller's list do not affect this
				// run.
				mFilePath = new ArrayList<String>();
				mFilePath.addAll(path[0]);
				mTotalCount = mFilePath.size();
				result = new ArrayList<String>(mFilePath.size());

				int i = 0;
				for (String filePath : mFilePath) {
					long start = System.currentTimeMillis();

					// Notify the current file info are ready
					int errCode;
					// A single value means a file is starting; two values mean it has finished,
					// which is how onProgressUpdate tells them apart.
					publishProgress(i);
					File tempFile = null;
					if (mFilter != null) {
						if (mFilter.accept(new File(filePath))) {
							tempFile = compressAndSave(filePath);
							errCode = validate(tempFile);
						} else {
							errCode = FileCompressor.this.ERROR_FILE_NOT_SUPPROT;
						}
					} else {
						tempFile = compressAndSave(filePath);
						errCode = validate(tempFile);
					}

					// Failed files keep their original path, so the result always has one entry
					// per input in the same order.
					if (errCode == 0) {
						result.add(tempFile.getAbsolutePath());
					} else { // If compressing is failed, add original file path
						result.add(filePath);
					}

					long time = System.currentTimeMillis() - start;
					Debug.print("#Time of compressing:" + time);

					// Each file takes at least MINIUM_PROCESS_TIME ms
					if (time < MINIUM_PROCESS_TIME) {
						try {
							Thread.sleep(MINIUM_PROCESS_TIME - time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Error code comes first and index second, the reverse of onCompressedFile's
					// argument order.
					publishProgress(errCode, i++);
				}

			} else {
				result = new ArrayList<String>(0);
			}
			return result;
		}

		int validate(File file) {
			// Checks run in order: null, missing, not a regular file, unreadable; the first
			// failure wins.
			return (file == null) ? ERROR_COMPRESS_FAILED : ((!file.exists()) ? ERROR_NOT_EXIST : ((!file.isFile()) ? ERROR_NOT_FILE : ((!file
					.canRead()) ? ERROR_ACCESS : 0)));
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// The subclass hook runs before the listener.
			onCompressTaskFinish(result);
			if (mOnFileCompressedListener != null)
				mOnFileCompressedListener.onCompressed(result);
		}
	}

	public interface OnFileCompressedListener {
		void onCompressed(List<String> resultPath);
	}
}
