/* Stand-in for the Baidu Map SDK's MapStatusUpdate (not served by any registry): a type only. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
