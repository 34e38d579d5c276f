/* Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry): a type only. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
