// Stand-in for the monitoring framework's discovery service: each instance
// announced is sent as a notification whose type is the product name.
package com.sun.mfwk.discovery;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class MfDiscoveryService extends NotificationBroadcasterSupport
        implements MfDiscoveryServiceMBean {

    private long sequence = 0;

    public void announce(String product, String productInstance, String uri,
            long timeStamp, String userData) {
        Notification n = new Notification(product, this, ++sequence);
        n.setUserData(new MfDiscoveryInfo(product, productInstance, uri,
                timeStamp, userData.getBytes()));
        sendNotification(n);
    }
}
