// Stand-in for the cacao container: starts the module and announces each
// argument PRODUCT:INSTANCE:TIMESTAMP[:secured] at a STORE_SRV instance.
package com.sun.cacao;

import com.sun.mfwk.discovery.MfDiscoveryService;
import com.sun.mfwk.examples.storeCP.STORE_SRVModule;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class Container {

    public static void main(String[] args) throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        MfDiscoveryService discovery = new MfDiscoveryService();
        mbs.registerMBean(discovery, new ObjectName(
                "com.sun.mfwk.mfwk_module:type=mfDiscoveryService,name=mfDiscoveryService"));
        JMXConnectorServer instance = JMXConnectorServerFactory
                .newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi://localhost"),
                        null, MBeanServerFactory.newMBeanServer());
        instance.start();

        Module module = new STORE_SRVModule(new DeploymentDescriptor());
        module.start();
        for (int i = 0; i < args.length; i++) {
            String[] a = args[i].split(":");
            discovery.announce(a[0], a[1], instance.getAddress().toString(),
                    Long.parseLong(a[2]), a.length > 3 ? a[3] : "");
        }
        print(mbs);
        module.stop();
        print(mbs);
        instance.stop();
    }

    private static void print(MBeanServer mbs) throws Exception {
        System.out.println("CIB MBeans:");
        for (Object name : mbs.queryNames(new ObjectName("com.sun.mfwk.cib:*"), null)) {
            System.out.println("  " + name);
        }
    }
}
