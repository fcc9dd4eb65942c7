package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's MapPoi: a place of interest on the map (this map shows none).
public final class MapPoi {
}
