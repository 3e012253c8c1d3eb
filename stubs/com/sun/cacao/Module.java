// Stand-in for cacao's module base class, on the platform MBeanServer.
package com.sun.cacao;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public abstract class Module {

    public Module(DeploymentDescriptor desc) {
    }

    protected abstract void start();

    protected abstract void stop();

    public MBeanServer getMbs() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
