// Stand-in for the management interface of a CIB product.
package com.sun.mfwk.cib;

public interface CIBProduct {
}
