// Stand-in for the publish kit (independent deployment of published apps): a server group's settings (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class PublishGroupConfig {
    private List<String> innerServerNames = new ArrayList<>();
}
