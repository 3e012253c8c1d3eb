// Stand-in for the monitoring framework's secured JMX connector factory:
// no credentials are known here, so it connects as JMXConnectorFactory does.
package com.sun.mfwk.security.factory;

import java.io.IOException;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class MfJMXConnectorFactory {

    public static JMXConnector connect(JMXServiceURL url) throws IOException {
        return JMXConnectorFactory.connect(url);
    }
}
