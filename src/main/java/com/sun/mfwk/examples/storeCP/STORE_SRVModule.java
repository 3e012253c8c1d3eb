/*
 * Registers a CIB product MBean when the module starts and subscribes to discovery-service
 * notifications of that product's type. Each notification describes one discovered instance. For
 * each new instance it opens a JMX connector, attaches a provider handler to the remote MBean
 * server, and builds an application MBean with its services, an external resource and a resource.
 * Two maps keyed by instance name hold the last timestamp and the open connector for each
 * instance, so that a rediscovery with a newer timestamp tears the old objects down before
 * rebuilding them. stop undoes start and closes every connector still held.
 */
package com.sun.mfwk.examples.storeCP;

import com.sun.cacao.DeploymentDescriptor;
import com.sun.cacao.Module;
import com.sun.mfwk.cib.CIBApplication;
import com.sun.mfwk.cib.CIBProduct;
import com.sun.mfwk.cib.sdk.util.CIBMBeansFactory;
import com.sun.mfwk.discovery.MfDiscoveryInfo;
import com.sun.mfwk.security.factory.MfJMXConnectorFactory;
import com.sun.mfwk.util.log.MfLogService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class STORE_SRVModule extends Module implements NotificationListener {

    private static Logger logger = MfLogService.getLogger("storeSrv_module");
    private String prodName = "";
    private CIBProduct cp = null;
    /**
     * Maps instance name to the Long timestamp of the last discovery that was fully processed;
     * handleNotification compares against it to tell a restart from a repeat.
     */
    private Map listOfAppliInstances = new HashMap();
    /**
     * Maps instance name to its open JMXConnector, so that a restart or stop can close it.
     */
    private Map connectors = new HashMap();
    private CIBMBeansFactory cibFactory = null;
    /**
     * Assigned in start; stop uses it to unregister, and it is still null there if start failed
     * before assigning it.
     */
    ObjectName discoveryServiceObjectName = null;

    // Called by the cacao framework ...
    public STORE_SRVModule(DeploymentDescriptor desc) {
        super(desc);
        // Instantiate CIBMBeansFactory which provides methods for creating and
        // deleting all CIB MBeans
        cibFactory = new CIBMBeansFactory(this);
    }

    protected void start() {
        NotificationFilterSupport notifFilter = new NotificationFilterSupport();
        logger.info("STORE_SRV module is starting");

        // See com.sun.mfwk.cib package and com.sun.mfwk.cib.sdk.util.CIBMBeansFactory in documentation.
        logger.info("Create and register CIBProduct Mbean: STORE_SRV Product");
        try {
            // Instantiate a CIBProduct MBean.
            cp = cibFactory.createCIBProduct("STORE_SRV", "v1.0", "none", 0,
                    "SUN Microsystems");
            // Assigned only after createCIBProduct returns. It serves both as the notification
            // type the filter admits and as the name stop passes to removeCIBProduct.
            prodName = "STORE_SRV";

            // fill notification type filter
            notifFilter.enableType(prodName);

            // register this module to the discovery service notifications.
            try {
                // catch discoveries notifications (from discovery service)
                discoveryServiceObjectName = new ObjectName(
                        "com.sun.mfwk.mfwk_module:type=mfDiscoveryService,name=mfDiscoveryService");
                // Has its own try block, so a failed subscription only logs a warning and leaves
                // the product MBean registered.
                getMbs().addNotificationListener(discoveryServiceObjectName,
                        this, notifFilter, null);
            } catch (Exception e) {
                logger
                        .warning("cannot succeed in adding listener on  : " + e.getMessage());
            }

        } catch (Throwable e) {
            logger
                    .warning("Caught Exception during creation of CIB Product : "
                            + e.toString());
        }
    }

    public void handleNotification(Notification notification, Object handback) {
        JMXConnector connector = null;
        try {

            // we get notified because we registered to notifications of type "STORE_SRV"
            // NOTE: further verification of type and attributes should be done
            // before any object or attribute access.
            logger.info("\n\t>> ComponentProductCIBModuleListener handles received notification :");

            // If the notification's user data is not an MfDiscoveryInfo, or its inner data is not
            // a byte array, the casts throw. The outer catch logs the error and nothing is
            // created. The bytes are decoded with the platform default charset.
            MfDiscoveryInfo userData = (MfDiscoveryInfo) notification
                    .getUserData();
            byte[] byteUserData = (byte[]) userData.getUserData();
            String strUserData = new String(byteUserData);

            logger.info("\tProduct: " + userData.getProduct());
            logger
                    .info("\tApplicationInstance: "
                            + userData.getProductInstance());
            logger.info("\tProductUri: " + userData.getUri());
            logger.info("\tProductTimeStamp: "
                    + Long.toString(userData.getTimeStamp()));
            logger.info("userData = " + strUserData);
            // The date form is logged only for timestamps of zero or more.
            if (userData.getTimeStamp() > -1) {
                logger
                        .info("\tProductTimeStamp Date: "
                                + (new Date(userData.getTimeStamp())).toString());
            }

            if (listOfAppliInstances.containsKey(userData.getProductInstance()) == true) {
                Long oldTimeStamp = (Long) listOfAppliInstances.get(userData
                        .getProductInstance());
                Long newTimeStamp = new Long(userData.getTimeStamp());
                // Unboxes both values. With a stored 1000 and a new 2000, the old map entry,
                // application MBean and connector are removed, and control falls through to
                // rebuild them. A new 1000 or 500 returns early, so repeated or stale
                // notifications change nothing.
                if (oldTimeStamp < newTimeStamp) {
                    // first stop it then restart it.
                    logger.info("This is a restart of instance "
                            + userData.getProductInstance());
                    listOfAppliInstances.remove(userData.getProductInstance());
                    cibFactory
                            .removeCIBApplication(userData.getProductInstance());
                    // remove returns null when no connector was stored; close absorbs the
                    // resulting exception.
                    close(connectors.remove(userData.getProductInstance()));

                } else
                    return;
            }

            // Only the exact text "secured" selects the security connector factory; any other
            // payload uses a plain JMX connection to the same URI.
            if (strUserData.equals("secured") == true) {
                connector = MfJMXConnectorFactory
                        .connect(new JMXServiceURL(userData.getUri()));
            } else {
                connector = JMXConnectorFactory.connect(new JMXServiceURL(
                        userData.getUri()));
            }
            // Must come after the connect, because it needs the remote MBean server connection. It
            // also runs before the application MBeans are created.
            cibFactory.createCIBProviderHandler(connector
                    .getMBeanServerConnection());

            logger.info("Create and register CIBApplication  MBean : "
                    + userData.getProductInstance());
            CIBApplication cap = cibFactory.newCIBApplication(userData
                    .getProductInstance(), true, true, false);
            cap.setDescription("this is one instance "
                    + userData.getProductInstance() + " of the product "
                    + userData.getProduct());

            String service = "SEARCH";
            logger.info("Create and register CIBService MBean " + service);
            cibFactory.newCIBApplicationService(service, cap, true, true, false);

            service = "MODIFY";
            logger.info("Create and register CIBService MBean " + service);
            cibFactory.newCIBApplicationService(service, cap, true, true,
                    false);

            service = "REMOVE";
            logger.info("Create and register CIBService MBean " + service);
            cibFactory.newCIBApplicationService(service, cap, true, true,
                    false);

            String externalResource = "MSG_SRV";
            logger.info("Create and register CIBExternalResource MBean "
                    + externalResource);
            cibFactory.newCIBApplicationExternalResource(externalResource, cap,
                    true, true, false);

            String resource = "STORE";
            logger.info("Create and register CIBResource MBean " + resource);
            cibFactory.newCIBApplicationResource(
                    resource, cap, true, true, false);

            // Add instance
            listOfAppliInstances.put(userData.getProductInstance(), new Long(
                    userData.getTimeStamp()));
            // Both maps are filled only after every MBean was created. After a failure part-way
            // through, the instance has no entry, so a later notification for it is handled as a
            // first discovery.
            connectors.put(userData.getProductInstance(), connector);

        } catch (Throwable e) {
            logger.warning("Caught Exception during creation of CIB : "
                    + e.toString() + " message : " + e.getMessage());
            e.printStackTrace();
            // Closes only the connector opened in this call; it is null if the failure came before
            // or during connect.
            close(connector);
        }

    }

    // Closes a connector to an instance, if any; a dead one may throw.
    private void close(Object connector) {
        // A null argument reaches close as a NullPointerException and is swallowed here, along
        // with any error from an already dead connection.
        try {
            ((JMXConnector) connector).close();
        } catch (Exception e) {
        }
    }

    // Module stopping method
    // See com.sun.mfwk.cib package and CIBMBeansFactory utility type in
    // documentation
    protected void stop() {
        // remove CIB MBeans created at startup.
        try {
            // Runs before the connectors are closed; a failure is logged and does not stop the
            // remaining cleanup.
            cibFactory.removeCIBProduct(prodName);
        } catch (Throwable e) {
            logger.warning("Caught Exception during removal of CIB objects : "
                    + e.toString() + " message : " + e.getMessage());
            e.printStackTrace();
        }

        // close the connectors to the instances
        for (Object c : connectors.values()) {
            // Entries stay in the map after closing; only their connections are released.
            close(c);
        }

        // de-register this module from the discovery service notifications
        try {
            // If start never assigned the object name, this call throws, and the failure is only
            // logged.
            getMbs().removeNotificationListener(discoveryServiceObjectName,
                    this);
        } catch (Throwable e) {
            logger.warning("Caught Exception during removal of listener : "
                    + e.toString() + " message : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
