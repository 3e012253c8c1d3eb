// Stand-in for cacao's deployment descriptor: the module only passes it on.
package com.sun.cacao;

public class DeploymentDescriptor {
}
