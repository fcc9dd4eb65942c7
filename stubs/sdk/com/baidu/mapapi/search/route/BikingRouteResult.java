package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's BikingRouteResult (the app asks only for walking routes).
public class BikingRouteResult extends SearchResult {
}
