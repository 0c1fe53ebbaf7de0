/*
 * Builds paged employee lists for a page component in three ways: every employee of the user's
 * tenant, the people returned by queryMyFans, and the user's direct and optionally indirect
 * underlings. When the request's isFilter is 1, each method loads the component config by page,
 * component and parent component id, reads rows from its dataset through HrmEmpGroupUtil, and
 * keeps only the employee ids held in the chosen employee field. Name search and paging are then
 * done by pageEmpsByCondtion, whose page counters are copied into the response.
 * HrmEmpGroupUtil.getSimpleEmpList turns the resulting records into the returned employee list.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.entity.HrmEmpGroupReqVO;
import com.zalmevel.ebuilder.coms.dev.base.entity.HrmEmpGroupResVO;
import com.zalmevel.ebuilder.coms.dev.base.service.HrmEmpGroupService;
import com.zalmevel.ebuilder.coms.dev.base.utils.HrmEmpGroupUtil;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HrmEmpGroupServiceImpl extends BaseServiceImpl implements HrmEmpGroupService{
    private static Logger logger = LoggerFactory.getLogger(HrmEmpGroupServiceImpl.class);

    @Autowired
    private HrmEmpGroupUtil hrmEmpGroupUtil;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;

    /**
     * Pages the tenant's employees by status and name, and optionally only those named in the
     * component's dataset.
     */
    @Override
    public HrmEmpGroupResVO getEmployeeList(HrmEmpGroupReqVO reqVO, SimpleEmployee user){
        HrmEmpGroupResVO resVO = new HrmEmpGroupResVO();
        //查询当前有效数据
        List<HrmEmployee> empList = null;
        // Users with normal status are always included; the list is used as a filter in both
        // branches below.
        List<UserStatus> userStatusList = new ArrayList<>();
        userStatusList.add(UserStatus.normal);
        // A depart value of 1 also lets unavailable users through; any other value lists normal
        // users only.
        if(reqVO.getDepart()==1){
            userStatusList.add(UserStatus.unavailable);
        }
        // 数据源筛选
        if(reqVO.getIsFilter() == 1){
            String pageId = Util.null2String(reqVO.getPageId());
            String compId = Util.null2String(reqVO.getCompId());
            String parentCompId = reqVO.getParentCompId();

            // The page id arrives as a string and is turned into a long before the config lookup.
            Map<String, Object> componentConfig = getComponentConfigByParentCompId(Util.getLongValue(pageId),compId,parentCompId);
            // Without a dataset no employee ids can be found, so the method returns at once; the
            // response then has no employee list and no page counters set.
            if(Util.isEmpty(componentConfig.get("dataset"))){
                return resVO;
            }
            Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
            // 封装基本的筛选条件
            JSONObject params = getBaseParams(componentConfig);
            String empFieldName = Util.null2String(reqVO.getEmpFieldName());
            List<Map<String, Object>> fieldInfos = hrmEmpGroupUtil.getDataSetFields(dataset, user);
            // The field map is built for the requested field name and looked up with that same
            // name, so hrmEmpField describes the column whose values are read as employee ids.
            Map<String, Map<String, Object>> fieldMap = hrmEmpGroupUtil.getEmpField(fieldInfos, empFieldName);
            Map<String, Object> hrmEmpField = fieldMap.get(empFieldName);
            List<Map<String, Object>> listDatas = hrmEmpGroupUtil.getListDatas(params, componentConfig, fieldMap, user);
            List<Long> empIds = hrmEmpGroupUtil.getEmpIds(listDatas, hrmEmpField);
            // If the dataset yields no ids, the page query is skipped, empList stays null and is
            // passed to getSimpleEmpList as is, and the page counters stay unset.
            if(Util.isNotEmpty(empIds)){
                List<String> nameLikeList = new ArrayList<>();
                String search = Util.null2String(reqVO.getSearch());
                // A blank search leaves the name-like list empty; otherwise the whole search text
                // is the single name term.
                if(Util.isNotEmpty(search)){
                    nameLikeList.add(search);
                }
                // Ids, tenant, statuses and name are combined in one query, so the page number and
                // size from the request apply after all filters, and total counts only matching
                // employees.
                Page<HrmEmployee> empPage = hrmCommonEmployeeService.pageEmpsByCondtion(new HrmOrgEmpCondition()
                                .setIds(empIds)
                                .setNameLikeList(nameLikeList)
                                .setTenantKey(user.getTenantKey())
                                .setUserStatusList(userStatusList),
                        reqVO.getPageNo(), reqVO.getPageSize());
                empList = empPage.getRecords();
                resVO.setPages(empPage.getPages());
                resVO.setTotal(empPage.getTotal());
                resVO.setPageNo(empPage.getCurrent());
                resVO.setPageSize(empPage.getSize());
            }
        } else {
            // Without dataset filtering the whole tenant is paged, limited only by status and the
            // optional name term.
            String search = Util.null2String(reqVO.getSearch());
            List<String> nameLikeList = new ArrayList<>();
            if(Util.isNotEmpty(search)){
                nameLikeList.add(search);
            }
            Page<HrmEmployee> empPage = hrmCommonEmployeeService.pageEmpsByCondtion(new HrmOrgEmpCondition()
                            .setNameLikeList(nameLikeList)
                            .setTenantKey(user.getTenantKey())
                            .setUserStatusList(userStatusList),
                    reqVO.getPageNo(), reqVO.getPageSize());
            empList = empPage.getRecords();
            resVO.setPages(empPage.getPages());
            resVO.setTotal(empPage.getTotal());
            resVO.setPageNo(empPage.getCurrent());
            resVO.setPageSize(empPage.getSize());
        }
        List<SimpleEmployee> simpleEmployeeList = hrmEmpGroupUtil.getSimpleEmpList(empList, user);
        resVO.setEmployeeList(simpleEmployeeList);
        return resVO;
    }

    /**
     * Pages the people returned by queryMyFans for the user, optionally narrowed to the
     * component's dataset.
     */
    @Override
    public HrmEmpGroupResVO getMyFollow(HrmEmpGroupReqVO reqVO, SimpleEmployee user){
        HrmEmpGroupResVO resVO = new HrmEmpGroupResVO();
        // Page 1 with size 10000 is fetched once, so at most 10000 candidates are considered
        // before searching and paging.
        Page<HrmEmployee> myFollowData = hrmCommonLeftTreeService.queryMyFans(user.getId(), user.getTenantKey(),1,10000);
        List<HrmEmployee> myFollowDataList = myFollowData.getRecords();
        String search = Util.null2String(reqVO.getSearch());
        // 数据源筛选
        if(reqVO.getIsFilter() == 1){
            String pageId = Util.null2String(reqVO.getPageId());
            String compId = Util.null2String(reqVO.getCompId());
            String parentCompId = reqVO.getParentCompId();

            Map<String, Object> componentConfig = getComponentConfigByParentCompId(Util.getLongValue(pageId),compId,parentCompId);
            // With no dataset configured the method returns an empty response with no list and no
            // counters.
            if(Util.isEmpty(componentConfig.get("dataset"))){
                return resVO;
            }
            Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
            // 封装基本的筛选条件
            JSONObject params = getBaseParams(componentConfig);
            String empFieldName = Util.null2String(reqVO.getEmpFieldName());
            List<Map<String, Object>> fieldInfos = hrmEmpGroupUtil.getDataSetFields(dataset, user);
            Map<String, Map<String, Object>> fieldMap = hrmEmpGroupUtil.getEmpField(fieldInfos, empFieldName);
            Map<String, Object> hrmEmpField = fieldMap.get(empFieldName);
            List<Map<String, Object>> listDatas = hrmEmpGroupUtil.getListDatas(params, componentConfig, fieldMap, user);
            List<Long> empIds = hrmEmpGroupUtil.getEmpIds(listDatas, hrmEmpField);
            // The dataset narrows the in-memory candidate list; candidates whose id is not among
            // the dataset's employee ids are dropped.
            myFollowDataList = myFollowDataList.stream().filter(e->empIds.contains(e.getId())).collect(Collectors.toList());
        }
        List<String> nameLikeList = new ArrayList<>();
        if(Util.isNotEmpty(search)){
            nameLikeList.add(search);
        }
        // Candidates are paged again by id in the employee service, so the name search, page
        // number and page size apply; no status list is set in this query.
        List<Long> empIds = myFollowDataList.stream().map(HrmEmployee::getId).collect(Collectors.toList());
        if(Util.isNotEmpty(empIds)){
            Page<HrmEmployee> empPage = hrmCommonEmployeeService.pageEmpsByCondtion(new HrmOrgEmpCondition()
                    .setIds(empIds)
                    .setNameLikeList(nameLikeList)
                    .setTenantKey(user.getTenantKey()), reqVO.getPageNo(), reqVO.getPageSize());
            resVO.setPages(empPage.getPages());
            resVO.setTotal(empPage.getTotal());
            resVO.setPageNo(empPage.getCurrent());
            resVO.setPageSize(empPage.getSize());
            List<HrmEmployee> resultDatas = empPage.getRecords();
            List<SimpleEmployee> simpleEmployeeList = hrmEmpGroupUtil.getSimpleEmpList(resultDatas, user);
            resVO.setEmployeeList(simpleEmployeeList);
        } else {
            // With no candidates an empty list is returned and the page counters stay unset.
            resVO.setEmployeeList(new ArrayList<>());
        }

        return resVO;
    }

    /**
     * Pages the user's underlings: direct ones always, indirect ones too when underlingType is 2.
     */
    @Override
    public HrmEmpGroupResVO getMyUnderlings(HrmEmpGroupReqVO reqVO, SimpleEmployee user){
        HrmEmpGroupResVO resVO = new HrmEmpGroupResVO();
        int underlingType = reqVO.getUnderlingType();
        // 下属不需要分页进行组装
        List<HrmEmployee> myUnderlingList = new ArrayList<>();
        // 直接下属
        Page<HrmEmployee> myUnderlingDatas = hrmCommonLeftTreeService.queryUnderlings(user.getId(), user.getTenantKey(),1,1, 10000);
        List<HrmEmployee> directDatas = myUnderlingDatas.getRecords();
        myUnderlingList.addAll(directDatas);
        // Only the value 2 adds a second query for indirect underlings; their records are appended
        // after the direct ones.
        if(underlingType == 2){
            // 间接下属
            Page<HrmEmployee> indirectUnderlings = hrmCommonLeftTreeService.queryUnderlings(user.getId(), user.getTenantKey(),underlingType,1, 10000);
            List<HrmEmployee> indirectDatas = indirectUnderlings.getRecords();
            myUnderlingList.addAll(indirectDatas);
        }
        String search = Util.null2String(reqVO.getSearch());
        // 数据源筛选
        if(reqVO.getIsFilter() == 1){

            String pageId = Util.null2String(reqVO.getPageId());
            String compId = Util.null2String(reqVO.getCompId());
            String parentCompId = reqVO.getParentCompId();

            Map<String, Object> componentConfig = getComponentConfigByParentCompId(Util.getLongValue(pageId),compId,parentCompId);
            // As in the other methods, a missing dataset returns an empty response before any
            // paging.
            if(Util.isEmpty(componentConfig.get("dataset"))){
                return resVO;
            }
            Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
            // 封装基本的筛选条件
            JSONObject params = getBaseParams(componentConfig);
            String empFieldName = Util.null2String(reqVO.getEmpFieldName());
            List<Map<String, Object>> fieldInfos = hrmEmpGroupUtil.getDataSetFields(dataset, user);
            Map<String, Map<String, Object>> fieldMap = hrmEmpGroupUtil.getEmpField(fieldInfos, empFieldName);
            Map<String, Object> hrmEmpField = fieldMap.get(empFieldName);
            List<Map<String, Object>> listDatas = hrmEmpGroupUtil.getListDatas(params, componentConfig, fieldMap, user);
            List<Long> empIds = hrmEmpGroupUtil.getEmpIds(listDatas, hrmEmpField);
            // Underlings whose id is not among the dataset's employee ids are removed before the
            // ids are collected.
            myUnderlingList = myUnderlingList.stream().filter(e->empIds.contains(e.getId())).collect(Collectors.toList());
        }
        List<Long> empIds = myUnderlingList.stream().map(HrmEmployee::getId).collect(Collectors.toList());
        List<String> nameLikeList = new ArrayList<>();
        if(Util.isNotEmpty(search)){
            nameLikeList.add(search);
        }
        // Paging and name search run in the employee service over the collected ids; an empty id
        // list skips the query and yields an empty employee list.
        if(Util.isNotEmpty(empIds)){
            Page<HrmEmployee> empPage = hrmCommonEmployeeService.pageEmpsByCondtion(new HrmOrgEmpCondition()
                    .setIds(empIds)
                    .setNameLikeList(nameLikeList)
                    .setTenantKey(user.getTenantKey()), reqVO.getPageNo(), reqVO.getPageSize());
            resVO.setPages(empPage.getPages());
            resVO.setTotal(empPage.getTotal());
            resVO.setPageNo(empPage.getCurrent());
            resVO.setPageSize(empPage.getSize());
            List<HrmEmployee> resultDatas = empPage.getRecords();
            List<SimpleEmployee> simpleEmployeeList = hrmEmpGroupUtil.getSimpleEmpList(resultDatas, user);
            resVO.setEmployeeList(simpleEmployeeList);
        } else {
            resVO.setEmployeeList(new ArrayList<>());
        }
        return resVO;
    }

}
