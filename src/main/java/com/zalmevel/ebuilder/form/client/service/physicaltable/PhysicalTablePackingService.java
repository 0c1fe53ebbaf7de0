package com.zalmevel.ebuilder.form.client.service.physicaltable;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Physical tables of forms when an application is packed; an RPC service of the form server.
 */
public interface PhysicalTablePackingService {

    /**
     * The ByAppId and ByObjIds methods return the same shapes, so a caller can switch between
     * scoping by app and by object ids.
     */
    List<Obj> getPhysicalTableObjByAppId(Long appId, SimpleEmployee user);

    Map<Long, List<String>> getPhysicalDetailTableNamesByAppId(Long appId, SimpleEmployee user);

    List<Obj> getPhysicalTableObjByObjIds(List<Long> objIds, SimpleEmployee user);

    Map<Long, List<String>> getPhysicalDetailTableNamesByObjIds(List<Long> objIds, SimpleEmployee user);
}
