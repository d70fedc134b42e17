package com.welvibex.wiser.ui.deviceprovision.setupcontroller;

import android.net.wifi.ScanResult;

/**
 * Handed to the delegate with the devices found by the scan: the delegate calls onSelected() with
 * the device AP the setup should connect to.
 */
public interface OnSelectDeviceScanResultsCallback {

    /**
     * selected is one of the scan results handed to the delegate.
     */
    void onSelected(ScanResult selected);
}
