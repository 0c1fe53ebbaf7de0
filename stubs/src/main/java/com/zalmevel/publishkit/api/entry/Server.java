// Stand-in for the publish kit (independent deployment of published apps): a server (group) apps are published to (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.Data;

@Data
public class Server {
    private long id;
    private String groupKey;
    private String groupName;
    private String ebBusinessId;
}
