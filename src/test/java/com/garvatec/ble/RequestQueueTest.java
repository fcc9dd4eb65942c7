/*
 * JUnit tests for RequestQueue run through executor lambdas. The first holds the first request on
 * a latch to check that an immediate request queued later overtakes earlier normal ones, and that
 * a cancelled request is neither sent nor answered. The second sleeps for each attempt's timeout
 * and feeds TimeoutError to the retry policy to check the growing waits and the final error. The
 * third checks that setMaxTaskCount changes the static limit. Responses and errors land in shared
 * lists, and latches wait for them.
 */
package com.garvatec.ble;

import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request queue the BLE services send every vehicle command through. */
public class RequestQueueTest {

    /**
     * The lists are synchronized because listeners may run on a thread other than the test thread
     * that reads them.
     */
    private final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> errors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a request whose success listener records the parsed string and whose error listener
     * records the error. Either one counts the latch down once, so a latch sized to the expected
     * outcomes waits for all of them.
     */
    private BleRequest<String> request(boolean immediate, String name, CountDownLatch done) {
        p.b<String> listener = response -> {
            answered.add(response);
            done.countDown();
        };
        p.a errorListener = error -> {
            errors.add(error);
            done.countDown();
        };
        // immediate selects ImmediateBleRequest, which the first test expects to jump ahead of
        // normal requests.
        BleRequest<String> request = immediate
                ? new ImmediateBleRequest<>(1, "target", name.getBytes(), listener, errorListener)
                : new BleRequest<>(1, "target", name.getBytes(), listener, errorListener);
        // The parser turns the echoed bytes back into the name, which is why answered holds names.
        request.setResponseDataParser(response -> new String(response.data));
        return request;
    }

    @Test
    public void answersInPriorityThenArrivalOrderAndNeverDeliversACancelledRequest() throws Exception {
        CountDownLatch firstStarted = new CountDownLatch(1);
        CountDownLatch releaseFirst = new CountDownLatch(1);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // The executor records and echoes each write value, but it blocks on releaseFirst, so the
        // worker stays on the first request while the others are queued.
        RequestQueue queue = new RequestQueue(request -> {
            sent.add(new String(request.getWriteValue()));
            firstStarted.countDown();
            try {
                releaseFirst.await();
            } catch (InterruptedException e) {
                throw new BleError(e);
            }
            return new BleResponse(request.getWriteValue(), 0);
        });
        queue.start();
        // The latch counts four, not five, because the cancelled request must give neither a
        // response nor an error.
        CountDownLatch done = new CountDownLatch(4);
        queue.add(request(false, "first", done));
        // Waiting until the executor starts makes sure first is already taken before the rest
        // arrive, so it is answered first whatever its priority.
        assertTrue(firstStarted.await(5, TimeUnit.SECONDS));
        queue.add(request(false, "second", done));
        BleRequest<String> cancelled = request(false, "cancelled", done);
        queue.add(cancelled);
        queue.add(request(false, "third", done));
        queue.add(request(true, "immediate", done));
        // The request is cancelled after it is queued, so the queue has to skip it when its turn
        // comes.
        cancelled.cancel();
        // Five tasks are counted: first, which is in flight, plus four queued requests, the
        // cancelled one included.
        assertEquals(5, queue.getTaskCount());

        // Releasing the latch lets the worker go on to the queued requests.
        releaseFirst.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // immediate comes straight after first even though it was added last; the normal requests
        // follow in arrival order, and cancelled appears nowhere.
        assertEquals(Arrays.asList("first", "immediate", "second", "third"), answered);
        // sent matching answered shows the cancelled request never reached the executor.
        assertEquals(Arrays.asList("first", "immediate", "second", "third"), sent);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aRequestNeverAnsweredFailsWithTimeoutErrorAfterItsRetries() throws Exception {
        List<Integer> waits = Collections.synchronizedList(new ArrayList<>());
        // waits for the request's timeout, then asks its retry policy, as BasicBle does
        RequestQueue queue = new RequestQueue(request -> {
            // The loop never returns normally; the only way out is an exception, such as the one
            // the retry policy throws when no retries are left.
            while (true) {
                // Each attempt's timeout is recorded before sleeping it, so waits shows how the
                // policy grows it.
                waits.add(request.getTimeoutMs());
                try {
                    Thread.sleep(request.getTimeoutMs());
                } catch (InterruptedException e) {
                    throw new BleError(e);
                }
                request.getRetryPolicy().retry(new TimeoutError());
            }
        });
        queue.start();
        CountDownLatch done = new CountDownLatch(1);
        BleRequest<String> request = request(false, "status", done);
        // The expected waits of 5, 10 and 20 mean three attempts with these arguments: the first
        // at 5 ms, and each retry doubling the previous timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5, 2, 1f));
        queue.add(request);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(5, 10, 20), waits);
        // Once the retries run out, the request fails exactly once with TimeoutError and is never
        // answered.
        assertTrue(answered.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof TimeoutError);
    }

    @Test
    public void queueSizeSetsTheLimitTheServicesCompareTheTaskCountWith() {
        // maxTaskCount is a static field shared by every queue, so it is saved here and restored
        // in finally to keep other tests unaffected.
        int limit = RequestQueue.maxTaskCount;
        try {
            // This queue is never started, so the executor lambda is not expected to run.
            RequestQueue queue = new RequestQueue(request -> null);
            // The next assertion reads the static field, showing that the setter writes it.
            queue.setMaxTaskCount(1);
            assertEquals(1, RequestQueue.maxTaskCount);
            queue.add(request(false, "one", new CountDownLatch(1)));
            queue.add(request(false, "two", new CountDownLatch(1)));
            // not started: both still count, so a service's "getTaskCount() > RequestQueue.maxTaskCount" check now refuses
            assertEquals(2, queue.getTaskCount());
        } finally {
            RequestQueue.maxTaskCount = limit;
        }
    }
}
