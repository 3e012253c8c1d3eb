// Stand-in for the discovery information of one product instance.
package com.sun.mfwk.discovery;

public class MfDiscoveryInfo {

    private String product;
    private String productInstance;
    private String uri;
    private long timeStamp;
    private Object userData;

    public MfDiscoveryInfo(String product, String productInstance, String uri,
            long timeStamp, Object userData) {
        this.product = product;
        this.productInstance = productInstance;
        this.uri = uri;
        this.timeStamp = timeStamp;
        this.userData = userData;
    }

    public String getProduct() {
        return product;
    }

    public String getProductInstance() {
        return productInstance;
    }

    public String getUri() {
        return uri;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public Object getUserData() {
        return userData;
    }
}
