package com.aldelin.ninegrid;

import java.io.Serializable;

/**
 * One image of a nine-image grid: the thumbnail shown in the grid and the full image shown in the
 * preview. Callers use several names for the same two setters; they are kept as aliases.
 */
public class NineGridImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every alias setter goes through setThumbnailUrl or setOriginalUrl, so getPreviewUrl sees a
     * value whichever name set it.
     */
    private String thumbnailUrl;
    private String originalUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        setThumbnailUrl(thumbUrl);
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setOriginUrl(String originUrl) {
        setOriginalUrl(originUrl);
    }

    public void setFullImageUrl(String fullImageUrl) {
        setOriginalUrl(fullImageUrl);
    }

    public void setPhysicsFullFileName(String physicsFullFileName) {
        setOriginalUrl(physicsFullFileName);
    }

    /**
     * The full image when there is one, otherwise the thumbnail.
     */
    public String getPreviewUrl() {
        // An empty original counts as missing, the same as null; the thumbnail is returned as it
        // is, even when null.
        return (originalUrl == null || originalUrl.length() == 0) ? thumbnailUrl : originalUrl;
    }
}
