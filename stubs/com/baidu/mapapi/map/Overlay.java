/** Stand-in for the Baidu map SDK's overlay base type (not the real library). */
package com.baidu.mapapi.map;

public class Overlay {
}
