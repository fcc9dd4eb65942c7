package com.baidu.trace.api.track;

// Stand-in for the Baidu trace SDK's DistanceResponse (the app queries no distances).
public class DistanceResponse {
}
