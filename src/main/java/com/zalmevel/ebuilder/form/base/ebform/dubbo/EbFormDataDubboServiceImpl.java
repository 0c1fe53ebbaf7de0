/*
 * Serves the data-limit RPC by handing work to the base services and the runtime component, and
 * itself only maps client DTOs to stored rows. A limit save is an upsert by tenant: it reads the
 * tenant's row, creates one when none exists, then overwrites the counts and the update time. Each
 * query maps one stored row onto its DTO type. An empty data row is added through DataService with
 * only its object id set.
 */
package com.zalmevel.ebuilder.form.base.ebform.dubbo;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.ebform.blc.datalimit.EbFormDataLimitRuntimeComponent;
import com.zalmevel.ebuilder.form.client.ebform.data.EbFormDataDubboService;
import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitDTO;
import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitRuntimeDTO;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitRuntimeBaseService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form service's RPC side of the data limit (EbFormDataDubboService, which EbFormDataLimitComponent asks per RPC
 * group): a tenant's current-year row count as EbFormDataLimitRuntimeComponent keeps it in ebdf_add_data_limit_runtime,
 * the tenant's limit row (ebdf_add_data_limit), and an empty row added to a form.
 */
@Service
public class EbFormDataDubboServiceImpl implements EbFormDataDubboService {

    @Autowired
    private EbFormDataLimitRuntimeComponent ebFormDataLimitRuntimeComponent;

    @Autowired
    private AddDataLimitRuntimeBaseService addDataLimitRuntimeBaseService;

    @Autowired
    private AddDataLimitBaseService addDataLimitBaseService;

    @Autowired
    private DataService dataService;

    @Override
    public Long addEmptyData(Long objId, SimpleEmployee user) {
        // The new row holds only obj_id, given as text; addData's answer map is then read for its
        // id entry.
        Map<String, Object> data = new HashMap<>();
        data.put("obj_id", String.valueOf(objId));
        Object id = dataService.addData(user, data, "").get("id");
        // A missing id gives null. Any other id is parsed from its text form, so an id that is not
        // a number throws NumberFormatException.
        return id == null ? null : Long.valueOf(id.toString());
    }

    @Override
    public AddDataLimitDTO saveOrUpdateAddDataLimit(AddDataLimitDTO addDataLimitDTO) {
        // Lookup is by tenant key, so each tenant has one limit row. Only a new row gets an id, a
        // tenant key and a create time; an existing row keeps the ones it has.
        AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(addDataLimitDTO.getTenantKey());
        if (addDataLimitPO == null) {
            addDataLimitPO = new AddDataLimitPO();
            addDataLimitPO.setId(IdGenerator.generate());
            addDataLimitPO.setTenantKey(addDataLimitDTO.getTenantKey());
            addDataLimitPO.setCreateTime(DateUtil.getTimestamp());
        }
        // Both counts are overwritten from the DTO, nulls included, and the update time is set on
        // every save.
        addDataLimitPO.setLimitCount(addDataLimitDTO.getLimitCount());
        addDataLimitPO.setCurrentCount(addDataLimitDTO.getCurrentCount());
        addDataLimitPO.setUpdateTime(DateUtil.getTimestamp());
        addDataLimitBaseService.saveOrUpdate(addDataLimitPO);
        // Returns the DTO as it was passed in, so the caller never sees the generated id or the
        // timestamps.
        return addDataLimitDTO;
    }

    @Override
    public AddDataLimitDTO queryAddDataLimit(String tenantKey) {
        return EBBaseEntity.convert(addDataLimitBaseService.getByTenantKey(tenantKey), AddDataLimitDTO.class);
    }

    @Override
    public AddDataLimitRuntimeDTO queryAddDataLimitRuntime(String tenantKey) {
        return EBBaseEntity.convert(addDataLimitRuntimeBaseService.getByTenantKey(tenantKey), AddDataLimitRuntimeDTO.class);
    }

    @Override
    public void refreshRuntimeDataCountByTenant(String tenantKey, Long limitCount) {
        // Hands the whole refresh to the runtime component, which does the counting itself.
        ebFormDataLimitRuntimeComponent.refreshRuntimeDataCountByTenant(tenantKey, limitCount);
    }
}
