/*
 * Base for the per-app tag handlers: each subclass fills componentIds from its constructor, names
 * itself through getAppTag, and rewrites component configs in handleConfig using the shared
 * TagUtil.
 */
package com.zalmevel.ebuilder.coms.ei.tag.service;

import com.zalmevel.ebuilder.coms.ei.tag.TagUtil;
import com.zalmevel.ebuilder.coms.ei.tag.bo.ComponentCustomBO;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAbstract {

    protected final TagUtil tagUtil;

    /**
     * Created by the field initializer before any subclass constructor body runs, so
     * addComponentIds can append to it.
     */
    protected List<String> componentIds = new ArrayList<>();

    public TagAbstract(TagUtil tagUtil) {
	this.tagUtil = tagUtil;
    }

    protected abstract void addComponentIds();

    public abstract String getAppTag();

    public abstract void handleConfig(Long appId, List<ComponentCustomBO> customBos, String tenantKey, String groupKey);

    public abstract void handleConfig(Long appId, List<ComponentCustomBO> customBos, Long employeeId, String tenantKey,
	    String groupKey);

    public List<String> getComponentIds() {
	return componentIds;
    }

}
