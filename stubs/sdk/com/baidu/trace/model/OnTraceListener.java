package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's OnTraceListener: told whether tracing and gathering started
// or stopped (status 0) or why not.
public interface OnTraceListener {
    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);
}
