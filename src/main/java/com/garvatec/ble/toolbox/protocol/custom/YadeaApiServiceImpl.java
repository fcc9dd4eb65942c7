/*
 * Adapts the Yadea-facing API onto an Rk4102ApiService supplied at construction. Most operations
 * pass the MAC address and arguments straight through and return the delegate's Observable
 * unchanged. Three of them differ: getFault converts each emitted RK4102Fault into a YadeaFault by
 * folding groups of raw flags into single 0/1 indicators, getCustParameter converts CustParameter
 * into YadeaCustParameter, and setCustParameter builds a CustParameter from the Yadea form before
 * sending it. The two custom-parameter conversions work as a pair, with a hex string and "HH:mm"
 * times on the Yadea side and plain ints on the delegate side.
 */
package com.garvatec.ble.toolbox.protocol.custom;

import android.text.TextUtils;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.Rk4102ApiService;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.protocol.model.YadeaCustParameter;
import com.garvatec.ble.toolbox.protocol.model.YadeaFault;
import com.garvatec.convert.util.ByteConvert;

import rx.Observable;
import rx.functions.Func1;

public class YadeaApiServiceImpl implements YadeaApiService {

    /**
     * Every call ends up at this single delegate, and nothing here checks it for null, so a null
     * passed to the constructor fails with a NullPointerException on first use.
     */
    private Rk4102ApiService rk4102ApiService;

    public YadeaApiServiceImpl(Rk4102ApiService rk4102ApiService) {
        this.rk4102ApiService = rk4102ApiService;
    }


    /**
     * Lock, unlock, find and both power methods return the delegate's Observable as is, so its
     * errors and timing reach the subscriber unchanged.
     */
    @Override
    public Observable<RemoteControlResult> lock(String macAddress) {
        return rk4102ApiService.lock(macAddress);
    }

    @Override
    public Observable<RemoteControlResult> unlock(String macAddress) {
        return rk4102ApiService.unlock(macAddress);
    }

    @Override
    public Observable<RemoteControlResult> find(String macAddress) {
       return rk4102ApiService.find(macAddress);
    }

    @Override
    public Observable<RemoteControlResult> powerOn(String macAddress) {
        return rk4102ApiService.powerOn(macAddress);
    }

    @Override
    public Observable<RemoteControlResult> powerOff(String macAddress) {
        return rk4102ApiService.powerOff(macAddress);
    }


    @Override
    public Observable<YadeaFault> getFault(String macAddress){
        // The mapping runs only once the returned Observable is subscribed, converting each
        // emitted RK4102Fault; errors from the delegate bypass the mapper and pass through.
        return rk4102ApiService.getFault(macAddress).map(new Func1<RK4102Fault, YadeaFault>() {
            @Override
            public YadeaFault call(RK4102Fault rk4102Fault) {
                return mappingRK4102FaultToYadea(rk4102Fault);
            }
        });
    }

    @Override
    public Observable<ConfigResult> setCustParameter(String macAddress, YadeaCustParameter custParameter) {
        // The CustParameter is built from scratch, so the four fields below always get these fixed
        // values and never take anything from the caller.
        CustParameter parameter = new CustParameter();
        parameter.setVibrationType(0);
        parameter.setAutoLockTime(2);
        parameter.setAutoParkTime(2);
        parameter.setHornVolume(1);
        // The lamp-support value travels as a hex string, so "1f" parses to 31. A null, empty or
        // non-hex value throws NumberFormatException here, before any request is made.
        parameter.setThreeColorLampSupport(Integer.parseInt(custParameter.getThreeColorLampSupport(),16));
        parameter.setDelayCloseLight(custParameter.getDelayCloseLight());
        parameter.setGearsType(custParameter.getGearsType());

        // All four bytes default to 0, so a missing start or end time is sent as 00:00.
        byte h1 = 0;
        byte m1 = 0;
        byte h2 = 0;
        byte m2 = 0;
        if (!TextUtils.isEmpty(custParameter.getTimingStartTime())){
            String[] split = custParameter.getTimingStartTime().split(":");
            // Only an "H:M" form with exactly one colon is used; any other shape silently keeps
            // the 0 defaults. For "08:30" the split is ["08","30"], giving h1 = 8 and m1 = 30,
            // while non-numeric parts throw NumberFormatException.
            if (split.length == 2){
                h1 = (byte) Integer.parseInt(split[0]);
                m1 = (byte) Integer.parseInt(split[1]);
            }
        }
        // The end time follows the same rules and fills the third and fourth bytes.
        if (!TextUtils.isEmpty(custParameter.getTimingEndTime())){
            String[] split = custParameter.getTimingEndTime().split(":");
            if (split.length == 2){
                h2 = (byte) Integer.parseInt(split[0]);
                m2 = (byte) Integer.parseInt(split[1]);
            }
        }

        // 开始与结束时间按 时、分、时、分 打包为一个 int
        parameter.setTimingOpenTime(ByteConvert.bytesToInt(new byte[]{h1,m1,h2,m2}));

        return rk4102ApiService.setCustParameter(macAddress,parameter);
    }

    @Override
    public Observable<YadeaCustParameter> getCustParameter(String macAddress) {
        // Converted lazily for each emitted CustParameter, as in getFault.
        return rk4102ApiService.getCustParameter(macAddress).map(new Func1<CustParameter, YadeaCustParameter>() {
            @Override
            public YadeaCustParameter call(CustParameter custParameter) {
                return mappingRK4102CustParameterToYadea(custParameter);
            }
        });
    }

    /**
     * The remaining setters and getters forward unchanged, because they use the same model classes
     * as the delegate.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String macAddress, CallAndMsgParameter callAndMsgParameter) {
        return rk4102ApiService.setCallAndMsgParameter(macAddress,callAndMsgParameter);
    }

    @Override
    public Observable<ConfigResult> setECUParameter(String macAddress, RK4102ECUParameter ecuParameter) {
        return rk4102ApiService.setECUParameter(macAddress,ecuParameter);
    }

    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String macAddress) {
        return rk4102ApiService.getECUParameter(macAddress);
    }

    @Override
    public Observable<VehicleStatus> getVehicleStatus(String macAddress) {
        return rk4102ApiService.getVehicleStatus(macAddress);
    }

    @Override
    public Observable<ConfigResult> syncRemoteController(String macAddress, RemoteController remoteController) {
        return rk4102ApiService.syncRemoteController(macAddress,remoteController);
    }

    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        // The creator is not stored in this class; it goes straight to the delegate.
        rk4102ApiService.setAuthCodeCreator(authCodeCreator);
    }

    /**
     * Status is copied as is. Most other Yadea flags are 0 only when every raw flag grouped under
     * them is 0, and 1 otherwise, so the raw values are lost: mos = 0 with phase = 2 gives
     * controller = 1.
     */
    public YadeaFault mappingRK4102FaultToYadea(RK4102Fault rk4102Fault){
        YadeaFault fault = new YadeaFault();
        fault.setStatus(rk4102Fault.getStatus());
        // 电气故障（电气、霍尔）
        if (rk4102Fault.getElectric() == 0 && rk4102Fault.getHall() == 0 ){
            fault.setElectric(0);
        }else{
            fault.setElectric(1);
        }

        // 控制器故障（MOS、相线）
        if (rk4102Fault.getMos() == 0 && rk4102Fault.getPhase() == 0){
            fault.setController(0);
        }else{
            fault.setController(1);
        }

        //转把
        fault.setTurnedHandle(rk4102Fault.getTurnedHandle());
        //刹把
        fault.setBrakeHandle(rk4102Fault.getBrakeHandle());

        /**
         *  气氛灯 (背光气氛灯 1,2,3)
         */
        if (rk4102Fault.getCbBackgroundLight1() == 0 && rk4102Fault.getCbBackgroundLight2() == 0 && rk4102Fault.getCbBackgroundLight3() == 0 &&
                rk4102Fault.getScBackgroundLight1() == 0 && rk4102Fault.getScBackgroundLight2() == 0 && rk4102Fault.getScBackgroundLight3() == 0){
            // Reached only when all six Cb and Sc background-light flags are 0; a nonzero value in
            // any one of them takes the else branch.
            fault.setAtmosphereLamp(0);
        }else{
            fault.setAtmosphereLamp(1);
        }

        //近光
        if (rk4102Fault.getCbNearLight() == 0 && rk4102Fault.getScNearLight() == 0){
            fault.setNearLight(0);
        }else{
            fault.setNearLight(1);
        }

        //远光
        if (rk4102Fault.getCbBeam() == 0 && rk4102Fault.getScBeam() == 0){
            fault.setBeam(0);
        }else{
           fault.setBeam(1);
        }


        //行车灯
        if (rk4102Fault.getCbTaillight() == 0 && rk4102Fault.getScTaillight() == 0){
            fault.setDrivingLamp(0);
        }else{
            fault.setDrivingLamp(1);
        }

         //刹车灯
        if (rk4102Fault.getCbBrakeLight() == 0 && rk4102Fault.getScBrakeLight() == 0){
            fault.setBrakeLight(0);
        }else{
            fault.setBrakeLight(1);
        }

        //左转灯(前左转向灯)
        if (rk4102Fault.getCbFrontLeftTurn() == 0 && rk4102Fault.getScFrontLeftTurn() == 0){
            fault.setFrontLeftTurn(0);
        }else {
            fault.setFrontLeftTurn(1);
        }

        //右转灯(前右转向灯)
        if (rk4102Fault.getCbFrontRightTurn() == 0 && rk4102Fault.getScFrontRightTurn() == 0){
            fault.setFrontRightTurn(0);
        }else {
            fault.setFrontRightTurn(1);
        }

        //左尾转灯(后左转向灯)
        if (rk4102Fault.getCbBackLeftTurn()  == 0 && rk4102Fault.getScBackLeftTurn() == 0){
            fault.setBackLeftTurn(0);
        }else{
            fault.setBackLeftTurn(1);
        }

        //右尾转灯(后右转向灯)
        if (rk4102Fault.getCbBackRightTurn() == 0 && rk4102Fault.getScBackRightTurn() == 0){
            fault.setBackRightTurn(0);
        }else{
            fault.setBackRightTurn(1);
        }

        //喇叭
        if (rk4102Fault.getCbHornFault() == 0 && rk4102Fault.getScHornFault() == 0){
            fault.setHorn(0);
        }else{
            fault.setHorn(1);
        }

        //变换器
        if (rk4102Fault.getDcEnableControl() == 0 && rk4102Fault.getDcOutputOverVoltage() == 0 && rk4102Fault.getDcOutputUnderVoltage() == 0){
            // The converter flag folds together three DC values: enable control, output
            // over-voltage and output under-voltage.
            fault.setConverter(0);
        }else {
            fault.setConverter(1);
        }

        //电池过充
        if( rk4102Fault.getOverCharge() == 0){
            // Flags with a single source still turn any nonzero value into 1.
            fault.setBatteryOverCharge(0);
        }else{
            fault.setBatteryOverCharge(1);
        }

        //电子芯片高温
        if (rk4102Fault.getElecChipHighTemperature() == 0){
            fault.setElecChipHighTemperature(0);
        }else{
           fault.setElecChipHighTemperature(1);
        }

        if ( rk4102Fault.getElecChipLowTemperature() == 0){
            fault.setElecChipLowTemperature(0);
        }else{
            fault.setElecChipLowTemperature(1);
        }

        // One BLE flag sets two Yadea fields, so Bluetooth and center-controller communication
        // always report the same value.
        if (rk4102Fault.getBle() == 0){
            fault.setBtCommunication(0);
            fault.setCenterControllerCommunication(0);
        }else{
            fault.setBtCommunication(1);
            fault.setCenterControllerCommunication(1);
        }

        //GPS通讯
        if (rk4102Fault.getGpsCommunication() == 0){
            fault.setGpsCommunication(0);
        }else{
            fault.setGpsCommunication(1);
        }

        //GSM信号异常
        if (rk4102Fault.getGsmSignalAnomaly() == 0){
            fault.setGsmNet(0);
        }else{
            fault.setGsmNet(1);
        }

        //RC异常
        if (rk4102Fault.getRcAnomaly() == 0){
            fault.setRadioFrequencyCommunication(0);
        }else{
            fault.setRadioFrequencyCommunication(1);
        }

        //ECU通讯
        if (rk4102Fault.getEcuCommunication() == 0){
            fault.setControllerCommunication(0);
        }else{
            fault.setControllerCommunication(1);
        }

        //BMS通讯
        if(rk4102Fault.getBmsCommunication() == 0){
            fault.setBatteryCommunication(0);
        }else{
            fault.setBatteryCommunication(1);
        }

        //电源管理器
        if(rk4102Fault.getShortCircuit() == 0 && rk4102Fault.getHardwareFault() == 0 && rk4102Fault.getPowerManagerCommunication() == 0){
            // The power-manager flag combines short circuit, hardware fault and power-manager
            // communication.
            fault.setPowerManager(0);
        }else {
            fault.setPowerManager(1);
        }

        return fault;
    }

    /**
     * Reverses setCustParameter's packing. Integer.toHexString gives lowercase, so "1F" sent comes
     * back as "1f". Bytes 0 to 3 are read as start hour, start minute, end hour and end minute,
     * which matches the packing only if intToBytes returns bytes in the order bytesToInt took
     * them.
     */
    final YadeaCustParameter mappingRK4102CustParameterToYadea(CustParameter custParameter) {
        YadeaCustParameter parameter = new YadeaCustParameter();
        parameter.setThreeColorLampSupport(Integer.toHexString(custParameter.getThreeColorLampSupport()));
        parameter.setDelayCloseLight(custParameter.getDelayCloseLight());
        parameter.setGearsType(custParameter.getGearsType());
        byte[] bytes = ByteConvert.intToBytes(custParameter.getTimingOpenTime());
        // %02d pads each byte to two digits, so hour 8 and minute 5 read back as "08:05", and an
        // unset value of 0 gives "00:00".
        parameter.setTimingStartTime(String.format("%02d",bytes[0]) + ":" + String.format("%02d",bytes[1]));
        parameter.setTimingEndTime(String.format("%02d",bytes[2]) + ":" + String.format("%02d",bytes[3]));
        return parameter;
    }

}
