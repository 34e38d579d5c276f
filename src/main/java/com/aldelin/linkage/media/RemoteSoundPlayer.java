/*
 * Plays one remote audio URL and caches it under a voice folder inside the app's base cache
 * directory. start looks for a cached file named after the URL's last path segment and plays it
 * with a lazily created MediaPlayer; if there is none, it downloads through FileDownloader and
 * plays the file when the download completes, unless stop ran in the meantime. The isPlaying,
 * isDownloading and stop flags are shared between the public calls and the download and completion
 * callbacks, so overlapping starts are ignored. PlayListener receives the start, stop and error
 * notices, and release frees the native player.
 */
package com.aldelin.linkage.media;

import android.media.MediaPlayer;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.http.DownloadError;
import com.aldelin.mobilelibrary.http.FileDownloadTask;
import com.aldelin.mobilelibrary.http.FileDownloader;

import java.io.File;
import java.io.IOException;

/**
 * 可播放的多媒体文件
 */
public class RemoteSoundPlayer implements MediaPlayer.OnCompletionListener {

    private final String mediaUrl;

    private MediaPlayer mediaPlayer;

    /**
     * isPlaying and isDownloading make start return early while a playback or download is in
     * progress; stop records a stop request so that a download finishing later does not begin
     * playback.
     */
    private boolean isPlaying = false;
    private boolean isDownloading = false;
    private boolean stop = false;

    /**
     * Built per instance from the application's base cache directory; the constructor creates the
     * folder if it is missing.
     */
    File baseMediaCacheDir = new File(App.getApplication().getBaseCacheDir().getAbsolutePath() + File.separator + "voice" + File.separator);

    public interface PlayListener {

        /**
         * 播放失败
         */
        void onError(String url);

        /**
         * 开始播放
         */
        void onStart(String url, String filePath);

        /**
         * 停止播放
         */
        void onStop(String url);

    }

    private PlayListener playListener;

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public RemoteSoundPlayer(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        if(!baseMediaCacheDir.exists()){
            baseMediaCacheDir.mkdirs();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // Cleared before the busy check, so calling start while an earlier, stopped download is
        // still running lets that download play when it completes.
        stop = false;
        if (isDownloading || isPlaying) {
            //正在下载或播放中
            return;
        }
        // mediaUrl must contain a separator, or substring(-1) throws. Example: for a URL ending in
        // "/a/b.amr" the substring is "/b.amr", and new File(dir, "/b.amr") resolves to dir/b.amr.
        final File cacheFile = new File(baseMediaCacheDir, mediaUrl.substring(mediaUrl.lastIndexOf(File.separator)));
        if (cacheFile.exists() && cacheFile.isFile()) {
            playLocalFile(cacheFile);
        } else {
            download(baseMediaCacheDir);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        stop = true;
        // onStop is reported even when nothing is playing; if a download is pending, the stop flag
        // makes it skip playback.
        postStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        isPlaying = false;
    }

    private void download(File mediaCacheDir) {
        // Set before the request, so repeated start calls return early until one of the callbacks
        // below clears it.
        isDownloading = true;

        FileDownloader.download(mediaUrl, mediaCacheDir.getAbsolutePath(),
                new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onUpdateProgress(long currentProgress, long totalProgress, int progressRate) {

                    }

                    @Override
                    public void onPause(String url, long progress, long totalProgress) {
                        // A paused download clears the busy flag, so a later start can request the
                        // file again.
                        isDownloading = false;
                    }

                    @Override
                    public void onComplete(File file, FileDownloadTask.FileFrom fileFrom) {
                        isDownloading = false;
                        // Playback begins only if stop was not called while the file was
                        // downloading.
                        if (!stop) {
                            playLocalFile(file);
                        }
                    }

                    @Override
                    public void onCompleteInThread(File file, FileDownloadTask.FileFrom fileFrom) throws Throwable {
                        isDownloading = false;
                    }

                    @Override
                    public void onError(DownloadError error) {
                        isDownloading = false;
                        // Download failures reach the listener as onError with the URL.
                        postError();
                    }
                });
    }

    private void playLocalFile(File mediaFile) {
        // The player is created on the first play and then reused, with this object as its
        // completion listener, so onCompletion resets the flags.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        // If the shared player is already playing, the call does nothing and no onStart is posted.
        if (!mediaPlayer.isPlaying()) {
            try {
                // reset returns a reused player to the idle state, which setDataSource requires
                // before it accepts a new file.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mediaFile.getAbsolutePath());
                // prepare is synchronous here, so start runs only once the local file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();

                isPlaying = true;
                postPlayStart(mediaUrl);
            } catch (IOException e) {
                e.printStackTrace();
                postError();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback ends on its own, isPlaying is cleared so a later start can replay the
        // cached file, and onStop is sent.
        isPlaying = false;
        postStop();
    }

    /**
     * The released instance is dropped, so a later start builds a new player.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void postError() {
        if (playListener != null) {
            playListener.onError(mediaUrl);
        }
    }

    private void postStop() {
        if (playListener != null) {
            playListener.onStop(mediaUrl);
        }
    }

    private void postPlayStart(String filePath) {
        if (playListener != null) {
            playListener.onStart(mediaUrl, filePath);
        }
    }
}
