/*
 * Runs a firmware upgrade of a remote unit over an Rk410ApiService link: it requests the upgrade,
 * streams the file in 16 KB packages of 20-byte frames, confirms each package with a CRC16, then
 * sends the whole-file MD5 and asks for a restart. startUeUpgrade builds the firmware header and
 * queues upgradeOnBackground on a single-thread executor, so runs execute one after another. Each
 * protocol step subscribes to an asynchronous reply whose handler stores it in a field and
 * releases a shared Semaphore that the worker thread waits on for up to 35 seconds. Progress,
 * errors and completion reach callers through a BehaviorSubject exposed by
 * subscribeUpgradeObservable.
 */
package com.garvatec.upgrade;

import android.util.Log;

import com.garvatec.ble.HexUtil;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.upgrade.model.UeUpgradeResult;
import com.garvatec.upgrade.model.UpgradeUe;
import com.garvatec.upgrade.utils.CRC16;
import com.garvatec.upgrade.utils.MD5;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.subjects.BehaviorSubject;

/**
 * Process-wide upgrade driver reached through getDefault; all runs share its reply fields, flags
 * and the single ueUpgradeResult instance.
 */
public class UeUpgradeManager {
    public static final int PACKAGE_SIZE_KB = 16; //升级包大小
    /**
     * Byte size of one package, 16 * 1024 = 16384; the header sent to the device carries the KB
     * value instead.
     */
    public static final int PACKAGE_SIZE = PACKAGE_SIZE_KB * 1024;
    /**
     * Bytes per transmitFrameData call; also sent in the header as the single frame length.
     */
    public static final int FRAME_SIZE = 20;
    public static final int DO_NOT_FORCE_UPGRADE = 0; //非强制升级
    public static final int DO_FORCE_UPGRADE = 1; //强制升级
    /**
     * Volatile so the double-checked locking in getDefault never hands out a partly built
     * instance.
     */
    static volatile UeUpgradeManager defaultInstance;
    /**
     * Checked before every protocol request; set by cancelUeUpgrade, by doWithError and by a
     * differing start request, and cleared when a queued run begins.
     */
    boolean mCanceled;
    boolean isRunning;
    /**
     * One shared result object, reused for progress updates and for the state 1 and message
     * written by the check*Error methods.
     */
    UeUpgradeResult ueUpgradeResult = new UeUpgradeResult();
    UpgradeUe upgradeUe;
    /**
     * Reply slots like this one are written by the result handlers just before they release the
     * semaphore, and reset at the start of each run.
     */
    UpgradeResult upgradeStartPackageResult = null;
    UpgradeResult upgradeEndPackageResult = null;
    /**
     * Progress ratio rounded to four decimals, e.g. 5000 / 40000 = 0.125 formats as "0.1250".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0000");
    /**
     * Replaced in startUeUpgrade once it has terminated, since a completed or failed subject emits
     * nothing more; a new subscriber first gets the latest value, initially an empty result.
     */
    volatile BehaviorSubject<UeUpgradeResult> upgradeStateSubject = BehaviorSubject.create(new UeUpgradeResult());
    private Rk410ApiService mRk410ApiService = null;
    private UpgradeFirmware upgradeFirmware;
    private UpgradeRequestResult upgradeRequestResult = null;
    private UpgradeResult upgradeFirmwareCheckResult = null;
    /**
     * One worker thread, so a newly queued run starts only after the previous run has returned.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static UeUpgradeManager getDefault() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists.
        if (defaultInstance == null) {
            synchronized (UeUpgradeManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new UeUpgradeManager();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 取消UE升级
     */
    public void cancelUeUpgrade() {
        // Only raises the flag; it takes effect at the next protocol step, which then returns
        // false without sending.
        mCanceled = true;
    }

    /**
     * 开始UE升级
     *
     * @param rk410ApiService 升级服务
     * @param upgradeUe       升级信息
     */
    public void startUeUpgrade(Rk410ApiService rk410ApiService, UpgradeUe upgradeUe, final int isForceUpgrade) {
        this.mRk410ApiService = rk410ApiService;
        this.upgradeUe = upgradeUe;
        // Header describing the file to the device; it is also what isCurrentFirmware compares to
        // spot a repeated request.
        UpgradeFirmware firmware = new UpgradeFirmware();
        firmware.setFirmwareVersion(upgradeUe.getFirmwareVersion());
        firmware.setFileLength((int) upgradeUe.getUpgradeFile().length());

        // The package length is given in KB (16), while the send loop works in bytes.
        firmware.setSinglePackageLength(PACKAGE_SIZE_KB);
        firmware.setSingleFrameLength(FRAME_SIZE);
        firmware.setForceUpgradeFlag(isForceUpgrade);

        // A run is queued when nothing is running or the header differs from the current one; an
        // identical request during a run is ignored. A differing request cancels the current run,
        // which stops at its next step before the queued run starts.
        if (!isRunning || !isCurrentFirmware(firmware)) {
            if (isRunning) {
                mCanceled = true;
            }
            this.upgradeFirmware = firmware;
            // A fresh subject is made only after termination, so subscribers of a live stream keep
            // receiving updates.
            if (upgradeStateSubject.hasThrowable() || upgradeStateSubject.hasCompleted()) {
                upgradeStateSubject = BehaviorSubject.create(new UeUpgradeResult());
            }
            Log.d("cyy", "requestUpgrade:" + firmware.toString());
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set inside the worker so a cancel meant for the previous run is cleared only
                    // when this run really starts; the finally clears isRunning even if the run
                    // throws.
                    isRunning = true;
                    mCanceled = false;
                    try {
                        upgradeOnBackground();
                    } finally {
                        isRunning = false;
                    }
                }
            });
        }
    }

    public void startUeUpgrade(Rk410ApiService rk410ApiService, UpgradeUe upgradeUe) {
        startUeUpgrade(rk410ApiService, upgradeUe, DO_NOT_FORCE_UPGRADE);
    }

    public Observable<UeUpgradeResult> subscribeUpgradeObservable() {
        // defer reads upgradeStateSubject at subscription time, so each subscriber gets the
        // subject that is current then, not when this method was called.
        return Observable.defer(new Func0<Observable<UeUpgradeResult>>() {
            @Override
            public Observable<UeUpgradeResult> call() {
                return upgradeStateSubject;
            }

        });
    }

    final void upgradeOnBackground() {
        // Cleared so a reply left from an earlier run is never read as this run's reply.
        upgradeRequestResult = null;
        upgradeStartPackageResult = null;
        upgradeEndPackageResult = null;
        upgradeFirmwareCheckResult = null;
        FileInputStream fis = null;
        try {
            //标记信号量
            Semaphore semaphore = new Semaphore(0);
            // requestUpgrade returns false only when canceled, in which case the run ends with
            // nothing emitted.
            if (requestUpgrade(semaphore)) {
                fis = new FileInputStream(upgradeUe.getUpgradeFile());
                long fileSize = upgradeUe.getUpgradeFile().length();
                int uploadedFileLength = 0;
                int packageCount = 0;
                switch (upgradeRequestResult.getResult()) {
                    // Reply 1 sends the whole file, e.g. 40000 bytes: 40000 / 16384 = 2 remainder
                    // 7232, so 3 packages.
                    case 1:
                        long fileLeftLength = upgradeUe.getUpgradeFile().length();
                        packageCount = (int) (fileLeftLength / PACKAGE_SIZE
                                + (fileLeftLength % PACKAGE_SIZE == 0 ? 0 : 1));
                        break;
                    // Reply 2 resumes after the device's stored byte count, e.g. 16384 of 40000:
                    // skip 16384, 23616 left, 1 full package plus 7232 bytes, so 2 packages.
                    case 2:
                        uploadedFileLength = upgradeRequestResult.getDownloadedFileSize();
                        long skipped = fis.skip(uploadedFileLength);
                        // skip may move fewer bytes than asked; a short skip would misalign every
                        // later frame, so the run fails.
                        if (uploadedFileLength != skipped) {
                            throw new Exception("\u5347\u7ea7\u6587\u4ef6\u6570\u636e\u6d41skip\u5f02\u5e38");
                        }
                        fileSize = upgradeUe.getUpgradeFile().length() - uploadedFileLength;
                        if (fileSize > 0) {
                            packageCount = (int) (fileSize / PACKAGE_SIZE
                                    + (fileSize % PACKAGE_SIZE == 0 ? 0 : 1));
                        } else if (fileSize == 0) {
                            checkFirmwareMD5(semaphore);
                            return;
                        } else {
                            throw new Exception("\u5347\u7ea7\u6587\u4ef6\u5927\u5c0f\u5f02\u5e38");
                        }
                        break;
                    // Any other reply: checkUpgradeRequestError writes state 1 and a message into
                    // ueUpgradeResult, which is emitted as a normal item without ending the
                    // stream.
                    default:
                        if (!checkUpgradeRequestError(upgradeRequestResult)) {
                            throw new Exception("\u672a\u77e5\u9519\u8bef");
                        } else {
                            upgradeStateSubject.onNext(ueUpgradeResult);
                            return;
                        }
                }
                Log.d("cyy", "uploadedFileLength:" + uploadedFileLength
                        + "\nfileLeftLength:" + fileSize
                        + "\npackageCount:" + packageCount);
                // Effectively final copies captured by the anonymous subscriber and the send loop.
                final int finalUploadedFileLength = uploadedFileLength;
                final int finalPackageCount = packageCount;
                final long finalFileLeftLength = fileSize;
                final FileInputStream finalFis = fis;
                // Observable.create runs the send loop on this thread when subscribed, so
                // subscribe returns only after every package is sent, the run is canceled or an
                // error occurs.
                cycleSendData(finalUploadedFileLength, finalPackageCount,
                        finalFileLeftLength, semaphore, finalFis).subscribe(
                        new Subscriber<UeUpgradeResult>() {
                            // second counts updates let through by throttleFirst, at most one per
                            // 1000 ms, and is published as the update time; lastUploadedDataSize
                            // is the byte count of the previous forwarded update.
                            int second;
                            int lastUploadedDataSize;

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // doWithError also sets mCanceled, so the checkFirmwareMD5 call
                                // after subscribe returns false without sending.
                                doWithError(e);
                            }

                            @Override
                            public void onNext(UeUpgradeResult ueUpgradeResult) {
                                second++;
                                // Remaining bytes divided by bytes sent since the previous
                                // forwarded update, e.g. file 40000, now 4000, before 2000: 36000
                                // / 2000 = 18.
                                ueUpgradeResult.setLeftTime(
                                        calLeftTime(
                                                ueUpgradeResult.getUploadedDataSize(),
                                                lastUploadedDataSize));
                                lastUploadedDataSize = ueUpgradeResult.getUploadedDataSize();
                                ueUpgradeResult.setUpdateTime(second);
                                upgradeStateSubject.onNext(ueUpgradeResult);
                            }
                        });
                // Closed before the MD5 step, which reads the file again through MD5.getMD5.
                if (fis != null) {
                    fis.close();
                }
                checkFirmwareMD5(semaphore);
            }
        } catch (Exception e) {
            // A failure in closing is only printed, so the original error still reaches
            // doWithError.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            doWithError(e);
        }
    }

    private Observable<UeUpgradeResult> cycleSendData(final int _uploadedFileLength,
                                                      final int _packageCount,
                                                      final long _fileLeftLength,
                                                      final Semaphore _semaphore,
                                                      final FileInputStream _fis) {
        // For each package: announce index, size and confirmed byte count, stream its frames, then
        // send its CRC16. A canceled step returns without calling onCompleted or onError, so the
        // stream just stops.
        return Observable.create(new Observable.OnSubscribe<UeUpgradeResult>() {
            @Override
            public void call(Subscriber<? super UeUpgradeResult> subscriber) {
                try {
                    // downloadFileSize counts bytes the device has confirmed by package end;
                    // uploadedDataSize counts bytes sent, both starting at the resume offset.
                    int downloadFileSize = _uploadedFileLength;
                    int uploadedDataSize = _uploadedFileLength;
                    UpgradeStartPackage usp = new UpgradeStartPackage();
                    UpgradeEndPackage uep = new UpgradeEndPackage();
                    // Package numbers restart at 0 even on resume; the device gets the offset from
                    // downloadFileSize.
                    for (int i = 0; i < _packageCount; i++) {
                        int curPackageSize;
                        // Only the last package can be short, e.g. 23616 bytes left gives packages
                        // of 16384 and 7232.
                        if (i == _packageCount - 1 && _fileLeftLength % PACKAGE_SIZE != 0) {
                            curPackageSize = (int) (_fileLeftLength % PACKAGE_SIZE);
                        } else {
                            curPackageSize = PACKAGE_SIZE;
                        }
                        usp.setPackageNo(i);
                        usp.setCurPackageSize(curPackageSize);
                        usp.setDownloadFileSize(downloadFileSize);
                        if (!startPackage(_semaphore, usp)) return;
                        // Start replies 1 and 2 both allow sending; any other reply fails the run
                        // with the message set by checkPackageStartError.
                        if (upgradeStartPackageResult.getResult() == 1
                                || upgradeStartPackageResult.getResult() == 2) {
                            int tmpPackageSize = 0;
                            byte[] packageData = new byte[curPackageSize];
                            // Read buffer; read fills at most its length, which keeps a package's
                            // bytes from spilling into the next package.
                            byte[] frameData = new byte[20];
                            while (true) {
                                int bytesRead = _fis.read(frameData);
                                if (bytesRead == -1) break;
                                // On a short read the buffer is trimmed, so only bytes actually
                                // read are sent and counted.
                                if (bytesRead < FRAME_SIZE) {
                                    frameData = Arrays.copyOfRange(frameData, 0, bytesRead);
                                    bytesRead = frameData.length;
                                }
                                //发送帧数据
                                if (!transmitFrameData(_semaphore, frameData)) return;
                                // Counted from the resume offset so progress covers the whole
                                // file, e.g. 16384 + 20 over 40000 gives 0.4101.
                                uploadedDataSize += frameData.length;
                                ueUpgradeResult.setState(0);
                                ueUpgradeResult.setMessage("\u5347\u7ea7\u4e2d");
                                Log.d("cyy", "emitProgress:" + (float) uploadedDataSize / upgradeUe.getUpgradeFile().length());
                                String progress = decimalFormat.format((double) uploadedDataSize / upgradeUe.getUpgradeFile().length());
                                ueUpgradeResult.setProgress(Double.parseDouble(progress));
                                ueUpgradeResult.setUploadedDataSize(uploadedDataSize);
                                subscriber.onNext(ueUpgradeResult);
                                Log.d("cyy", "sent frame data:"
                                        + HexUtil.bytesToHex(frameData)
                                        + " (byte size:"
                                        + uploadedDataSize + ")");
                                // Collects the sent bytes so the CRC covers exactly this package.
                                for (int n = 0; n < frameData.length; n++) {
                                    packageData[tmpPackageSize + n] = frameData[n];
                                }
                                tmpPackageSize += bytesRead;
                                // Bytes still owed in this package; when fewer than a frame
                                // remain, the next buffer shrinks to fit, e.g. 16384 = 819 frames
                                // of 20 plus a 4-byte frame.
                                int curLength = curPackageSize - tmpPackageSize;
                                if (curLength > 0 && curLength < FRAME_SIZE) {
                                    frameData = new byte[curLength];
                                } else if (curLength == 0) {
                                    //包发送完成进行Crc校验
                                    short crc = CRC16.GetCrc16(packageData);
                                    uep.setPackageNo(i);
                                    uep.setPackageCRC(crc);
                                    if (!endPackage(_semaphore, uep)) return;
                                    // Reply 1 counts the package as stored and leaves the frame
                                    // loop for the next package; other replies fail the run with
                                    // the message from checkPackageEndError.
                                    if (upgradeEndPackageResult.getResult() == 1) {
                                        downloadFileSize += curPackageSize;
                                        break;
                                    } else if (checkPackageEndError(upgradeEndPackageResult)) {
                                        throw new Exception(ueUpgradeResult.getMessage());
                                    } else {
                                        throw new Exception("\u672a\u77e5\u9519\u8bef");
                                    }
                                }
                            }

                        } else if (checkPackageStartError(upgradeStartPackageResult)) {
                            throw new Exception(ueUpgradeResult.getMessage());
                        } else {
                            throw new Exception("\u672a\u77e5\u9519\u8bef");
                        }
                    }
                    // Reached only after every package has been confirmed.
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Every failure, timeouts included, goes to the subscriber, whose onError
                    // calls doWithError.
                    subscriber.onError(e);
                }
            }
        }).throttleFirst(1000, TimeUnit.MILLISECONDS);
    }

    private boolean requestUpgrade(Semaphore semaphore)
            throws InterruptedException, TimeoutException {
        // Returns false without sending when canceled; a reply later than 35 s throws
        // TimeoutException, which upgradeOnBackground turns into doWithError.
        if (!mCanceled) {
            mRk410ApiService.requestUpgrade(upgradeUe.getMacAddress(), upgradeFirmware)
                    .subscribe(
                            result -> onRequestUpgradeResult(semaphore, result),
                            this::onRequestUpgradeError);
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            } else {
                Log.d("cyy", "upgradeRequestResult:" + upgradeRequestResult.toString());
                return true;
            }
        } else {
            return false;
        }
    }

    final void onRequestUpgradeResult(Semaphore semaphore, UpgradeRequestResult result) {
        // The field is stored before the release, so the waiting thread reads this reply once
        // tryAcquire succeeds.
        upgradeRequestResult = result;
        semaphore.release();
    }

    final void onRequestUpgradeError(Throwable e) {
        // Ends the state stream and marks the run canceled, so later steps return false.
        doWithError(e);
    }

    final boolean startPackage(Semaphore semaphore, UpgradeStartPackage usp)
            throws InterruptedException, TimeoutException {
        // Same wait pattern as requestUpgrade: send, then block until onStartPackageResult
        // releases the semaphore or 35 s pass.
        if (!mCanceled) {
            Log.d("cyy", "upgradeStartPackage:" + usp.toString());
            mRk410ApiService.startPackage(upgradeUe.getMacAddress(), usp)
                    .subscribe(
                            result -> onStartPackageResult(semaphore, result),
                            this::onStartPackageError);
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            } else {
                Log.d("cyy", "upgradeStartPackageResult:" + upgradeStartPackageResult.toString());
                return true;
            }
        } else {
            return false;
        }
    }

    final void onStartPackageResult(Semaphore semaphore, UpgradeResult result) {
        upgradeStartPackageResult = result;
        semaphore.release();
    }

    final void onStartPackageError(Throwable e) {
        // Re-emits the current shared result without ending the stream.
        upgradeStateSubject.onNext(ueUpgradeResult);
    }

    final boolean transmitFrameData(Semaphore semaphore, byte[] frameData)
            throws InterruptedException, TimeoutException {
        // Called once per frame, so each frame waits for its own reply before the next is read.
        if (!mCanceled) {
            mRk410ApiService.transmitFrameData(upgradeUe.getMacAddress(), frameData)
                    .subscribe(
                            result -> onTransmitFrameDataResult(semaphore, result),
                            this::onTransmitFrameDataError);
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Ignores the reply content; any reply counts as an acknowledged frame.
     */
    static void onTransmitFrameDataResult(Semaphore semaphore, UpgradeResult result) {
        semaphore.release();
    }

    final void onTransmitFrameDataError(Throwable e) {
        doWithError(e);
    }

    final boolean endPackage(Semaphore semaphore, UpgradeEndPackage uep)
            throws InterruptedException, TimeoutException {
        // Waits for the device's verdict on the package CRC before the next package is announced.
        if (!mCanceled) {
            Log.d("cyy", "upgradeEndPackage:" + uep.toString());
            mRk410ApiService.endPackage(upgradeUe.getMacAddress(), uep)
                    .subscribe(
                            result -> onEndPackageResult(semaphore, result),
                            this::onEndPackageError);
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            } else {
                Log.d("cyy", "upgradeStartPackageResult:" + upgradeEndPackageResult.toString());
                return true;
            }
        } else {
            return false;
        }
    }

    final void onEndPackageResult(Semaphore semaphore, UpgradeResult result) {
        upgradeEndPackageResult = result;
        semaphore.release();
    }

    final void onEndPackageError(Throwable e) {
        doWithError(e);
    }

    /**
     * Sends the MD5 of the whole file. If the device accepts it, the ECU is told to restart. The
     * state stream completes only when the restart reply reports 0 (success).
     */
    private boolean checkFirmwareMD5(Semaphore semaphore)
            throws TimeoutException, InterruptedException, Exception {
        // The MD5 covers the whole file, read by MD5.getMD5. After a reply of 1 the restart
        // request is subscribed and true is returned without waiting for it; restart results other
        // than 0 emit nothing. Any other check reply emits the shared result with state 1 and
        // leaves the stream open.
        if (!mCanceled) {
            UpgradeFirmwareCheck ufc = new UpgradeFirmwareCheck();
            ufc.setMd5(MD5.getMD5(upgradeUe.getUpgradeFile()));
            mRk410ApiService.checkUpgradeFileMD5(upgradeUe.getMacAddress(), ufc)
                    .subscribe(
                            result -> onCheckFirmwareMD5Result(semaphore, result),
                            this::onCheckFirmwareMD5Error);
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException();
            } else {
                if (upgradeFirmwareCheckResult.getResult() == 1) {
                    Log.d("cyy", "\u5347\u7ea7\u6210\u529f,\u5f00\u59cb\u53d1\u9001\u91cd\u542f\u6307\u4ee4");
                    mRk410ApiService.restartECU(upgradeUe.getMacAddress())
                            .subscribe(new Subscriber<ConfigResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d("cyy", "重启UE失败");
                                    // A failed restart ends the state stream with that error.
                                    upgradeStateSubject.onError(e);
                                }

                                @Override
                                public void onNext(ConfigResult result) {
                                    if (result.getResult()==0){
                                        upgradeStateSubject.onCompleted();
                                        Log.d("cyy", "重启UE成功");
                                    }

                                }
                            });
                } else if (checkFirmwareCheckError(upgradeFirmwareCheckResult)) {
                    upgradeStateSubject.onNext(ueUpgradeResult);
                } else {
                    throw new Exception("\u672a\u77e5\u9519\u8bef");
                }
                return true;
            }
        } else {
            return false;
        }
    }

    final void onCheckFirmwareMD5Result(Semaphore semaphore, UpgradeResult result) {
        // Stored before the release so checkFirmwareMD5 reads this reply after tryAcquire.
        upgradeFirmwareCheckResult = result;
        semaphore.release();
    }

    final void onCheckFirmwareMD5Error(Throwable e) {
        doWithError(e);
    }

    final int calLeftTime(int uploadedDataSize, int lastUploadedDataSize) {
        // Integer division, so the estimate rounds toward zero, e.g. 35990 / 2000 = 17.
        return ((int) upgradeUe.getUpgradeFile().length() - uploadedDataSize)
                / (uploadedDataSize - lastUploadedDataSize);
    }

    private boolean isCurrentFirmware(UpgradeFirmware upgradeFirmware) {
        // A request counts as the same upgrade only when an upgrade is recorded and every header
        // field matches it.
        return this.upgradeFirmware != null
                && this.upgradeFirmware.getFileLength() == upgradeFirmware.getFileLength()
                && this.upgradeFirmware.getFirmwareVersion() == upgradeFirmware.getFirmwareVersion()
                && this.upgradeFirmware.getForceUpgradeFlag() == upgradeFirmware.getForceUpgradeFlag()
                && this.upgradeFirmware.getSingleFrameLength() == upgradeFirmware.getSingleFrameLength()
                && this.upgradeFirmware.getSinglePackageLength() == upgradeFirmware.getSinglePackageLength();
    }

    private void doWithError(Throwable t) {
        // Clearing the header makes the next start request always differ from it; onError
        // terminates the subject, so the next startUeUpgrade creates a fresh one.
        upgradeFirmware = null;
        isRunning = false;
        mCanceled = true;
        upgradeStateSubject.onError(t);
    }

    /**
     * Like the other check*Error methods, returns true on error after writing state 1 and a fixed
     * message into ueUpgradeResult; a null reply counts as an error.
     */
    private boolean checkUpgradeRequestError(UpgradeRequestResult urr) {
        boolean hasError = true;
        if (urr == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("\u8bf7\u6c42\u5347\u7ea7\u540e\u7ec8\u7aef\u56de\u590d\u6570\u636e\u4e3a\u7a7a");
        } else {
            switch (urr.getResult()) {
                case 1:
                case 2:
                    hasError = false;
                    break;
                case 0:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u8bf7\u6c42\u5347\u7ea7\u540e\u7ec8\u7aef\u56de\u590d\u4e0d\u80fd\u5347\u7ea7");
                    break;
                default:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u8bf7\u6c42\u56fa\u4ef6\u5347\u7ea7\u65f6\u51fa\u73b0\u672a\u77e5\u9519\u8bef");
                    break;
            }
        }
        return hasError;
    }

    /**
     * Replies 1 and 2 pass; 0, other codes and null each get their own message.
     */
    final boolean checkPackageStartError(UpgradeResult upgradeStartPackageResult) {
        boolean hasError = true;
        if (upgradeStartPackageResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("\u5305\u5f00\u59cb\u65f6\u7ec8\u7aef\u56de\u590d\u6570\u636e\u4e3a\u7a7a");
        } else {
            switch (upgradeStartPackageResult.getResult()) {
                case 0:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u5305\u5f00\u59cb\u65f6\u7ec8\u7aef\u4e0d\u5141\u8bb8\u5347\u7ea7");
                    break;
                case 1:
                case 2:
                    hasError = false;
                    break;
                default:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u5305\u5f00\u59cb\u65f6\u51fa\u73b0\u672a\u77e5\u9519\u8bef");
                    break;
            }
        }
        return hasError;
    }

    /**
     * Only reply 1 passes; for reply 0 the reason code picks the message, 1 to 4 each specific and
     * any other generic.
     */
    final boolean checkPackageEndError(UpgradeResult upgradeEndPackageResult) {
        boolean hasError = true;
        if (upgradeEndPackageResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("\u5305\u7ed3\u675f\u65f6\u7ec8\u7aef\u56de\u590d\u6570\u636e\u4e3a\u7a7a");
        } else {
            switch (upgradeEndPackageResult.getResult()) {
                case 0:
                    switch (upgradeEndPackageResult.getReason()) {
                        case 1:
                            ueUpgradeResult.setState(1);
                            ueUpgradeResult.setMessage("\u5305CRC\u9519\u8bef");
                            break;
                        case 2:
                            ueUpgradeResult.setState(1);
                            ueUpgradeResult.setMessage("\u5199FLASH\u9519\u8bef");
                            break;
                        case 3:
                            ueUpgradeResult.setState(1);
                            ueUpgradeResult.setMessage("\u63a5\u6536\u6570\u636e\u548c\u5305\u6570\u636e\u4e0d\u7b26");
                            break;
                        case 4:
                            ueUpgradeResult.setState(1);
                            ueUpgradeResult.setMessage("packet id\u4e0d\u7b26");
                            break;
                        default:
                            ueUpgradeResult.setState(1);
                            ueUpgradeResult.setMessage("\u5305\u7ed3\u675f\u65f6\u51fa\u73b0\u672a\u77e5\u9519\u8bef");
                            break;
                    }
                    break;
                case 1:
                    hasError = false;
                    break;
                default:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u5305\u7ed3\u675f\u65f6\u51fa\u73b0\u672a\u77e5\u9519\u8bef");
                    break;
            }
        }
        return hasError;
    }

    /**
     * Only reply 1 passes the MD5 check; 0, other codes and null each set a message.
     */
    private boolean checkFirmwareCheckError(UpgradeResult upgradeFirmwareCheckResult) {
        boolean hasError = true;
        if (upgradeFirmwareCheckResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("\u9a8c\u8bc1MD5\u65f6\u7ec8\u7aef\u56de\u590d\u6570\u636e\u4e3a\u7a7a");
        } else {
            switch (upgradeFirmwareCheckResult.getResult()) {
                case 1:
                    hasError = false;
                    break;
                case 0:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u9a8c\u8bc1MD5\u65f6\u7ec8\u7aef\u4e0d\u5141\u8bb8\u5347\u7ea7");
                    break;
                default:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("\u9a8c\u8bc1MD5\u65f6\u51fa\u73b0\u672a\u77e5\u9519\u8bef");
                    break;
            }
        }
        return hasError;
    }
}
