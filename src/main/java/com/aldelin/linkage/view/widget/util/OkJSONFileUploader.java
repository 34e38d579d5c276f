/*
 * Builds a single JSON request body and posts it on an AsyncTask. Callers add string fields,
 * nested string maps and files, which are read whole and Base64-encoded into the JSON, and then
 * call uploadFile or postData. The task calls onPreUpload, adds a tqmobile field, reports the file
 * total to onFilePreUpload, and posts the JSON text synchronously in the background. It then
 * clears all added data and passes the response to onUploadCompletely. The task also implements
 * ProgressRequestBody2's listener, whose callbacks reach the per-file hooks through
 * publishProgress, with FILE_UPLOADED_TAG marking a finished-file report.
 */
package com.aldelin.linkage.view.widget.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.framework.internet.okhttp.ProgressRequestBody2;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.Base64Util;
import com.aldelin.mobile.library.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传的适配基类，不能直接使用
 */
public abstract class OkJSONFileUploader {

  /**
   * Counts the files added by addFileList and addFileBody; the task decrements it as files finish,
   * and reset clears it.
   */
  private int mFileCount;

  private UploadTask mUTask;
  public Context mContext;
  /**
   * Placed in the first progress value to mark a finished-file report rather than a byte count.
   */
  protected final int FILE_UPLOADED_TAG = -1;

  /**
   * The request body shared by the add methods, the task and reset, which replaces it with an
   * empty object after each run or cancel.
   */
  private JSONObject requestJsonObject = new JSONObject();

  private long mTotalFileLength = 0;

  public OkJSONFileUploader(Context context) {
    this.mContext = context;
  }

  public OkJSONFileUploader addMap(Map<String, String> params) {
    // A null map adds nothing; entries go through addStringBody, so null keys are dropped and null
    // values become empty strings.
    if (params == null) {
      return this;
    }
    for (Map.Entry<String, String> entry : params.entrySet()) {
      addStringBody(entry.getKey(), entry.getValue());
    }
    return this;
  }

  /**
   * 生成json值，
   * @param params
   * @param objName
   * @return
   */
  public OkJSONFileUploader addMap(Map<String, String> params,String objName) {
    try {
      // Stores the map as a nested object under objName and replaces any earlier value for that
      // key.
      requestJsonObject.put(objName,addStringBodyToJSONObject(params));
    } catch (JSONException e) {
      Debug.Log(e);
    }
    return this;
  }

  /**
   * 添加上传文件集合转换为字符串
   * @param attachFiles
   * @return
   */
  public OkJSONFileUploader addFileList(List<AttachFile> attachFiles) {
    if(attachFiles!=null&&attachFiles.size()>0){
      try {
        JSONArray jsonArray=new JSONArray();

        // Each file is read and Base64-encoded into its AttachFile, then copied into an object
        // with fileName, attachType and fileData. A file that fails to read is logged and left
        // out, and only the files included are counted.
        for(int i=0;i<attachFiles.size();i++){
          AttachFile attachFile=attachFiles.get(i);
          try {
            attachFile.setFileData(encodeImage(attachFile.getPhysicsFullFileName()));
          } catch (IOException e) {
            Debug.Log(e);
            continue;
          }

          JSONObject jsonFile=new JSONObject();
          jsonFile.put("fileName", attachFile.getFileName());
          jsonFile.put("attachType", attachFile.getAttachType());
          jsonFile.put("fileData", attachFile.getFileData());

          jsonArray.put(jsonFile);
          mFileCount++;
        }
        // The array is stored under files even when every file failed, in which case it is empty;
        // it replaces any files array from an earlier call.
        requestJsonObject.put("files", jsonArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  public void uploadFile(String targetUrl, String attributeName, File file) {
    addFileBody(attributeName, file);
    uploadFile(targetUrl);
  }

  public void uploadFile(String targetUrl) {
    // A new task is created for each call because an AsyncTask instance can be executed only once;
    // abort cancels only the latest task.
    mUTask = new UploadTask();
    mUTask.execute(targetUrl);
  }

  public void postData(int urlResId) {
    // Resolves the string resource through URLManager.getRealUrl before posting.
    postData(URLManager.getRealUrl(Utils.getString(urlResId)));
  }

  public void postData(String targetUrl) {
    uploadFile(targetUrl);
  }

  /**
   * 添加Json文件
   * @param key
   * @param file
   * @return
   */
  public OkJSONFileUploader addFileBody(String key, File file) {
    // The file must be an existing regular file; otherwise only a FileNotFoundException is logged
    // and nothing is added. A read failure is printed and the file is still counted.
    if (file.isFile() && file.exists()) {
      try {
        requestJsonObject.put(key, encodeImage(file.getPath()));
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      mFileCount++;
    } else {
      Debug.Log(new FileNotFoundException("The file " + file.getName()
          + " for uploading is not found"));
    }
    return this;
  }

  /**
   * 添加字符串
   * @param key
   * @param value
   * @return
   */
  public OkJSONFileUploader addStringBody(String key, String value) {
    try {
      // A null key is skipped, and a null value is stored as an empty string so that the key still
      // appears.
      if (key != null){
        final String val = value == null ? "" : value;
        requestJsonObject.put(key, val);
      }
    } catch (Exception e) {
      Debug.Log(e);
    }
    return this;
  }

  /**
   * Builds a separate object with the same null rules as addStringBody and leaves the request body
   * untouched.
   */
  public JSONObject addStringBodyToJSONObject(Map<String, String> params) {
    JSONObject jsonObject=new JSONObject();
    try {
      if (params != null){
        for (Map.Entry<String, String> entry : params.entrySet()) {
          if (entry.getKey() != null){
            final String val = entry.getValue() == null ? "" : entry.getValue();
            jsonObject.put(entry.getKey(), val);
          }
        }
      }
    } catch (JSONException e) {
      Debug.Log(e);
    }
    return jsonObject;
  }

  public OkJSONFileUploader removeContentBody(String key) {
    requestJsonObject.remove(key);
    return this;
  }

  /**
   * 清空数据
   */
  public void reset() {
    // Called after each run completes or is cancelled, so an uploader must be filled again before
    // it posts again.
    requestJsonObject = new JSONObject();
    mFileCount = 0;
    mTotalFileLength=0;
  }

  /**
   * 中断上传
   */
  public void abort() {
    // Cancels with interruption, which leads AsyncTask to call onCancelled, and so reset, instead
    // of onPostExecute.
    mUTask.cancel(true);
  }

  /**
   * 上传前
   */
  public abstract void onPreUpload();

  /**
   * 上传完成
   * @param isErrorMsg
   * @param result
   */
  public abstract void onUploadCompletely(boolean isErrorMsg, String result);

  /**
   * 文件上传前
   * @param totalFileLength
   * @param fileCount
   */
  protected void onFilePreUpload(long totalFileLength, int fileCount) {}

  /**
   * 文件上传
   * @param uploadingFile
   * @param totalFileLength
   * @param uploadedLength
   * @param fileIndex
   */
  protected void onFileUploading(File uploadingFile, long totalFileLength,
      long uploadedLength, int fileIndex) {}

  /**
   * 文件上传完成
   * @param uploadedFile
   * @param remainFilesCount
   */
  protected void onFileUploaded(File uploadedFile, int remainFilesCount) {}

  private final class UploadTask extends AsyncTask<String, Integer, String>
      implements ProgressRequestBody2.OnFileUploadingListener {
    /**
     * Holds the error flag passed to onUploadCompletely, the 1-based index of the current file and
     * the file being sent.
     */
    boolean mIsErrorCaught;
    int mIndex;
    File mCurrentUploadingFile;

    @Override protected void onCancelled() {
      Debug.print("#Upload task canceled");
      reset();
    }

    @Override protected void onPreExecute() {
      // Runs on the main thread before doInBackground, so the tqmobile field is in the body before
      // the JSON text is built.
      onPreUpload();
      readEntityFromBuffer();
      if (mFileCount > 0) {
        mIndex = 0;
        onFilePreUpload(mTotalFileLength, mFileCount);
      }
    }

    /**
     * 文件上传前
     * @param file
     */
    @Override public void beforeFileUploaded(File file) {
      // Runs before each file, and mIndex starts at 0, so the first file gets index 1.
      mIndex++;
      mCurrentUploadingFile = file;
    }

    @Override protected String doInBackground(String... params) {
      return doUpload(params[0]);
    }

    /**
     * 进度改变时，改变进度值，显示上传进度对话框
     * @param uploadingFile     上传文件
     * @param allFileLength     文件大小
     * @param uploadLength      已上传大小
     */
    @Override public void onUploading(final File uploadingFile, long allFileLength, long uploadLength) {
      // Both lengths are narrowed to int so they can travel through publishProgress.
      publishProgress((int) allFileLength, (int) uploadLength);
    }

    @Override protected void onProgressUpdate(Integer... values) {
      // A first value equal to FILE_UPLOADED_TAG means a file finished and the second value is the
      // count still remaining; any other value is a byte report for the current file.
      if (values[0] != FILE_UPLOADED_TAG){
        onFileUploading(mCurrentUploadingFile, values[0], values[1], mIndex);
      }else{
        onFileUploaded(mCurrentUploadingFile, values[1]);
      }
    }

    @Override public void onUploaded(File fileRemoved) {
      // Publishes the remaining count with the finished tag, so onFileUploaded receives 0 after
      // the last file.
      mFileCount--;
      publishProgress(FILE_UPLOADED_TAG, mFileCount);
    }

    @Override protected void onPostExecute(String result) {
      if (result != null){
        Log.e("htmlAccess", result);
      }
      // Clears the body before notifying, so a subclass can add new data in onUploadCompletely
      // without mixing in the old fields.
      reset();
      onUploadCompletely(mIsErrorCaught, result);
    }

    /**
     * 重置文件总长度并添加请求标签
     */
    private void readEntityFromBuffer() {
      mTotalFileLength=0;

      // 请求添加标签tqmobile
      addStringBody("tqmobile", "true");
    }

    /**
     * 得到返回信息
     * @param targetUrl
     * @return
     */
    private String doUpload(String targetUrl) {
      String result = null;
      // With no fields the request is skipped and null goes to onPostExecute.
      if (requestJsonObject.length() == 0) {
        Debug.print("No data for uploading, cancel");
        return result;
      }
      String jsontext = requestJsonObject.toString();
      // Posts the JSON text and blocks this background thread until the response text comes back.
      result = OkHttpExecutor.syncRequestWithMediaType(targetUrl, mContext,jsontext);

      Log.e("htmlAccess", result);
      return result;
    }
  }

  /**
   * 打印log日志
   *
   * @param paramString
   */
  private void echo(String paramString) {
    StringBuilder localStringBuilder = null;

    Log.e("htmlAccess11111111111", paramString + (localStringBuilder == null?
        "": localStringBuilder.toString()));
  }

  /***********************************************Base64编码*****************************************************************************/
  public static String encode(byte[] b) {
    return Base64Util.encode(b);
  }

  public static byte[] decode(String str) {
    byte[] byteIcon = Base64Util.decode(str);
    for(int i = 0; i < byteIcon.length; i++) {
      if(byteIcon[i] < 0) {
        byteIcon[i] += 256;
      }
    }
    return byteIcon;
  }

  /**
   * Reads the file into a buffer sized by available() and returns its Base64 text; an error while
   * opening or reading propagates as an IOException.
   */
  public static String encodeImage(String filePath) throws IOException {
    FileInputStream fis = new FileInputStream(filePath);
    int l = fis.available();
    byte[] rs = new byte[l];
    fis.read(rs);
    fis.close();
    return encode(rs);
  }
}
