/*
 * Pairs a ConfigResult with a RemoteController for a remote-controller sync. Neither field has an
 * RkField annotation, so both are filled only through the setters and stay null until set.
 */
package com.garvatec.ble.toolbox.protocol.model;

/**
 * 同步远控配置
 */
public class SyncRemoteControllerResult {
    private ConfigResult configResult;
    private RemoteController remoteController;

    public ConfigResult getConfigResult() {
        return configResult;
    }

    public void setConfigResult(ConfigResult configResult) {
        this.configResult = configResult;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    public void setRemoteController(RemoteController remoteController) {
        this.remoteController = remoteController;
    }

}
