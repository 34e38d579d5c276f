package com.aldelin.linkage.api.entity;

import java.util.Map;

/**
 * The custom values carried in the extra map of a push message.
 */
public class UMessageCustom {

    //消息版本
    public int messageVer;

    /**
     * A null map, a missing key and a non-numeric value all leave messageVer at 0.
     * Integer.parseInt(null) throws NumberFormatException too.
     */
    public UMessageCustom(Map<String, String> umessageExtra) {
        if (umessageExtra != null) {
            try {
                messageVer = Integer.parseInt(umessageExtra.get("messageVer"));
            } catch (NumberFormatException e) {
                messageVer = 0;
            }
        }
    }
}
