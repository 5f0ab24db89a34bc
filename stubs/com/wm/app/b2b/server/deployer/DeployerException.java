/* Stand-in for the server's DeployerException: a failed deployment step. */
package com.wm.app.b2b.server.deployer;

public class DeployerException extends Exception {
    public DeployerException(String message) {
        super(message);
    }
}
