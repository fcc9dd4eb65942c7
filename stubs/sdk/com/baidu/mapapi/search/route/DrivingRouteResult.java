package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's DrivingRouteResult (the app asks only for walking routes).
public class DrivingRouteResult extends SearchResult {
}
