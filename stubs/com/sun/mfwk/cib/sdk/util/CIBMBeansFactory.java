// Stand-in for the monitoring framework's CIB MBeans factory: each element
// is one MBean, named after its product and application.
package com.sun.mfwk.cib.sdk.util;

import com.sun.cacao.Module;
import com.sun.mfwk.cib.CIBApplication;
import com.sun.mfwk.cib.CIBProduct;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class CIBMBeansFactory {

    private static final String PREFIX = "com.sun.mfwk.cib:product=";
    private Module module;
    private String product = null;
    private MBeanServerConnection providerHandler = null;

    public CIBMBeansFactory(Module module) {
        this.module = module;
    }

    public CIBProduct createCIBProduct(String name, String version,
            String build, int patchLevel, String vendor) throws JMException {
        product = name;
        return register(name, CIBProduct.class, ",type=CIBProduct");
    }

    // Kept for the elements created after it.
    public void createCIBProviderHandler(MBeanServerConnection con) {
        providerHandler = con;
    }

    public CIBApplication newCIBApplication(String name, boolean flag1,
            boolean flag2, boolean flag3) throws JMException {
        return register(name, CIBApplication.class, ",application=" + name
                + ",type=CIBApplication");
    }

    public void newCIBApplicationService(String name,
            CIBApplication application, boolean flag1, boolean flag2,
            boolean flag3) throws JMException {
        register(name, CIBApplication.class, ",application="
                + application.getName() + ",type=CIBService");
    }

    public void newCIBApplicationExternalResource(String name,
            CIBApplication application, boolean flag1, boolean flag2,
            boolean flag3) throws JMException {
        register(name, CIBApplication.class, ",application="
                + application.getName() + ",type=CIBExternalResource");
    }

    public void newCIBApplicationResource(String name,
            CIBApplication application, boolean flag1, boolean flag2,
            boolean flag3) throws JMException {
        register(name, CIBApplication.class, ",application="
                + application.getName() + ",type=CIBResource");
    }

    public void removeCIBApplication(String name) throws JMException {
        remove(product + ",application=" + name);
    }

    public void removeCIBProduct(String name) throws JMException {
        remove(name);
    }

    private Element register(String name, Class type, String keys)
            throws JMException {
        Element element = new Element(name);
        module.getMbs().registerMBean(new StandardMBean(element, type),
                new ObjectName(PREFIX + product + keys + ",name=" + name));
        return element;
    }

    private void remove(String keys) throws JMException {
        MBeanServer mbs = module.getMbs();
        for (ObjectName name : mbs.queryNames(new ObjectName(PREFIX + keys
                + ",*"), null)) {
            mbs.unregisterMBean(name);
        }
    }

    // One element of the CIB.
    private static class Element implements CIBProduct, CIBApplication {

        private String name;
        private String description = "";

        Element(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
