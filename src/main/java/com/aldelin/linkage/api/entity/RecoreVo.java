/*
 * Pairs one exchange record with the goods' Android thumbnail URL; fields only.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 兑换记录及商品图片
 */
public class RecoreVo implements Serializable {
    private static final long serialVersionUID = 1L;

    //商品缩略图
    public String androidThumbnailImgUrl;
    public ExchangeRecord exchangeRecord;
}
