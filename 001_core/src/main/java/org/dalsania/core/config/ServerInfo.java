/*
 * Holds this node's address, read once after all singletons exist, for log records such as
 * LogApi.serverIp.
 */
package org.dalsania.core.config;

import lombok.Getter;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Configuration;
import org.dalsania.core.tool.utils.HostUtil;

@Configuration
public class ServerInfo implements SmartInitializingSingleton {

    @Getter
    private final ServerProperties serverProperties;

    @Getter
    private String ip;
    @Getter
    private Integer port;
    @Getter
    private String ipWithPort;

    public ServerInfo(ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

    /**
     * port is null when server.port is unset, and String.format then writes "null"; port 8080
     * gives the host IP followed by ":8080".
     */
    @Override
    public void afterSingletonsInstantiated() {
        ip = HostUtil.HOST_IP;
        port = serverProperties.getPort();
        ipWithPort = String.format("%s:%d", ip, port);
    }
}
