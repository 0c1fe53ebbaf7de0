package com.zalmevel.ebuilder.coms.ei.context;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * A refresh of the components of one application after it was published: the ids of the
 * application's datasets and links, which the components referring to them get the app id of.
 */
@Data
@NoArgsConstructor
public class EBFlushComponentContext {

    private Long appId;

    private String tenantKey;

    /** True when the whole application is refreshed anyway, so the index need not be rebuilt here. */
    private boolean completeRefreshCurrentApp;

    /**
     * Both lists start empty, so ids can be added without null checks.
     */
    private List<String> datasetIds = new ArrayList<>();

    private List<String> linkIds = new ArrayList<>();

    public EBFlushComponentContext(Long appId, String tenantKey) {
        this.appId = appId;
        this.tenantKey = tenantKey;
    }

    /** Adds link ids not held yet, each once. */
    public void addLinkIds(List<String> ids) {
        addNew(linkIds, ids);
    }

    /** Adds dataset ids not held yet, each once. */
    public void addDatasetIds(List<String> ids) {
        addNew(datasetIds, ids);
    }

    private static void addNew(List<String> target, List<String> ids) {
        // A null list adds nothing.
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            // Null ids are dropped and duplicates skipped, keeping first-added order, so [a, b]
            // plus [b, c] gives [a, b, c].
            if (id != null && !target.contains(id)) {
                target.add(id);
            }
        }
    }
}
