// Stand-in for the management interface of a CIB application.
package com.sun.mfwk.cib;

public interface CIBApplication {

    public String getName();

    public String getDescription();

    public void setDescription(String description);
}
