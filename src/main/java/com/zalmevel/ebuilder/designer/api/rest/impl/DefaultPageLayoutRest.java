/*
 * Default page layout rendering contract that does no work on its arguments. Most methods return
 * null. getUserCustomSetting with a query DTO and fillLayoutComponentProperty report success. The
 * master-template and theme version updates, both exportByPage forms and the map-based
 * importByPage report a failure with the ERROR code and message "fail". getLayoutByPageIdAndCompId
 * alone returns a bare PageLayoutEntity instead of a WeaResult, so callers must handle null,
 * success and failure per method.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeAppEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.api.rest.PageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.CustomSettingQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.DatasetInfoDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ExportDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ImportDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutCopyDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutUpdateWithAIDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.TransferDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 页面布局渲染接口
 */
public class DefaultPageLayoutRest implements PageLayoutRest {

    /**
     * Returns null for any page and terminal type, and none of the four getLayoutByPageId
     * overloads delegates to another.
     */
    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage) {
        return null;
    }

    /**
     * The employeeId and tenantKey here are not consulted, so every user and tenant gets null
     * alike.
     */
    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(PageLayoutQueryDto pageLayoutQueryDto) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> getLayoutIdByPageIds(List<Long> pageIds, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> logListByGroupId(String groupId) {
        return null;
    }

    /**
     * All three initByPage forms return null, so no layout is initialised from either the page
     * entity or the supplied layout list.
     */
    @Override
    public WeaResult<Boolean> initByPage(PageEntity pageEntity) {
        return null;
    }

    @Override
    public WeaResult<Boolean> initByPage(List<PageLayoutEntity> pageLayoutEntitys, Long pageId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> initByPage(List<PageLayoutEntity> pageLayoutEntitys, Long pageId, Long employeeId, String tenantKey) {
        return null;
    }


    @Override
    public WeaResult<PageExtendedEntity> getPageExtendByPageId(Long pageId) {
        return null;
    }


    @Override
    public WeaResult<Boolean> revertPage(Long pageId, String layouts) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> listLayoutByPageId(Long pageId) {
        return null;
    }

    /**
     * 通过主模板id查询相关布局
     *
     * @param ebBusinessId 来源业务标识
     * @param masterId     主模板id
     * @return List<Map < String, Object>>
     */
    @Override
    public WeaResult<List<Map<String, Object>>> listByMasterTemplate(String ebBusinessId, Long masterId, String tenantKey) {
        // Returns null for any masterId, so callers walking the layouts tied to a master template
        // must guard against null before iterating.
        return null;
    }

    @Override
    public WeaResult<List<ThumbnailVO>> listThumbnailByPageId(List<Long> pageIds) {
        return null;
    }

    /**
     * Both parameter-list overloads return null, unlike the DTO form below, which reports success.
     */
    @Override
    public WeaResult<Map<String, Object>> getUserCustomSetting(Long pageId, TerminalType terminalType, boolean isNoTenantPage) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> getUserCustomSetting(Long pageId, TerminalType terminalType, boolean isNoTenantPage, String tenantKey, Long userId) {
        return null;
    }

    /**
     * Returns a success result whose data is null, so a caller that checks only the status goes
     * ahead and must still null-check the settings map.
     */
    @Override
    public WeaResult<Map<String, Object>> getUserCustomSetting(CustomSettingQueryDto queryDto) {
        return WeaResult.success(null);
    }

    /**
     * 通过app配置获取页面对应的主题信息
     */
    @Override
    public WeaResult<Map<String, Object>> getPageThemeData(CustomSettingQueryDto queryDto){
        // The theme lookup returns null itself, not a success with empty data as
        // getUserCustomSetting above does.
        return null;
    }

    /**
     * The customConfig string and visibleScope are not stored, and the call returns null.
     */
    @Override
    public WeaResult<Boolean> saveComponentCustomConfig(Long pageId, String compId, String customConfig, Long employeeId, String tenantKey, VisibleScope visibleScope) {
        return null;
    }


    @Override
    public WeaResult<ComponentCustomEntity> getComponentCustomConfig(Long pageId, String compId, Long employeeId, String tenantKey, VisibleScope visibleScope) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> getPageIdListByRefThemeId(String ebBusinessId, Long themeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> exportSystemPage(List<Long> pageIds) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> listPageIdsByModule(List<Long> pageIds, BelongModule belongModule) {
        return null;
    }

    /**
     * Returns null rather than the layout passed in or a new one, so the caller gets no entity
     * back.
     */
    @Override
    public WeaResult<PageLayoutEntity> create(PageLayoutEntity pageLayout) {
        return null;
    }

    /**
     * Neither updateLayouts nor updateWithAI below writes anything, and each returns null.
     */
    @Override
    public WeaResult<Boolean> updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateWithAI(PageLayoutUpdateWithAIDto updateDto) {
        return null;
    }

    /**
     * The deleteType value is not checked against any range and is not written, so the result is
     * null for any int.
     */
    @Override
    public WeaResult<Boolean> changeDeleteTypeByPageIds(List<Long> pageIds, int deleteType) {
        return null;
    }

    /**
     * All three copyByPage forms return null, including the PageLayoutCopyDto variant, so copy
     * success cannot be read from the result.
     */
    @Override
    public WeaResult<Boolean> copyByPage(Long pageId, Long targetId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> copyByPage(Long pageId, Long targetId, boolean isNoTenantPage) {
        return null;
    }

    @Override
    public WeaResult<Boolean> copyByPage(PageLayoutCopyDto copyDto) {
        return null;
    }

    /**
     * The version bump for listed pages returns null, whereas the master-template and theme
     * variants below return failures.
     */
    @Override
    public WeaResult<Boolean> updatePageVersion(List<Long> pageIds, String tenantKey) {
        return null;
    }


    /**
     * 主模板更新页面版本号
     *
     * @param ebBusinessId 来源业务ID
     * @param masterIds    主模板IDS
     * @param tenantKey    租户ID
     * @return Boolean
     */
    @Override
    public WeaResult<Boolean> updatePageVersionByMasterIds(String ebBusinessId, Set<Long> masterIds, String tenantKey) {
        // Builds a failure from the ERROR code's getCode value, the message "fail" and a final
        // false flag, so callers get a non-null negative result for any masterIds set.
        return WeaResult.fail(WeaResultCodeEnum.ERROR.getCode(), "fail", false);
    }

    @Override
    public WeaResult<Boolean> updatePageVersionByThemeId(String ebBusinessId, Long themeId, String tenantKey) {
        // Returns the same failure shape as the master-template variant, false flag included, for
        // any themeId.
        return WeaResult.fail(WeaResultCodeEnum.ERROR.getCode(), "fail", false);
    }

    /**
     * 根据pageId查询最新页面布局树版本号
     *
     * @param pageId    页面ID
     * @param tenantKey 租户Key
     * @return String
     */
    @Override
    public WeaResult<String> findPageVersion(Long pageId, String tenantKey, boolean isNoTenantPage) {
        // The version lookup returns null, not an empty string, so callers comparing versions must
        // check for null first.
        return null;
    }

    @Override
    public WeaResult<Boolean> getEntityState(Long id, String type) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getSnapInfo(List<Long> pageIds, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<TerminalType>> getPageTerminalType(Long pageId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<Long, Long>> getAppIdByLayoutIds(List<Long> layoutIds, String tenantKey) {
        return null;
    }

    /**
     * 导出页面
     */
    @Override
    public WeaResult<Map<String, Object>> exportByPage(List<Long> pageIds) {
        // Fails with the ERROR code, the message "fail" and a final true flag, which differs from
        // the version-update failures that pass false.
        return WeaResult.fail(WeaResultCodeEnum.ERROR.getCode(), "fail", true);
    }

    @Override
    public WeaResult<ExportDto> exportByPage(ExportDto exportDto) {
        return WeaResult.fail(WeaResultCodeEnum.ERROR.getCode(), "fail", true);
    }

    /**
     * 导入页面
     */
    @Override
    public WeaResult<Boolean> importByPage(ImportDto importDto) {
        // The DTO-based import returns null, while the map-based overload below returns an
        // explicit failure.
        return null;
    }

    @Override
    public WeaResult<Boolean> importByPage(Map<String, Object> datas, Map<Long, Long> pageIdMap, Map<String, String> fileIdMap, String ebBusinessId) {
        // None of datas, pageIdMap, fileIdMap or ebBusinessId is read, and the failure carries a
        // false flag like the version updates.
        return WeaResult.fail(WeaResultCodeEnum.ERROR.getCode(), "fail", false);
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getPageInfo(List<Long> pageIds) {
        return null;
    }

    @Override
    public WeaResult<Boolean> transferSourceCode(List<Long> pageIds, Long targetAppId, Long sourceId, String tenantKey, Long employeeId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> transferPage(TransferDto transferDto) {
        // Returns null for any TransferDto, so callers cannot tell whether the page moved.
        return null;
    }

    /**
     * 详细组件信息，包含组件下的基本数据、配置项信息，使用老组件编码的get查询，转换结果也是LayoutComponentEntity
     *
     * @param pageId     页面id
     * @param compId     组件id
     * @param tenantKey  租户key
     * @param employeeId 员工id
     * @param languageId 国际化id
     * @return 组件布局坐标、组件配置项、组件基本信息。如果不存在指定组件，则返回null
     */
    @Override
    public PageLayoutEntity getLayoutByPageIdAndCompId(Long pageId, String compId, String tenantKey, Long employeeId, Integer languageId) {
        // Returns null for every input, not only for a missing component, and the result is not
        // wrapped in WeaResult, so callers must null-check the entity itself.
        return null;
    }

    /**
     * 补全组件属性信息
     *
     * @param layoutComponentList 组件列表
     * @param belongModule        组件所属模块
     * @param employeeId          员工id
     * @param tenantKey           租户key
     * @return 组件列表
     */
    @Override
    public WeaResult<List<LayoutComponentEntity>> fillLayoutComponentProperty(List<LayoutComponentEntity> layoutComponentList, BelongModule belongModule, Long employeeId, String tenantKey) {
        // Hands the caller's list straight to WeaResult.success without filling any property, so
        // the data returned is the argument exactly as passed in.
        return WeaResult.success(layoutComponentList);
    }

    @Override
    public WeaResult<List<Long>> listPageIdsByCompType(String compType, String tenantKey) {
        return null;
    }

    /**
     * Both checkLoginPageImgPermission overloads return null, which means neither granted nor
     * denied, so code unboxing the Boolean must check for null.
     */
    @Override
    public WeaResult<Boolean> checkLoginPageImgPermission(String fileId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> checkLoginPageImgPermission(String fileId, String tenantKey) {
        return null;
    }

    /**
     * 应用导入时，通过insert将ecode和pageLayout数据写入db后，再调用此接口，以便对组件的properties属性进行初始化
     *
     * @param pageIds    list格式入参，值为pageId，需要调用方在入参中拼接好
     * @param employeeId 员工id
     * @param tenantKey  租户key
     * @param insert     true，此接口需要先将组件版本号填充完整；false，无需填充，直接更新业务组件即可
     */
    @Override
    public WeaResult<Boolean> initCompPropsByAppImport(List<Long> pageIds, Long employeeId, String tenantKey, boolean insert) {
        // The insert flag is not consulted, no component properties or version numbers are
        // initialised, and null is returned.
        return null;
    }


    /**
     * 更新或替代主题应用，将themeAppId指向最新版本的主题应用，pageId为空时代表更新该主题应用的绑定，非空时代表扫描该业务下引用原主题应用的其他页面，替换至用新的主题应用。
     *
     * @param entity 主题应用实体，业务id，主题来源id，主题应用id，租户编码，页面id
     */
    @Override
    public WeaResult<Boolean> updateThemeApp(ThemeAppEntity entity) {
        // The ThemeAppEntity is not read, whether or not its pageId is set, and the result is
        // null.
        return null;
    }

    /**
     * @Description 用来初始化发布app的 页面布局版本号
     * @Param appIdToPageIds 应用id与页面id列表的映射
     */
    @Override
    public WeaResult<Boolean> initByPublishApp(Map<Long,List<Long>> appIdToPageIds, String  tenantKey){
        // The app-to-page map is not walked, and null is returned even when the map is empty.
        return null;
    }

    @Override
    public WeaResult<List<Long>> getEsbFlowIds(Long appId, Long employeeId, String tenantKey) {
        return null;
    }

    /**
     * @description: 通过eb应用id和数据集id获取数据集绑定组件信息
     * @param appId     应用id或者系统页面id
     * @param datasetId 数据集id
     * @return: java.util.List<com.zalmevel.ebuilder.designer.api.rest.dto.DatasetInfoDto>
     */
    @Override
    public WeaResult<List<DatasetInfoDto>> listDatasetInfoById(Long appId, Long datasetId, Long employeeId, String tenantKey) {
        // Returns null for any appId and datasetId, so no binding details come back.
        return null;
    }
}
