package com.welvibex.wiser.ui.deviceprovision.setupcontroller;

/**
 * Handed to the delegate when a step of the WiFi setup fails: the delegate calls retry() to run
 * the step again, or abort() to give the setup up.
 */
public interface OnRetryCallback {

    void retry();

    /**
     * Ends the whole setup rather than skipping the failed step.
     */
    void abort();
}
