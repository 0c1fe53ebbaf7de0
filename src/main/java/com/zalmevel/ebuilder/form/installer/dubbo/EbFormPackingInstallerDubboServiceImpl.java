/*
 * Applies an install's system configuration. The JSON under the top-level "ebuilder-form" key's
 * "auth" object lists data ids as read-only or editable. Each id becomes a data-extend row that
 * replaces the tenant's earlier rows for the same id. Whether or not that part exists, the raw
 * config string is then handed on to formInstallDataHandleService for the app.
 */
package com.zalmevel.ebuilder.form.installer.dubbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.install.config.FormInstallAuthConfig;
import com.zalmevel.common.form.install.extend.FormInstallDataHandleService;
import com.zalmevel.ebuilder.form.client.ebform.packinginstaller.EbFormPackingInstallerDubboService;
import com.zalmevel.ebuilder.form.client.ebform.packinginstaller.entity.SetSystemConfigParam;
import com.zalmevel.ebuilder.form.client.ebform.packinginstaller.entity.SetSystemConfigResult;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataextend.DataExtendService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbFormPackingInstallerDubboService")
public class EbFormPackingInstallerDubboServiceImpl implements EbFormPackingInstallerDubboService {
    @Autowired
    private FormInstallDataHandleService formInstallDataHandleService;
    @Autowired
    private DataExtendService dataExtendService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    /**
     * ebuilder-form 模块节点
     */
    private final static String ebformNode = "ebuilder-form";

    @Override
    public WeaResult<SetSystemConfigResult> SetSystemConfig(SetSystemConfigParam setSystemConfigParam, SimpleEmployee employee) {
        SetSystemConfigResult result = new SetSystemConfigResult();
        // An empty config string is rejected before parsing, and in that case the install-config
        // handler is never called.
        if (Util.isEmpty(setSystemConfigParam.getConfigJsonStr())) {
            return WeaResult.fail("configJsonStr can not be empty!", false);
        }
        JSONObject configJson = JSONObject.parseObject(setSystemConfigParam.getConfigJsonStr());
        if (configJson.containsKey(ebformNode)) {
            JSONObject ebformJson = configJson.getJSONObject(ebformNode);
            if (ebformJson.containsKey("auth")) {
                JSONObject authJson = ebformJson.getJSONObject("auth");
                // Keyed by data id, so an id listed twice gets one row; because edit ids are put
                // after read-only ids, an id in both arrays, e.g. 42 in readonly and in edit, ends
                // up with [1, 2].
                Map<Long, List<Integer>> dataIdToRightMap = new HashMap<>();
                if (authJson.containsKey("readonly")) {
                    JSONArray readonlyArr = authJson.getJSONArray("readonly");
                    if (Util.isNotEmpty(readonlyArr)) {
                        for (int i = 0; i < readonlyArr.size(); i++) {
                            dataIdToRightMap.put(Util.getLongValue(readonlyArr.get(i)),
                                    Arrays.asList(1));
                        }
                    }
                }
                if (authJson.containsKey("edit")) {
                    JSONArray editArr = authJson.getJSONArray("edit");
                    if (Util.isNotEmpty(editArr)) {
                        for (int i = 0; i < editArr.size(); i++) {
                            dataIdToRightMap.put(Util.getLongValue(editArr.get(i)),
                                    Arrays.asList(1, 2));
                        }
                    }
                }
                // With no ids in either array, no rows are deleted or written, but the config is
                // still passed on below.
                if (dataIdToRightMap.size() > 0) {
                    List<DataExtendPO> dataExtendPOS = new ArrayList<>();
                    for (Long id : dataIdToRightMap.keySet()) {
                        DataExtendPO dataExtendPO = new DataExtendPO();
                        dataExtendPO.setId(IdGenerator.generate());
                        dataExtendPO.setDataId(id);
                        dataExtendPO.setCreator(employee.getId());
                        dataExtendPO.setCreateTime(DateUtils.getCurrentTimestamp());
                        dataExtendPO.setTenantKey(employee.getTenantKey());
                        // Right types are stored as a comma-joined string: "1" for read-only ids,
                        // "1,2" for editable ones.
                        dataExtendPO.setRightType(dataIdToRightMap.get(id).stream().map(e -> Util.null2String(e))
                                .collect(Collectors.joining(",")));
                        dataExtendPOS.add(dataExtendPO);
                    }

                    // Rows are handled in chunks of at most 999, so each IN list on data ids stays
                    // within that size; 2500 ids run as 999, 999 and 502.
                    List<List<DataExtendPO>> listS = Lists.partition(dataExtendPOS, 999);
                    for (List<DataExtendPO> list : listS) {
                        List<Long> dataIds = list.stream().map(e -> e.getDataId())
                                .collect(Collectors.toList());
                        // A null answer from the DAO is treated as no physical data, so the chunk
                        // is still saved, just without object ids.
                        List<PhysicalData> physicalDatas = Optional.ofNullable(physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds))
                                .orElse(new ArrayList<>());
                        // Collectors.toMap throws IllegalStateException if two physical rows share
                        // a formDataId, which aborts the rest of the call.
                        Map<Long, PhysicalData> physicalDataMap = physicalDatas.stream()
                                .collect(Collectors.toMap(e -> e.getFormDataId(), e -> e));
                        for (DataExtendPO dataExtendPO : list) {
                            // Rows whose data id has no physical record keep objId unset.
                            if (physicalDataMap.containsKey(dataExtendPO.getDataId())) {
                                dataExtendPO.setObjId(physicalDataMap.get(dataExtendPO.getDataId()).getObjId());
                            }
                        }
                        // mark the existing records of these data ids as deleted before re-inserting
                        LambdaUpdateWrapper<DataExtendPO> updateWrapper = new LambdaUpdateWrapper<>();
                        // The soft delete is limited to this tenant and this chunk's data ids. It
                        // must run before saveBatch, since the new rows carry the same data ids
                        // and would otherwise be marked deleted as well.
                        updateWrapper.set(BaseEntity::getDeleteType, 3)
                                .eq(BaseEntity::getTenantKey, employee.getTenantKey())
                                .in(DataExtendPO::getDataId, dataIds);
                        dataExtendService.update(updateWrapper);
                        dataExtendService.saveBatch(list);
                    }
                }
            }
        }

        // Runs whether or not the "ebuilder-form" node was present, with the whole original JSON
        // string rather than just that node.
        FormInstallAuthConfig config = new FormInstallAuthConfig();
        config.setAppId(setSystemConfigParam.getAppId());
        config.setConfig(setSystemConfigParam.getConfigJsonStr());
        formInstallDataHandleService.handleInstallConfig(config, employee);
        // The success payload is an empty SetSystemConfigResult; callers learn nothing about how
        // many rows were written.
        return WeaResult.success(result);
    }
}
