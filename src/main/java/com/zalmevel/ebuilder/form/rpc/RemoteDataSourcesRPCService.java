/*
 * Delegates form data-source queries to the remote RemoteDataSourcesService: detail rows of
 * templates, main-table records by id, and DTO forms of both. Every method passes its arguments
 * through unchanged and returns the remote value directly. No filtering, permission checking or
 * null handling is done in this class. The DTO variants also carry the employee and a custom
 * parameter map, and they use String ids instead of Long ids.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.form.datasource.FormdataTemplate;
import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDto;
import com.zalmevel.form.api.rest.RemoteDataSourcesService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RemoteDataSourcesRPCService {


    @RpcReference
    private RemoteDataSourcesService remoteDataSourcesService;


    /**
     *查询明细表的明细数据 使用字段相同的名称
     * @param detail 明细表输入类，templateId必填
     * @param detailDefaultId 主表id
     */
    public List<FormdataTemplateDetails> queryDataDetailsByDetails(FormdataTemplateDetails detail , List<Long> detailDefaultId){
        // Performs the same kind of lookup as queryDataDetailsDtoByDetails, but on entity types
        // with Long ids and without employee or custom parameters.
        return remoteDataSourcesService.queryDataDetailsByDetails(detail, detailDefaultId);
    }


    /**
     *根据模板id 查询明细
     * @param details 表模板id classify类型
     * @return details 列表
     */
    public  List<FormdataTemplateDetails>   queryAllDetailsByTempdateId(FormdataTemplateDetails  details){
        return remoteDataSourcesService.queryAllDetailsByTempdateId(details);
    }


    /***
     * 根据数据上的id(有效或者删除 ）和
     * @param formdataTemplate 主表信息， 参考FormdataTemplate，目前主要是添加templateId
     * @param ids 主表新增或者删除 id
     * @return 返回主表对应该的值
     */
    public FormdataTemplate queryDetailsByIds(FormdataTemplate formdataTemplate, List<Long> ids){

        return remoteDataSourcesService.queryDetailsByIds(formdataTemplate, ids);
    }

    /**
     * 根据模板id和id数组以及值数组，组装数据主表信息返回，对应listby详情里面数据集合表信息
     * @param templateId  主表templateid
     * @param isDelete    true查询已删除的数据，false 查询有效数据
     * @param ids      数据id数组字符串
     * @return        返回数据信息
     */
     public FormDataTemplateDto  queryDetailsByIdsAndValueKeys(Long templateId,  Boolean isDelete, List<String> ids, SimpleEmployee employee, Map<String, Object> customParam){

       // ids are Strings here, unlike the Long ids of queryDetailsByIds. The employee and
       // customParam are forwarded to the remote query.
       return remoteDataSourcesService.queryDetailsByIdsAndValueKeys(templateId, isDelete, ids, employee, customParam);
    }

    /**
     * 根据数据id模板id 查询表格信息
     * @param tempId 数据id
     * @return 表格数据
     */
    public List<FormdataTemplateDetails> queryGroupDetailsByTempId(Long tempId){
        return remoteDataSourcesService.queryGroupDetailsByTempId(tempId);
    }

    /**
     *  答题明细记录明细查询多条数据
     * @param templateId 主表id
     * @param ids 主表id数组
     * @return 数据字符串数组单列表
     */
    public List<FormDataTemplateDetailDto> queryDetailsByTemplateIdAndIds(Long templateId, List<String> ids, SimpleEmployee employee, Map<String, Object> customParam){
        // Returns a list of detail DTOs, whereas queryDetailsByIdsAndValueKeys returns a single
        // FormDataTemplateDto for the same template and id arguments.
        return remoteDataSourcesService.queryDetailsByTemplateIdAndIds(templateId, ids, employee, customParam);
    }


    public List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails(FormDataTemplateDetailDto detail ,List<String> detailDefaultId,SimpleEmployee employee, Map<String, Object> customParam){
        return remoteDataSourcesService.queryDataDetailsDtoByDetails(detail, detailDefaultId, employee, customParam);
    }

    public List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails4DataSource(FormDataTemplateDetailDto detail ,List<String> detailDefaultId,SimpleEmployee employee, Map<String, Object> customParam){
        // Takes the same arguments as queryDataDetailsDtoByDetails but calls the remote
        // 4DataSource variant. Which of the two to use is left to callers.
        return remoteDataSourcesService.queryDataDetailsDtoByDetails4DataSource(detail, detailDefaultId, employee, customParam);
    }

    /**
     * 根据templateIds 查询当前保存表单的明细数据
     *
     * @param templateIds      模板id
     * @param onlyOther        true: 只放回组件的值不带其他展示表单信息 false:带上其他lab信息
     * @param needMultiLanguage 带上明细信息信息 是否为多语言格式
     * @return 返回templateid和明细数据信息
     */
    public Map<Long, List<FormdataTemplateDetails>> listDataDetailsByTemplateIds(List<Long> templateIds,boolean onlyOther,boolean needMultiLanguage,FormdataTemplateDetails details ,Map<String, Object> parms,SimpleEmployee employee){
        // onlyOther and needMultiLanguage are primitives, so both flags are always sent. details,
        // parms and employee go through as given, null included.
        return remoteDataSourcesService.listDataDetailsByTemplateIds(templateIds, onlyOther, needMultiLanguage,details,parms,employee );
    }



}
