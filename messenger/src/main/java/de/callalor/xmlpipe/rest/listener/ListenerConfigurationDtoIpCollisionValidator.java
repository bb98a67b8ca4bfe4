/*
 * Rejects a listener configuration in which two enabled endpoints would use the same IP and port.
 * Enabled endpoints are gathered in a fixed order: HTTP, then HTTPS, then the proxy, then the FTP
 * service connection. Each one is checked against those gathered before it, and any match is
 * recorded as a collision. Finally the FTP data port range is checked against all gathered
 * endpoints. The IP "*" counts as matching every IP.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpDataConnectionDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpListenerDto;
import de.callalor.xmlpipe.rest.listener.http.HttpListenerDto;
import de.callalor.xmlpipe.rest.listener.http.HttpsListenerDto;
import de.callalor.xmlpipe.rest.listener.http.WebListenerDto;
import de.callalor.xmlpipe.rest.listener.proxy.ListenerProxyDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListenerConfigurationDtoIpCollisionValidator implements ConstraintValidator<ListenerConfigurationDtoIpCollisionConstraint, ListenerConfigurationDto> {

    @Override
    public boolean isValid(ListenerConfigurationDto value, ConstraintValidatorContext context) {
        WebListenerDto webListenerDto = value.getWebListener();
        // connections holds the enabled endpoints seen so far. Because each new endpoint is
        // compared only with earlier ones, every pair is checked once.
        List<ListenerIpConnectionDto> connections = new ArrayList<>();
        List<ListenerIpConnectionDto> collisions = new ArrayList<>();
        try {
            if (webListenerDto != null) {
                HttpListenerDto httpListenerDto = webListenerDto.getHttpListener();
                // The HTTP connection is added without a check because the list is still empty at
                // this point.
                if (httpListenerDto != null && httpListenerDto.isEnabled()) {
                    connections.add(httpListenerDto.getConnection());
                }

                HttpsListenerDto httpsListenerDto = webListenerDto.getHttpsListener();
                if (httpsListenerDto != null && httpsListenerDto.isEnabled()) {
                    ListenerIpConnectionDto connectionDto = httpsListenerDto.getConnection();
                    findCollision(connectionDto, connections).ifPresent(collisions::add);
                    connections.add(connectionDto);
                }
            }

            ListenerProxyDto listenerProxyDto = value.getListenerProxy();
            if (listenerProxyDto != null && listenerProxyDto.isEnabled()) {
                ListenerIpConnectionDto connectionDto = listenerProxyDto.getConnection();
                findCollision(connectionDto, connections).ifPresent(collisions::add);
                connections.add(connectionDto);
            }

            FtpListenerDto ftpListenerDto = value.getFtpListener();
            if (ftpListenerDto != null && ftpListenerDto.isEnabled()) {
                ListenerIpConnectionDto connectionDto = ftpListenerDto.getServiceConnection();
                findCollision(connectionDto, connections).ifPresent(collisions::add);
                connections.add(connectionDto);

                FtpDataConnectionDto dataConnectionDto = ftpListenerDto.getDataConnection();
                // The data range is checked against every endpoint gathered above but is not added
                // to the list itself, since nothing is checked after it.
                findFtpDataConnectionCollision(dataConnectionDto, connections).ifPresent(collisions::add);
            }

            return collisions.isEmpty();
        } catch (NullPointerException e) {
            // Incomplete connection data is not reported as a collision.
            return true;
        }
    }

    private Optional<ListenerIpConnectionDto> findCollision(ListenerIpConnectionDto connectionToCheck, List<ListenerIpConnectionDto> connections) {
        return connections.stream()
                .filter(connection -> (connectionToCheck.getIp().equals(connection.getIp()) || connectionToCheck.getIp().equals("*") || connection.getIp().equals("*")) &&
                        connectionToCheck.getPort().equals(connection.getPort()))
                .findFirst();
    }

    /**
     * Uses the same IP rule, but here a collision means the endpoint's port lies inside the
     * inclusive range fromPort..toPort. For example, with a data range 50000–50100 on the same IP,
     * a proxy on 50050, 50000 or 50100 collides, while one on 50101 does not.
     */
    private Optional<ListenerIpConnectionDto> findFtpDataConnectionCollision(FtpDataConnectionDto connectionToCheck, List<ListenerIpConnectionDto> connections) {
        return connections.stream()
                .filter(connection -> (connectionToCheck.getIp().equals(connection.getIp()) || connectionToCheck.getIp().equals("*") || connection.getIp().equals("*")) &&
                        connection.getPort() >= connectionToCheck.getFromPort() && connection.getPort() <= connectionToCheck.getToPort())
                .findFirst();
    }
}
