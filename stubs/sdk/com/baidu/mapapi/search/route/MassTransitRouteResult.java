package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's MassTransitRouteResult (the app asks only for walking routes).
public class MassTransitRouteResult extends SearchResult {
}
