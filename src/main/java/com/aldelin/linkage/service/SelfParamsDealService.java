/*
 * Fetches the global app config and caches its comma-separated navigation images on disk. The
 * stored navigation image value changes only once one of the new images is available locally.
 * requestConfig passes a successful result to handleConfig, which either saves the value at once
 * or records the new URLs as pending. Every URL is then downloaded through Glide into a file named
 * by the hash of the URL. Each image that is saved or already cached reports to
 * onNavigationImageReady. When that image is one of the pending URLs, it commits the new value and
 * clears the guide-shown flag.
 */
package com.aldelin.linkage.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AppConfig;
import com.aldelin.linkage.api.response.AppConfigResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.StreamUtils;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.StorageUtil;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Service to get app config from server and cache the navigation images.
 *
 */
public class SelfParamsDealService extends Service {
    public File iconDir;//获取图片存储的文件夹
    private String navigationImage;//后台返回的导航图地址

    /**
     * URLs of a changed image list that are waiting for a local copy; null when nothing is
     * pending.
     */
    private String[] pendingUrls;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cache directory in which downloadImage builds every image file path.
        iconDir = StorageUtil.getDiskDir("linkage/iconImage", this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestConfig();
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestConfig() {
        ApiClient.findGlobalConfig(null, new GatewayCallback<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse resp) {
                if (resp.isSuccess()) {
                	handleConfig(resp.response.getModule());

                }
            }

            @Override
            public void onError(RequestError error) {

                super.onError(error);
            }
        });

    }

    private void downloadNavigationImages(AppConfig config) {
        if (config != null) {
            String navigationImages = config.navigationImg;
            if (!TextUtils.isEmpty(navigationImages)) {
            	String[] imgArr = navigationImages.split(",");
            	if(!CollectionUtils.isEmpty(imgArr)){
            		for(String navigationImg : imgArr){
            			downloadImage(navigationImg);
            		}
            	}
            }
        }
    }

    private void handleConfig(AppConfig config) {
        if (config == null) {
			/*将LeadImg置为空**/
			AppPrefs.setNavigationImg("");
        } else {
            /*导航图有变化时，等图片下载完成后再保存*/
            navigationImage = config.navigationImg;
            // An empty or unchanged value is saved at once, while a changed one waits. For
            // example, stored "a,b" and new "a,c" set pendingUrls to {a, c}.
            if(TextUtils.isEmpty(navigationImage) || navigationImage.equals(AppPrefs.getNavigationImg())){
            	AppPrefs.setNavigationImg(navigationImage);
            }
            else{
            	pendingUrls = navigationImage.split(",");
            }
            // Downloads run in both branches, so images of an unchanged list are fetched again if
            // their files are gone.
            downloadNavigationImages(config);
        }
    }

    //image
    private boolean saveBitmap(File file, Bitmap bm) {
        if (bm == null) {
            return false;
        }
        boolean saved = false;
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file), 8192);
            saved = bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
        } finally {
            // The bitmap is recycled whatever the outcome. A file left by a failed write is
            // deleted so that downloadImage does not later treat it as cached.
            StreamUtils.closeQuietly(os);
            bm.recycle();
            if (!saved && file.exists()) {
                file.delete();
            }
        }
        return saved;
    }

    public static String toFileName(String url) {
        return StringUtils.hash(url);
    }

    private void downloadImage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final File file = new File(iconDir, toFileName(url));
            // An existing file counts as already downloaded and reports ready at once, with no
            // network load.
            if (!file.exists()) {
                Glide.with(this).load(url).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        handleBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void handleBitmap(final Bitmap resource,
                                             GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            if (saveBitmap(file, resource)) {
                                onNavigationImageReady(url);
                            }
                        }
                    }
                });
            } else {
                onNavigationImageReady(url);
            }
        }
    }

    private void onNavigationImageReady(String imageUrl) {
        // The first ready image from the pending list commits the whole new value. Continuing the
        // example, a cached "a" commits "a,c" before "c" has downloaded.
        if (pendingUrls != null) {
            boolean readyUrl = false;
            for (String pendingUrl : pendingUrls) {
                if (imageUrl.equals(pendingUrl)) {
                    readyUrl = true;
                    break;
                }
            }
            if (readyUrl) {
                pendingUrls = null;
                    AppPrefs.setGuideShown(false);
                    AppPrefs.setNavigationImg(navigationImage);
            }
        }
    }

}
