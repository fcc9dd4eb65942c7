package com.baidu.trace.api.track;

// Stand-in for the Baidu trace SDK's LatestPointResponse (the app queries no latest points).
public class LatestPointResponse {
}
