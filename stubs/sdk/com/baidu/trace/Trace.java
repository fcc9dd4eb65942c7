package com.baidu.trace;

// Stand-in for the Baidu trace SDK's Trace: the service and the entity (here the car) whose
// points are gathered.
public class Trace {
    final long serviceId;
    final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
