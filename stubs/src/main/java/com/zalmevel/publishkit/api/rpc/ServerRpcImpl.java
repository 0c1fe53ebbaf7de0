// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.rpc;

import com.zalmevel.publishkit.api.config.PublishkitConfig;
import com.zalmevel.publishkit.api.entry.Server;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

/** One server per name in weaver.publishkit.servers (its index is its id and group key); none when unset. */
@Service
public class ServerRpcImpl implements ServerRpc {

    @Override
    public List<Server> getServers() {
        List<Server> list = new ArrayList<>();
        for (int i = 0; i < PublishkitConfig.servers.size(); i++) {
            Server server = new Server();
            server.setId(i + 1);
            server.setGroupKey(String.valueOf(i + 1));
            server.setGroupName(PublishkitConfig.servers.get(i));
            list.add(server);
        }
        return list;
    }
}
