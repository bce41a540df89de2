/*
 * Stand-in for the UniObjects TLS descriptor (asjava.uniobjects): holds the cipher suites
 * that UniRPCConnection.sconnect enables on its socket. Not the product's class.
 */
package asjava.uniobjects;

public class UniSSLDescriptor {
    private String[] enabledCipherSuites;

    public void setEnabledCipherSuites(String[] suites) {
        enabledCipherSuites = suites;
    }

    public String[] getEnabledCipherSuites() {
        return enabledCipherSuites;
    }
}
