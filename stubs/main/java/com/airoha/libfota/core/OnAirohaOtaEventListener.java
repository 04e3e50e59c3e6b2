/*
 * Stand-in for the Airoha firmware update listener, which no registry serves.
 */
package com.airoha.libfota.core;

public interface OnAirohaOtaEventListener {
    void OnGattConnected();

    void OnGattDisconnected();

    void OnOtaFindSuccess(boolean success);

    void OnOtaServiceNotFound();

    void OnNewMtu(int mtu);

    void OnRequestMtuChangeStatus(boolean status);

    void OnWorkingAreaStatus(String str1, String str2, boolean bool1, String str3, boolean bool2);

    void OnUpdateProgrammingProgress(float progress);

    void OnWorkingAreaChanged();

    void OnHandleBootCodeNotMatching();

    void OnHandleCodeAreaAddrNotMatching();

    void OnHandleOtaDisabled(byte errorCode);

    void OnBinFileParseException();

    void OnReportProgramThroughput(float kBs);

    void OnBatteryLevel(int percentage);

    void OnRetryFailed();

    void OnStatusError(byte errorCode, String message);
}
