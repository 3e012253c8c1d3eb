// Stand-in for the management interface of the framework's discovery service.
package com.sun.mfwk.discovery;

public interface MfDiscoveryServiceMBean {
}
