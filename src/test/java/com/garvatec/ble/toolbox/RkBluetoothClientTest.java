/*
 * Drives RkBluetoothClient through its Yadea service and checks what the client publishes around
 * those requests. It covers the auth results and connection states emitted while a status read
 * runs, DISCONNECTED after disconnect(), and the QueueBeFullError raised once the queue is past
 * its size. The queue size outlives a single test, so the value captured in queueSize is put back
 * through setQueueSize in tearDown.
 */
package com.garvatec.ble.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;

import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiService;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import rx.observers.TestSubscriber;
import vehicle.Vehicle;

/**
 * The client as a library user holds it: its connection state, auth results, queue size and
 * disconnect, driven through its Yadea service against the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RkBluetoothClientTest {
    static final String MAC = "AA:BB:CC:DD:EE:03";
    static final byte[] KEY = {7, 7, 7, 7};

    Vehicle vehicle;
    RkBluetoothClient client;
    YadeaApiService yadea;
    /**
     * Read when the test instance is constructed, before setUp and the test body, so it holds the
     * size in force before queueSizeRejectsWorkBeyondIt sets 0.
     */
    final int queueSize = RequestQueue.maxTaskCount;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        vehicle = new Vehicle(MAC, KEY).attach();
        client = RkBluetoothClient.create(app);
        yadea = client.getYadeaApiService();
        yadea.setAuthCodeCreator(deliverer -> deliverer.postAuthCode(Base64.encodeToString(KEY, Base64.NO_WRAP), 0, null));
    }

    @After
    public void tearDown() {
        client.setQueueSize(queueSize);
        vehicle.shutdown();
    }

    /**
     * Checks done every 5 ms and idles the Robolectric main looper between checks, so work posted
     * there runs. It throws an AssertionError once 30 s pass without done becoming true.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void publishesTheAuthResultAndConnectionStateUntilDisconnect() throws Exception {
        // Copy-on-write lists, because the subscriptions may add entries on another thread while
        // the test thread reads them.
        List<AuthResult> authResults = new CopyOnWriteArrayList<>();
        List<RxBleConnectionState> states = new CopyOnWriteArrayList<>();
        client.observeAuthResult().subscribe(authResults::add);
        client.observeConnectionStateChanges().subscribe(states::add);

        TestSubscriber<Object> status = new TestSubscriber<>();
        yadea.getVehicleStatus(MAC).subscribe(status);
        // Stops waiting on an error as well as on completion, so a failed request is reported by
        // assertNoErrors instead of by a timeout.
        idleUntil(() -> status.getCompletions() > 0 || !status.getOnErrorEvents().isEmpty());
        status.assertNoErrors();
        // The first auth result comes from the connection opened for the status read.
        assertTrue(authResults.get(0).isSuccess());
        assertTrue(states.contains(RxBleConnectionState.CONNECTED));

        client.disconnect();
        // Waits until DISCONNECTED is the latest state emitted; CONNECTED earlier in the list does
        // not end the wait.
        idleUntil(() -> states.get(states.size() - 1) == RxBleConnectionState.DISCONNECTED);
    }

    @Test
    public void queueSizeRejectsWorkBeyondIt() throws Exception {
        // With size 0 the first find is still accepted. The second, subscribed while the first is
        // pending, fails at once with QueueBeFullError, before any looper idling.
        client.setQueueSize(0);
        TestSubscriber<Object> first = new TestSubscriber<>();
        yadea.find(MAC).subscribe(first);
        TestSubscriber<Object> second = new TestSubscriber<>();
        yadea.find(MAC).subscribe(second);
        assertTrue(second.getOnErrorEvents().get(0) instanceof QueueBeFullError);
        idleUntil(() -> first.getCompletions() > 0);
        // Only the accepted find reaches the Vehicle.
        assertEquals(1, vehicle.finds);
    }
}
