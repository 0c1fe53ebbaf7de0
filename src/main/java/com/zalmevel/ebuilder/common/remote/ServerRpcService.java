/*
 * Supplies the list of server groups. The remote ServerRpc is asked only when the publishkit
 * servers property is set, and any failure, null answer or empty answer falls back to one default
 * group. The result is then deduplicated by group key, keeping the first entry for each key, so
 * callers get at least one group.
 */
package com.zalmevel.ebuilder.common.remote;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.entry.Server;
import com.zalmevel.publishkit.api.rpc.ServerRpc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ServerRpcService {
    @Value("${weaver.publishkit.servers:}")
    private String publishKitServers = "";

    public static Logger logger = LoggerFactory.getLogger(ServerRpcService.class);

    @RpcReference
    private ServerRpc serverRpc;


    public boolean isSupportIndependentDeploy(){
        return publishKitServers != null && !publishKitServers.trim().equals("");
    }

    /**
     * 获取可以使用的服务组列表。
     * 如果不支持独立部署，返回默认服务组。
     */
    public List<Server> getServers() {
        List<Server> servers = null;
        try {
            if (isSupportIndependentDeploy()) {
                servers = serverRpc.getServers();
            }
        } catch (Exception e) {
            // Only the exception message is logged. The flow then continues to the default-group
            // fallback below.
            logger.error("获取服务组异常: {}", e.getMessage());
        }
        if (servers == null){
            servers = new ArrayList<>();
        }
        if (servers.size() == 0) {
            //不支持独立部署时，默认为默认的服务组。
            Server server = new Server();
            server.setEbBusinessId(EBBusinessUtil.getDefaultBusinessId());
            server.setGroupName(SystemEnv.getHtmlLabelName(189783L, "默认服务组(default)"));
            // The default group uses key "0" and id 0, with a localized label whose fallback text
            // is given inline.
            server.setGroupKey("0");
            server.setId(0L);
            servers.add(server);
        }
        //对服务组List进行去重
        if (servers.size() > 1){
            // Example: group keys [a, b, a] become [a, b]. Removal goes through the iterator, so
            // the list is changed in place while it is being walked.
            Set<String> groupKeySet = new HashSet<>();
            Iterator<Server> iterator = servers.iterator();
            while (iterator.hasNext()){
                Server server = iterator.next();
                if (!groupKeySet.contains(server.getGroupKey())){
                    groupKeySet.add(server.getGroupKey());
                }else {
                    iterator.remove();
                }
            }
        }
        return servers;
    }
}
