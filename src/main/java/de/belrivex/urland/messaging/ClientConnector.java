/*
 * Contract for a client link that sends text messages and carries a numeric handle.
 */
package de.belrivex.urland.messaging;

public interface ClientConnector {

    public void sendMessage(String s);

    public Long getHandle();

    public void setHandle(Long handle);

    public boolean isConnected();
}
