/*
 * Runs BLE requests one at a time on a single daemon thread. add stamps a sequence number and
 * counts the task, and the PriorityBlockingQueue hands requests out in BaseRequest.compareTo
 * order. dispatch performs, parses and delivers each request, and the task count drops after every
 * request, whatever its outcome. start must be called before anything runs.
 */
package com.garvatec.ble;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙请求队列: 一个分发线程依次执行请求并投递结果
 */
public class RequestQueue {

    /**
     * 队列任务数上限, 由各协议服务在加入请求前检查
     */
    public static int maxTaskCount = 10;

    private final BleNetwork network;
    /**
     * Ordering comes from BaseRequest.compareTo: priority first, then sequence.
     */
    private final PriorityBlockingQueue<BaseRequest<?>> queue = new PriorityBlockingQueue<>();
    /**
     * The counter starts at 0, so the first request added gets sequence 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * 排队中和执行中的请求数
     */
    private final AtomicInteger taskCount = new AtomicInteger();
    private Thread dispatcher;

    public RequestQueue(BleNetwork network) {
        this.network = network;
    }

    /**
     * 启动分发线程
     */
    public synchronized void start() {
        // A second start is a no-op, which keeps requests on one thread.
        if (dispatcher != null) {
            return;
        }
        dispatcher = new Thread(() -> {
            while (true) {
                BaseRequest<?> request;
                try {
                    request = queue.take();
                } catch (InterruptedException e) {
                    // Interruption is the only way the loop ends.
                    return;
                }
                try {
                    dispatch(request);
                } catch (RuntimeException exception) {
                    // a listener that throws must not stop the dispatcher
                    BleLog.d("deliver failed: %s", exception);
                } finally {
                    // The decrement sits in finally, so canceled, failed and successful requests
                    // all count down.
                    taskCount.decrementAndGet();
                }
            }
        }, "BleDispatcher");
        // A daemon thread does not keep the process alive.
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /**
     * 设置队列任务数上限
     */
    public void setMaxTaskCount(int size) {
        // Writes the static field, so the new limit applies to every queue instance.
        maxTaskCount = size;
    }

    /**
     * 加入请求
     */
    public void add(BaseRequest<?> request) {
        // The sequence is set before the request enters the queue, because compareTo reads it
        // while the heap places the request.
        request.sequence = sequence.incrementAndGet();
        // The count goes up before queue.add, so the dispatcher's decrement can never come first
        // and push the count below zero.
        taskCount.incrementAndGet();
        queue.add(request);
    }

    /**
     * 当前任务数
     */
    public int getTaskCount() {
        return taskCount.get();
    }

    private <T> void dispatch(BaseRequest<T> request) {
        if (request.isCanceled()) {
            // Requests canceled while waiting are skipped without any callback, but they are still
            // counted down in finally.
            return;
        }
        p<T> response;
        try {
            // The network call and the parse share one try, so a failure in either becomes a p
            // carrying an error.
            response = request.parseBleResponse(network.performRequest(request));
        } catch (BleError error) {
            response = p.a(error);
        } catch (RuntimeException exception) {
            // Runtime failures are wrapped so they reach deliverError like any other BleError.
            response = p.a(new BleError(exception));
        }
        // A request canceled while the network call was running returns false here and gets no
        // callback.
        if (!request.markDelivered()) {
            return;
        }
        if (response.error == null) {
            // result can be null if the parse produced null without an error.
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
    }
}
