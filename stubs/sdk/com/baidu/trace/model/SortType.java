package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's SortType: the order of a track's points (oldest first).
public enum SortType {
    asc
}
