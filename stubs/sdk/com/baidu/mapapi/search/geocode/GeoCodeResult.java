package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's GeoCodeResult (the app asks for no forward geocoding).
public class GeoCodeResult extends SearchResult {
}
