// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.rpc;

import com.zalmevel.publishkit.api.entry.Server;

import java.util.List;

/** The servers apps can be published to. */
public interface ServerRpc {
    List<Server> getServers();
}
