// Stand-in for the ESB (integration bus) server (not in this repository). Action flows and outside forms are kept in this
// program's memory; flows are not run, since running them means calling other systems: execute answers that nothing ran.
package com.zalmevel.esb.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.esb.api.dto.EsbDeleteActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowResultDTO;
import com.zalmevel.esb.api.dto.EsbUpdateStatusDTO;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.rest.EsbActionFlowRest;
import com.zalmevel.esb.api.rpc.EsbApi;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.businessForm.service.OutFormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class EsbStandIn implements EsbApi, EsbActionFlowRest, OutFormService {
    /** Saved action flows (as JSON) by id. */
    private final Map<Long, JSONObject> flows = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> flowStatus = new ConcurrentHashMap<>();
    private final Map<Long, OutFormDto> outForms = new ConcurrentHashMap<>();

    /** For each scene id: "true" when no action flow of this program belongs to it. */
    @Override
    public Map<String, String> applicationIsEmpty(List<Long> sceneIds, Long appId, String tenantKey) {
        Map<String, String> result = new HashMap<>();
        if (sceneIds != null) {
            for (Long id : sceneIds) {
                result.put(String.valueOf(id), String.valueOf(!flows.containsKey(id)));
            }
        }
        return result;
    }

    /** For each scene id that has a saved flow: its name. */
    @Override
    public Map<String, String> getApplicationByIds(List<Long> sceneIds, Long appId, String tenantKey) {
        Map<String, String> result = new HashMap<>();
        if (sceneIds != null) {
            for (Long id : sceneIds) {
                JSONObject flow = flows.get(id);
                if (flow != null) {
                    result.put(String.valueOf(id), flow.getString("name"));
                }
            }
        }
        return result;
    }

    private EsbResponseEntity notRun(String componentType, Long id) {
        EsbResponseEntity response = new EsbResponseEntity();
        response.setResultCode(flows.containsKey(id) ? 0 : 404);
        response.setResultMsg("integration bus not available: " + componentType + " " + id + " was not run");
        return response;
    }

    @Override
    public EsbResponseEntity execute(String componentType, Long id, String data, Long employeeId) {
        return notRun(componentType, id);
    }

    @Override
    public EsbResponseEntity ebSeqExecute(String componentType, Long id, String data, Long employeeId) {
        return notRun(componentType, id);
    }

    /** The ids of the saved flows whose JSON holds a base id, by that base id. */
    @Override
    public WeaResult getConditionMapBaseId(String tenantKey) {
        Map<String, Long> byBase = new HashMap<>();
        flows.forEach((id, flow) -> {
            if (flow.containsKey("baseId") && (tenantKey == null || tenantKey.equals(flow.getString("tenantKey")))) {
                byBase.put(flow.getString("baseId"), id);
            }
        });
        return WeaResult.success(byBase);
    }

    @Override
    public WeaResult<Boolean> DataCleanForEB(Long oldAppType, Long tableType, Long newAppType, String tenantKey) {
        return WeaResult.success(Boolean.TRUE);
    }

    @Override
    public WeaResult saveActionFlowByJson(JSONObject actionFlow) {
        Long id = actionFlow.getLong("id") != null ? actionFlow.getLong("id") : IdGenerator.generate();
        flows.put(id, actionFlow);
        return WeaResult.success(id);
    }

    @Override
    public WeaResult<EsbSaveActionFlowResultDTO> saveActionFlow(EsbSaveActionFlowDTO dto) {
        long id = IdGenerator.generate();
        flows.put(id, (JSONObject) JSON.toJSON(dto));
        return WeaResult.success(new EsbSaveActionFlowResultDTO(id));
    }

    @Override
    public WeaResult deleteActionFlow(EsbDeleteActionFlowDTO dto) {
        JSONObject json = (JSONObject) JSON.toJSON(dto);
        Long id = json == null ? null : json.getLong("id");
        return WeaResult.success(id != null && flows.remove(id) != null);
    }

    @Override
    public WeaResult updateActionFlowStatus(EsbUpdateStatusDTO dto) {
        if (dto.getId() == null || !flows.containsKey(dto.getId())) {
            return WeaResult.success(Boolean.FALSE);
        }
        flowStatus.put(dto.getId(), Boolean.TRUE.equals(dto.getStatus()));
        return WeaResult.success(Boolean.TRUE);
    }

    @Override
    public Long saveOutForm(Long id, OutFormDto form, SimpleEmployee employee) {
        long key = id != null ? id : IdGenerator.generate();
        outForms.put(key, form);
        return key;
    }

    @Override
    public OutFormDto getOutForm(Long id, SimpleEmployee employee) {
        return id == null ? null : outForms.get(id);
    }
}
