// Stand-in for the Baidu map SDK's PoiDetailResult: the stand-in search sends no details.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
