// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.icc.userconsent;

/** Over-the-air update jobs waiting for the user's consent. */
public class AylaUserConsentJob {

    /** A device and its jobs. */
    public static class Device {
        public String dsn;
        public DeviceJob[] device_jobs;

        public Device(String dsn, DeviceJob[] jobs) {
            this.dsn = dsn;
            this.device_jobs = jobs;
        }
    }

    /** One job and its status, such as "PENDING", "SCHEDULED" or "PROCESSING". */
    public static class DeviceJob {
        public String device_status;

        public DeviceJob(String status) {
            this.device_status = status;
        }
    }
}
