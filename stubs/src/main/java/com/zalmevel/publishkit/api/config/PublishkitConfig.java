// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the publish kit: the servers apps may be published to (weaver.publishkit.servers,
 * comma list) and this server's group key (weaver.publishkit.groupKey). Both empty: everything runs
 * in this program.
 */
@Component
public class PublishkitConfig {

    public static List<String> servers = new ArrayList<>();

    public static String publishKitGroupKey = "";

    @Value("${weaver.publishkit.servers:}")
    public void setServers(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        servers = list;
    }

    @Value("${weaver.publishkit.groupKey:}")
    public void setPublishKitGroupKey(String value) {
        publishKitGroupKey = value;
    }

    public List<String> getServers() {
        return servers;
    }
}
