/*
 * Static helpers for the app's external-storage work: checking that external storage is usable,
 * creating directory chains and files under its root, sizing, listing and sorting folders,
 * deleting captured images and caches, reading text, copying assets, decoding bitmaps at reduced
 * sample sizes, and downloading URLs through the shared OkHttp client. creatNewFileInSdcard checks
 * isExternalStorageMounted before touching disk, and saveBitmap builds on creatNewFileInSdcard.
 * Default locations come from GlobalConstant paths, which are resolved when that interface loads.
 * Downloads stream into a '.temp' sibling and rename it only after the body is fully written, so
 * an existing target file counts as a finished download.
 */
package com.aldelin.mobile.library.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.SparseArray;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
       /**
        * Both values are read once when the class loads and do not follow later mount changes; the
        * methods below query Environment again instead of using them.
        */
       public static String SDCARD_STATE = Environment.getExternalStorageState();
	   public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * 判断SD卡是否可用
	 * @return
	 */
	public static boolean isExternalStorageMounted()
	{
		// Usable here means the storage root is readable and its state is neither
		// MEDIA_MOUNTED_READ_ONLY nor MEDIA_UNMOUNTED.
		return	Environment.getExternalStorageDirectory().canRead()
				&&
		(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
				&&
				(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED));
	}

	/**
	 * 取得文件夹大小
	 * @param path 文件夹路径
	 * @return long 文件大小（字节）
	 */
	public long getFolderSize(String path){

		File f = new File(path); 
		long size = 0;
		// Recurses into each subdirectory and sums file lengths; a missing path, a plain file or a
		// directory whose listing is null all yield 0.
		if (f.exists() && !f.isFile()) //文件夹存在
		{  
			File flist[] = f.listFiles();
			if(flist != null)
			{
				for (File file : flist) {
					if (file.isFile()){
						size += file.length();
					}else{
						String cPath = file.getPath();
						size = size + getFolderSize(cPath);
					}
				}

				return(size);
			}else{

				return 0;
			}
		}  
		else { 

			return 0;
		}
	}
	/**
	 * 格式化 传进来的 文件大小
	 * @param file_size 文件大小 
	 * @return String 文件大小（GB,MB）
	 */
	public static String formatFileSize(long file_size)
	{
		String  res = null;
		int sub_string = 0;
		// Each unit branch divides as float, appends '000' so at least two digits follow the
		// point, and cuts right after the second decimal, truncating rather than rounding: 1536
		// bytes gives 1.5, then '1.5000', and substring(0, 4) yields '1.50KB'.
		if(file_size >= 1073741824)
		{
			String temp = String.valueOf( (float)file_size / 1024 / 1024/ 1024);
			sub_string = temp.indexOf(".");
			res = (temp + "000" ).substring(0,sub_string + 3) + "GB";

		}
		else if(file_size >= 1048576)
		{
			String temp = String.valueOf( (float)file_size / 1024 / 1024);
			sub_string = temp.indexOf(".");
			res = (temp + "000" ).substring(0,sub_string + 3) + "MB";
		}
		else if(file_size >= 1024)
		{
			String temp = String.valueOf( (float)file_size / 1024);
			sub_string = temp.indexOf(".");
			res = (temp + "000" ).substring(0,sub_string + 3) + "KB";
		}
		else if(file_size < 1024)
		{
			// Below 1024 the byte count is printed unscaled, e.g. 512 gives '512B'.
			res = Long.toString(file_size) + "B"; 

		}
		return res;
	}
	/**
	 * 重命名文件
	 * @param oldFile 原文件
	 * @param newFileName 新文件名
	 * @return 原文件存在时返回true
	 */
	public static boolean  renameFile(File oldFile, String newFileName)
	{
		boolean result ;
		if(!oldFile.exists())
		{
			result = false;
		}
		else
		{
			String oldPath = oldFile.getPath();
			String oldName = oldFile.getName();
			// The new path swaps the file name within the old path so the renamed file stays in
			// its directory; the boolean from renameTo is not inspected.
			String newPath = oldPath.replace(oldName, newFileName);
			oldFile.renameTo(new File(newPath));
			result = true;
		}
		return result;
	}

	/**
	 * 获取指定后缀名的文件集合
	 * @param path  已存在的文件夹的绝对路径
	 * @param extension_name 文件后缀名
	 * @return 文件列表
	 * @throws FileNotFoundException 文件夹不存在
	 */
	public File[]  getFilteredFiles(String path, final String extension_name)  throws FileNotFoundException
	{
		FileFilter filter =new FileFilter()
		{

			@Override
			public boolean accept(File file)
			{
				// Only regular files match, and the whole absolute path is lowercased with the
				// default locale, so 'photo.PNG' matches '.png' and the extension passed in must
				// be lower case to match anything.
				return file.isFile() && file.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith(extension_name);
			}
		};

		File director=new File(path);
		if (!director.exists())
		{
			throw new FileNotFoundException("No such directory:"+path);
		}
		// listFiles returns null when the path exists but is not a readable directory, so callers
		// may receive null.
		File[]files=director.listFiles(filter);
		return files;
	}
	/**
	 * 获取从FielsFilter筛选过后的文件集合中的文件名和文件路径
	 * @param files
	 * @return
	 */
	public SparseArray<String[]> getFilesPathAndName(File[] files)
	{
		// Keys are consecutive indexes 0..n-1 in input order; each value holds the path at index 0
		// and the name at index 1.
		SparseArray<String[]> map = new SparseArray<String[]>();
		String[] path_name = new String[2];
		int i = 0;
		for(File file: files)
		{
			path_name[0] = file.getPath();
			path_name[1] = file.getName();
			map.put(i, path_name);
			// A fresh array is needed after each put because the SparseArray keeps the reference;
			// reusing one array would make every entry show the last file.
			path_name = new String[2];
			i++;
		}
		return map;
	}
	/**
	 * 在制定路径下创建不存在的文件夹和文件
	 */
	public static   File creatNewFileInSdcard(String path)throws IOException
	{
		File file = null;
		// Returns null when storage is unusable or when directory or file creation fails; an
		// existing file is returned untouched.
		if(!isExternalStorageMounted())
		{
			System.out.println("sdcard unavailiable");
			return file;
		}
		file = new File(path);
		if(file.exists()){
			return file;
		}else{
			String[] paths = path.split("/");
			// A path without any '/' splits into a single element and is rejected.
			if(paths.length == 1){
				throw new IOException("permission denied");
			}

			String  states = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(states)||Environment.MEDIA_UNMOUNTED.equals(states))
			{
				throw new IOException("SdCard unmounted or read-only");
			}
			// The parent directory is rebuilt from the storage root by appending the segments of
			// path from the index equal to the root's own segment count up to, but not including,
			// the file name. For root '/storage/emulated/0' (4 segments after split) and path
			// '/storage/emulated/0/tq_storage/a.png', only 'tq_storage' is appended, so path must
			// lie under the storage root.
			String newPath = Environment.getExternalStorageDirectory().getPath();
			int j = newPath.split("/").length;
			for (int i = j; i < paths.length -1; i++) {
				newPath += "/" + paths[i];
			}
			File newFileDir = new File(newPath);
			if(!newFileDir.exists()){
				boolean dirsCreated = newFileDir.mkdirs();
				if(!dirsCreated){
					return null;
				}
			}
			File newFile = new File(path);
			if(!newFile.exists()){
				boolean isCreated = newFile.createNewFile();
				if(!isCreated){
					return null;
				}

			}

			file = newFile;

		}
		return file;
	}

	public  static File makeDirs(String path)
	{
		// Input rejected by Utils.validateString, or containing neither '/' nor '\\', throws
		// IllegalArgumentException.
		if(!Utils.validateString(path)||!(path.contains("/")||path.contains("\\")))
		{
			throw new IllegalArgumentException("The path is unavailable");
		}
		String  external = Environment.getExternalStorageDirectory().getPath();
		File dirs = new File(path);
		if(!dirs.exists()){
			// The storage root's length is cut from the front of path, so path must start with
			// that root; the remainder is split and each level is created with its own mkdir,
			// skipping empty segments left by leading or doubled separators.
			int offset = external.length();
			path = path.substring(offset,path.length()).replace("\\", "/");
			String[] paths = path.split("/");
			StringBuilder stringBuilder = new  StringBuilder(path.length());
			stringBuilder.append(external);
			for(int i=0;i<paths.length;i++){
				if(paths[i].trim().length()==0){
					continue;
				}
				stringBuilder.append("/").append(paths[i]);
				File temp = new File(stringBuilder.toString());
				if(!temp.exists()){
					temp.mkdir();
				}
			}
		}

		// The File for the original path is returned whether or not the directories were created,
		// so callers need to check exists() themselves.
		return dirs;
	}

	public  static String makeFileNameByTime()
	{
		// The pattern uses hyphens and an underscore in place of colons and spaces so the result
		// works as a file name; calls within the same second produce the same string.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return mFormat.format(new Date(System.currentTimeMillis()));
	}

	public  static String makeFileNameByTime(long currentTimeMillis )
	{
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return mFormat.format(new Date(currentTimeMillis));
	}
	public  static String makeFileNameByTime(Date date)
	{
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return mFormat.format(date);
	}

	/**
	 * 把文件夹放在数组的前面部分，文件放在后面部分
	 * @param bs_dirs
	 * @return
	 */
	public static File[] FilesSort(File[] bs_dirs)
	{
		int num_of_file = 0;
		int num_of_dir = 0;
		// Directories and files are gathered into separate full-length arrays, then the files are
		// copied after the directories in dir, keeping each group's relative order: [f1, d1, f2]
		// becomes [d1, f1, f2].
		File[] files = new File[bs_dirs.length];
		File[] dir = new File[bs_dirs.length];
		for(int i = 0; i < bs_dirs.length; i++)
		{
			// Anything that is not a regular file, including a path that no longer exists, is
			// placed in the directory group.
			if(bs_dirs[i].isFile())
			{
				files[num_of_file] = bs_dirs[i];
				num_of_file++;
			}
			else {
				dir[num_of_dir] = bs_dirs[i];
				num_of_dir++;
			}
		}
		System.arraycopy(files, 0, dir, num_of_dir, num_of_file);

		return dir;
	}

	public static boolean saveBitmap(Bitmap bmp, String path)
	{

		FileOutputStream fous;
		File file;
		boolean result = false;
		String pathFile = path;
		try {
			System.out.println(path);
			// A null from creatNewFileInSdcard, meaning storage is unusable or creation failed,
			// leaves result false; PNG output is lossless, so the quality argument 100 has no
			// effect.
			file = creatNewFileInSdcard(pathFile);
			if(file != null){
				fous = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fous);
					fous.flush();
				} finally {
					// Closing in finally releases the stream even when compress or flush throws;
					// the IOException is then logged and false returned.
					fous.close();
				}
				result = true;
			}
		} catch (IOException e) {
			Debug.print(e);
		}

		return result;

	}
	public static boolean deleteFile(String path)
	{
		// Result stays true for a null path or a missing file; only a failed delete of an existing
		// file returns false.
		boolean result = true;
		if(path != null){
			
			File file = new File(path);
			if(file.exists()){
				boolean isDeleted = file.delete();
				if(!isDeleted){
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * 	删除所有拍照上传的图片
	 */
	public static void deleteAllPicture(){

		File file = new File(GlobalConstant.ROOT_STORAGE_PATH);
		if(file.exists()){
			File[] files = file.listFiles();
			if(files != null){
				for (File f : files){
					// Only regular files directly inside ROOT_STORAGE_PATH are removed, matched
					// case-sensitively on '.png' or '.jpg'; subfolders such as cache and
					// attachments are not entered.
					if(f.isFile() && (f.getName().endsWith(".png") || f.getName().endsWith(".jpg")) ){
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * 删除缓存文件
	 */
	public static void deletaAllCaches() {
		String[] caches_paths={GlobalConstant.RECORDING_CACHE_PATH,GlobalConstant.IMAGE_CACHE_PATH};
		for(String cache_path:caches_paths){
			File file = new File(cache_path);
			if(file.exists()){
				File[] files = file.listFiles();
				if(files != null){
					for (File f : files){
						// Only top-level files of the recording and image cache folders are
						// deleted; nested directories stay, and delete results are ignored.
						if(f.isFile()){
							f.delete();
						}
					}
				}
			}
		}

	}



	/**
	 * 得到一张经过压缩和优化的bitmap,
	 * @param path  bitmap存储的地址
	 * @param maximum  内存中用于存放bitmap的最大值 （单位M)
	 * @return
	 */
	public  static Bitmap getResizeBitmap(String path,float maximum) {

		Bitmap bitmap = null;
		if(!Utils.validateString(path)){
			// A path failing validation is only logged, and null is returned.
			Debug.tag("The bitmap's path can not be null");
		}else{
			// The megabyte budget becomes a pixel count at 4 bytes per pixel: maximum 5 gives
			// 5*1024*1024/4 = 1,310,720 pixels.
			float maximum_size = maximum *1024*1024/4;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass decodes bounds only, filling outWidth and outHeight without
			// allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int size = opts.outHeight * opts.outWidth;
			float rate = 0;
			int sampleSize = 1;
			if((rate = (float)size / (float)maximum_size) > 0){
				// Half the pixel-to-budget ratio selects a power-of-two sample size: a 4000x3000
				// image has 12,000,000 pixels, rate is about 9.16 and avgRate about 4.58, so
				// sampleSize is 8 and each side shrinks to one eighth. Within this branch the size
				// is at least 2 and at most 16.
				float avgRate = rate/2;
				if(avgRate <= 2){
					sampleSize = 2;
				}else if(avgRate <= 4){
					sampleSize = 4;
				}else if(avgRate <= 8){
					sampleSize = 8;
				}else{
					sampleSize = 16;
				}
			}
			// The second pass decodes the pixels with the chosen sample size; decodeFile returns
			// null if the file cannot be decoded.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, opts);
		}

		return bitmap;
	}
	/**
	 * 得到一张质量压缩的bitmap,
	 * @param path  bitmap存储的地址
	 * @param compressLevel int类型，值为2的次幂，相应着将会得到原图1/4，1/16，1/64...的图片
	 * @return
	 */
	public  static  Bitmap getCompressedBitmap(String path ,int compressLevel){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = compressLevel;  //图片的长宽都是原来的1/compressLevel
		Bitmap bitmap  = BitmapFactory.decodeFile(path,opts);
		return bitmap;
	}

	public static Bitmap getResizeBitmap(String path){
		// Uses GlobalConstant.MAXIMUM_BITMAP_SIZE as the budget in megabytes.
		Bitmap bitmap = getResizeBitmap(path, GlobalConstant.MAXIMUM_BITMAP_SIZE);
		return bitmap;
	}

	/**
	 * 得到一个图片存放的随机路径
	 * @return String
	 */
	public static String getRandomBitmapPath(){
		// ROOT_STORAGE_PATH already ends with a separator, so the timestamp name can be appended
		// directly; calls in the same second return the same path.
		String path= GlobalConstant.ROOT_STORAGE_PATH + makeFileNameByTime()+".png";
		return path;
	}


	/**
	 * 下载文件并缓存到sdcard中
	 * @param downloadUrl   当前下载文件所在的URL
	 * @param localFilePath 本地存放的路径
	 * @return
	 */
	public  static boolean downloadForCache(String downloadUrl, String localFilePath) throws Exception {

		boolean result;

		// An empty URL returns false without any request; otherwise the MD5 of the URL bytes
		// becomes the tag, so each URL has a stable tag that a repeat download can cancel by.
		if(StringUtils.isEmpty(downloadUrl)){
			result=false;
		}else{
			String tag= MD5.getMd5(downloadUrl.getBytes());
			result=downloadForCache(downloadUrl,localFilePath,tag);
		}
		return  result;
	}

	/**
	 * 下载文件并缓存到sdcard中
	 * @param downloadUrl   当前下载文件所在的URL
	 * @param localFilePath 本地存放的路径
	 * @param okHttpTag     缓存在OKhTTP中的tag,用于取消请求
	 * @return
	 */
	public static boolean downloadForCache(String downloadUrl, String localFilePath, String okHttpTag) throws Exception {

		File file = new File(localFilePath);
		boolean result;
		// These download methods write partial data only to the '.temp' file, so an existing
		// target is taken as complete and true is returned without a request.
		if (file.exists()) {
			result=true;
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if(!StringUtils.isEmpty(okHttpTag)){
				// Cancels any pending call carrying the same tag before this request starts.
				OkHttpClientManager.cancelTag(okHttpTag);
			}
			FileOutputStream fos = null;
			//为防止断电，或者其他原因，用暂存文件存放下载到的流，下载完成后再重命名
			File file1=new File(localFilePath+".temp");
			OkHttpClient mOkHttpClient = OkHttpClientManager.getClinet();
			Request.Builder reqbuilder = new Request.Builder().url(downloadUrl);
			final Request request = reqbuilder.tag(okHttpTag).build();
			InputStream is = null;
			byte[] buf = new byte[1024];
			try {
				// execute runs the request synchronously on the calling thread, so on Android this
				// must not run on the main thread.
				Response response = mOkHttpClient.newCall(request).execute();
				is = response.body().byteStream();
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response.code());
				}
				fos = new FileOutputStream(file1);
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
				File reFile=new File(localFilePath);
				// The rename happens only after the whole body is written and the stream closed;
				// its boolean result is not checked.
				file1.renameTo(reFile);
				result=true;
			} catch (IOException e) {
				e.printStackTrace();
				if (file1.exists()) {
					file1.delete();
				}
				result=false;
			}finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}

				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	/**
	 * 下载文件并缓存到硬盘
	 * @param downloadUrl   当前下载文件所在的URL
	 * @param localFilePath 本地存放的路径
	 * @param progressListener    用于获取文件下载进度
	 */
	public static void downloadForCache(String downloadUrl, String localFilePath,onProgressListener progressListener)throws Exception {

		File file = new File(localFilePath);
		// Returns at once when the target exists, with no progress callback at all.
		if (file.exists()) {
			return;
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		//为防止断电，或者其他原因，用暂存文件存放下载到的流，下载完成后再重命名
		File file1=new File(localFilePath+".temp");
		OkHttpClient mOkHttpClient = OkHttpClientManager.getClinet();
		Request.Builder reqbuilder = new Request.Builder().url(downloadUrl);
		final Request request = reqbuilder.tag(null).build();
		InputStream is = null;
		byte[] buf = new byte[1024];
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			is = response.body().byteStream();
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response.code());
			}
			fos = new FileOutputStream(file1);
			int len;
			// Progress is the integer percentage of bytes read so far over the declared content
			// length, reported on the calling thread before each chunk is written: 512 of 2048
			// bytes reports 25.
			long lenghtOfFile = response.body().contentLength();
			long total=0;
			while ((len = is.read(buf)) != -1) {
				total+=len;
				progressListener.onProgress((int)(total * 100 / lenghtOfFile));
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			File reFile=new File(localFilePath);
			file1.renameTo(reFile);
		} catch (IOException e) {
			// Unlike the boolean overloads, the error is rethrown after the temp file is deleted,
			// so the caller sees the failure.
			e.printStackTrace();
			if (file1.exists()) {
				file1.delete();
			}
			throw e;
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}

			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/**
	 * 拷贝asset里的文件到文件系统中
	 * @param targetFilePath  目标文件地址
	 * @param assetResName    asset中的文件名
	 * @param assetManager    用用访问asset文件夹中的资源
	 * @throws IOException
	 */
	public static void copyFileFromAsset(String targetFilePath,String assetResName, AssetManager assetManager) throws IOException {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File targetFile=new File(targetFilePath);
			// Parent directories are created and any old target deleted before copying, so the
			// asset replaces the previous file.
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();
			}
			if (targetFile.exists()) {
				targetFile.delete();
			}
			inputStream = assetManager.open(assetResName);
			fileOutputStream = new FileOutputStream(targetFilePath);
			// Copies in 1 KB chunks until read returns -1.
			byte[] b = new byte[1024];
			int len;
			while ((len = inputStream.read(b)) != -1) {
				fileOutputStream.write(b, 0, len);
			}
		} catch (FileNotFoundException e) {
			// Open and copy errors are logged and then rethrown; errors while closing the
			// streams also reach the caller.
			Debug.Log(e);
			throw e;
		} catch (IOException ex) {
			Debug.Log(ex);
			throw ex;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}

	/**
	 * 读取txt内容
	 * @param filePath  文件的路径
	 * @return
	 */
    public static  String readTxtFile(String filePath){
        StringBuilder sBuilder=new StringBuilder();
        try {
            String encoding="utf-8";
            File file=new File(filePath);
            // A missing path or a directory leaves the builder empty, so an empty string is
            // returned; a read error returns whatever was read before it.
            if(file.isFile() && file.exists()){ //判断文件是否存在
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file),encoding);//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt;
                // Lines are appended without their line breaks, so multi-line text comes back
                // joined into one string.
                while((lineTxt = bufferedReader.readLine()) != null){
                    sBuilder.append(lineTxt);
                }
                read.close();
            }else{
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return sBuilder.toString();
    }


		/**
		 * Receives the integer download percentage from the progress overload of downloadForCache.
		 */
		public interface onProgressListener{
		public void onProgress(int progress);
	}
}
