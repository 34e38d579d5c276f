/* Stand-in for the Baidu Map SDK's OverlayOptions (not served by any registry): a type only. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
