/*
 * Drives STORE_SRVModule through a discovery service on the platform MBeanServer and a live RMI
 * connector server that plays the product instance being monitored. setUp registers the discovery
 * MBean, starts the connector server over its own empty MBeanServer, then creates and starts the
 * module; tearDown undoes these steps. Each test announces instances through the discovery
 * service, then checks the CIB MBeans left in the platform server, the Description attribute of
 * store1 and how many connections the module holds open on the instance.
 */
package com.sun.mfwk.examples.storeCP;

import static org.junit.Assert.assertEquals;

import com.sun.cacao.DeploymentDescriptor;
import com.sun.mfwk.discovery.MfDiscoveryService;

import java.lang.management.ManagementFactory;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Joins the module to the discovery service and an instance as Container.
public class STORE_SRVModuleTest {

    private static final String CIB = "com.sun.mfwk.cib:";
    /**
     * The stub Module.getMbs returns this same platform server, so the CIB MBeans the module
     * registers can be queried here.
     */
    private MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private MfDiscoveryService discovery = new MfDiscoveryService();
    private ObjectName discoveryName;
    private ObjectName store1;
    private JMXConnectorServer instance;
    private STORE_SRVModule module;

    @Before
    public void setUp() throws Exception {
        discoveryName = new ObjectName(
                "com.sun.mfwk.mfwk_module:type=mfDiscoveryService,name=mfDiscoveryService");
        store1 = new ObjectName(CIB
                + "product=STORE_SRV,application=store1,type=CIBApplication,name=store1");
        mbs.registerMBean(discovery, discoveryName);
        // A connection count of zero or one on this server shows how many clients the module keeps
        // open to the instance.
        instance = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi://localhost"), null,
                MBeanServerFactory.newMBeanServer());
        instance.start();
        // Created and started only after the discovery MBean is registered, because the tests
        // expect the module to react to announces made after start.
        module = new STORE_SRVModule(new DeploymentDescriptor());
        module.start();
    }

    @After
    public void tearDown() throws Exception {
        // stopRemovesAllAndStopsListening has already stopped the module and set this field to
        // null, so the module is not stopped twice.
        if (module != null) {
            module.stop();
        }
        // JUnit builds a new test object for each test, but the platform server is shared, so the
        // next setUp's registerMBean under the same name would fail if this MBean stayed
        // registered.
        mbs.unregisterMBean(discoveryName);
        instance.stop();
    }

    /**
     * Sends the address of the started connector server, so the module can reach it; userData is
     * either "" or "secured".
     */
    private void announce(String product, String name, long timeStamp,
            String userData) {
        discovery.announce(product, name, instance.getAddress().toString(),
                timeStamp, userData);
    }

    /**
     * A TreeSet keeps the entries sorted, so toString gives a fixed order, e.g. "[CIBProduct
     * STORE_SRV]" for the product MBean alone.
     */
    private Set names(String pattern) throws Exception {
        Set names = new TreeSet();
        // The pattern "application=store1,*" leaves out the product MBean, which has no
        // application key.
        for (ObjectName name : mbs.queryNames(new ObjectName(CIB + pattern), null)) {
            names.add(name.getKeyProperty("type") + " " + name.getKeyProperty("name"));
        }
        return names;
    }

    private Object description() throws Exception {
        return mbs.getAttribute(store1, "Description");
    }

    @Test
    public void startRegistersProductAndListensToItOnly() throws Exception {
        // MSG_SRV is another product, so only the module's own product MBean is expected.
        announce("MSG_SRV", "msg1", 1000, "");
        assertEquals("[CIBProduct STORE_SRV]", names("*").toString());
    }

    @Test
    public void discoveredInstanceIsRegisteredSecuredOrNot() throws Exception {
        discovery.announce("STORE_SRV", "store1", "service:jmx:rmi://localhost",
                1000, "");
        announce("STORE_SRV", "store1", 1000, "");
        announce("STORE_SRV", "store2", 1000, "secured");
        // Each instance, whether plain or secured, has the same six MBeans: the application and
        // five elements under it.
        for (int i = 1; i <= 2; i++) {
            assertEquals("[CIBApplication store" + i
                    + ", CIBExternalResource MSG_SRV, CIBResource STORE, "
                    + "CIBService MODIFY, CIBService REMOVE, CIBService SEARCH]",
                    names("application=store" + i + ",*").toString());
        }
        assertEquals("this is one instance store1 of the product STORE_SRV",
                description());
    }

    @Test
    public void newerTimeStampOnlyBuildsInstanceAgain() throws Exception {
        announce("STORE_SRV", "store1", 1000, "");
        // A rebuild would reset Description to the module's default text, so this value shows
        // whether the next announces rebuilt store1.
        mbs.setAttribute(store1, new Attribute("Description", "changed"));
        announce("STORE_SRV", "store1", 1000, "");
        // An equal timestamp (1000) and an older one (500) must both leave the changed value in
        // place.
        announce("STORE_SRV", "store1", 500, "");
        assertEquals("changed", description());
        announce("STORE_SRV", "store1", 2000, "");
        assertEquals("this is one instance store1 of the product STORE_SRV",
                description());
        // Six MBeans again, so a rebuild replaces the old ones rather than adding to them.
        assertEquals(6, names("application=store1,*").size());
        // Only one connection stays open after two builds.
        assertEquals(1, instance.getConnectionIds().length);
    }

    @Test
    public void stopRemovesAllAndStopsListening() throws Exception {
        announce("STORE_SRV", "store1", 1000, "");
        module.stop();
        module = null;
        announce("STORE_SRV", "store2", 1000, "");
        // Neither count can be negative, so a sum of 0 means no CIB MBeans are left and no
        // connection is open, even after a new announce.
        assertEquals(0, names("*").size() + instance.getConnectionIds().length);
    }
}
