/*
 * Runs button actions on a list view: execute picks rename, copy or delete from the request type
 * and each action delegates to EbCommonListService. Rename and copy first turn the request's name
 * and description into plain strings and label ids, accepting either a plain value or a
 * multilingual map whose values are synced through syncMultilangsetValue. Copy also copies the
 * source list's analysis settings to the new list through the remote service. Rename and delete
 * catch every exception and report false, while copy lets exceptions reach the caller.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.viewlist;

import com.zalmevel.ebuilder.form.base.dto.view.ListInfoDto;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.AnalysisSettingRemoteRPCService;
import com.zalmevel.ebuilder.form.view.base.service.viewlist.EbCommonViewButtonService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonTableViewButtonServiceImpl")
public class EbCommonTableViewButtonServiceImpl implements EbCommonViewButtonService, MultilangSetService {
    @Qualifier("ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private EbCommonListService ebCommonlistService;
    private final static Logger logger = LoggerFactory.getLogger(EbCommonTableViewButtonServiceImpl.class);
    @Autowired
    private AnalysisSettingRemoteRPCService analysisSettingRemoteService;

    /**
     * 功能描述 列表视图按钮重命名
     */
    @Override
    public Boolean renameSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        // Any exception from conversion or the rename call is logged with its message only, and
        // false is returned.
        boolean flag = false;
        try {
            String ids = buttonEventRequestd.getIds();
            ListInfoDto listInfoDto = extractI18nConvert(buttonEventRequestd, user);
            // The whole ids string is read as one list id, so unlike delete a comma-separated
            // value is not split here.
            ebCommonlistService.listRename(Util.getLongValue(ids), listInfoDto);
            flag = true;
        } catch (Exception e) {
            logger.error("[tableview][renameSubject][error][{}]", e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 功能描述 列表视图按钮复制
     *
     */
    @Override
    public Map<String, Object> copeSubject(User user, ButtonEventRequestMul buttonEventRequestd) {

        Map<String, Object> result = new HashMap<String, Object>();
        // The cast requires the caller's User to be a SimpleEmployee; any other type throws
        // ClassCastException, which nothing here catches.
        SimpleEmployee simpleEmployee = (SimpleEmployee) user;
        String ids = buttonEventRequestd.getIds();
        ButtonEventRequest buttonEventRequest = i18nConvertEntity(buttonEventRequestd, simpleEmployee);
        String name = buttonEventRequest.getName();
        buttonEventRequest.setThirdPartyFlag(buttonEventRequestd.getThirdPartyFlag());
        // new Long(ids) throws NumberFormatException for blank or comma-separated ids, and that
        // exception also propagates to the caller.
        List list = ebCommonlistService.copyList(new Long(ids), name, simpleEmployee, buttonEventRequest);
        // Analysis settings are copied and "id" is set only when copyList returns a list;
        // otherwise the result map stays empty.
        if (null != list) {
            result.put("id", Util.null2String(list.getId()));
            analysisSettingRemoteService.copyAnalysisSetting(new Long(ids), list.getId(), simpleEmployee.getTenantKey(), simpleEmployee.getId(), "SEARCH");
        }
        return result;
    }

    /**
     * 功能描述 列表视图按钮删除
     *
     */
    @Override
    public Boolean deleteSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        boolean flag = false;
        try {
            // Delete does not cast the user as copy does; it builds a new SimpleEmployee that
            // carries only the tenant key.
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(user.getTenantKey());
            String ids = buttonEventRequestd.getIds();
            java.util.List<Long> idsList = new ArrayList<Long>();
            if (StringUtils.isNotBlank(ids)) {
                // Example: "5,7" gives [5,7]. A segment that is empty or not numeric, as in
                // "5,,7", throws during parsing, so deleteList is never reached and the catch
                // returns false without logging.
                String idsStrArr[] = ids.split(",");
                if (null != idsStrArr) {
                    for (int i = 0; i < idsStrArr.length; i++) {
                        idsList.add(new Long(idsStrArr[i]));
                    }
                }
            }
            // Blank ids leave the list empty, so the method returns false without calling the list
            // service.
            if (idsList.size() > 0) {
                ebCommonlistService.deleteList(idsList, buttonEventRequestd.getThirdPartyFlag(), simpleEmployee);
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Type "1" returns an empty map. Types "2" and "4" wrap their Boolean under "res". Type "3"
     * returns the copy result map itself, holding "id" or nothing. Any other type puts a fixed
     * string under "res".
     */
    public Map<String, Object> execute(User user, ButtonEventRequestMul buttonEventRequestd) {
        Map<String, Object> res = new HashMap<>();
        String type = buttonEventRequestd.getType();
        buttonEventRequestd.getId();
        buttonEventRequestd.getIds();
        buttonEventRequestd.getBatchFlag();
        /*1-查看视图（此处不处理），2—重命名，3-复制，4-删除*/
        if ("1".equals(type)) {
        } else if ("2".equals(type)) {
            Boolean flag = renameSubject(user, buttonEventRequestd);
            res.put("res", flag);
        } else if ("3".equals(type)) {
            res = copeSubject(user, buttonEventRequestd);
        } else if ("4".equals(type)) {
            Boolean flag = deleteSubject(user, buttonEventRequestd);
            res.put("res", flag);
        } else {
            res.put("res", "www.baidu.com");
        }
        return res;
    }

    public ListInfoDto extractI18nConvert(ButtonEventRequestMul buttonEventRequestd, User user) {
        // The DTO starts with the list id parsed from ids, the tenant key and the third-party
        // flag, and the two nulls are left for the name and description set below.
        ListInfoDto listInfoDto = new ListInfoDto(Util.getLongValue(buttonEventRequestd.getIds()), null, null, user.getTenantKey(), buttonEventRequestd.getThirdPartyFlag());
        if (Util.isNotEmpty(buttonEventRequestd.getName())) {
            // A map value supplies the text under "nameAlias" and a label id under
            // "nameAliasLabelId", and the label id string is converted to a long; any other value
            // is stored in its string form.
            if (buttonEventRequestd.getName() instanceof Map) {
                Map<String, Object> nameMap = (Map) buttonEventRequestd.getName();
                String name = Util.null2String(nameMap.get("nameAlias"));
                String nameLabelId = Util.null2String(nameMap.get("nameAliasLabelId"));
                syncMultilangsetValue(nameMap);
                listInfoDto.setName(name);
                listInfoDto.setNameLabelId(Util.getLongValue(nameLabelId));
            } else {
                listInfoDto.setName(Util.null2String(buttonEventRequestd.getName()));
            }
        }
        if (Util.isNotEmpty(buttonEventRequestd.getDescribe())) {
            if (buttonEventRequestd.getDescribe() instanceof Map) {
                Map<String, Object> describeMap = (Map) buttonEventRequestd.getDescribe();
                String describe = Util.null2String(describeMap.get("nameAlias"));
                String viewDescribeLabelId = Util.null2String(describeMap.get("nameAliasLabelId"));
                syncMultilangsetValue(describeMap);
                listInfoDto.setDescribe(describe);
                listInfoDto.setViewDescribeLabelId(Util.getLongValue(viewDescribeLabelId));
            } else {
                listInfoDto.setDescribe(Util.null2String(buttonEventRequestd.getDescribe()));
            }
        } else {
            // An empty description is set to "", so rename clears it, while an empty name leaves
            // the DTO's name unset.
            listInfoDto.setDescribe("");
        }
        return listInfoDto;
    }

    @Override
    public ButtonEventRequest i18nConvertEntity(ButtonEventRequestMul buttonEventRequestd, User user) {
        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        // Properties are copied first, so the name and description written below override whatever
        // was copied. When either is empty, the copied value is kept, and unlike
        // extractI18nConvert the description is not reset to "".
        BeanUtils.copyProperties(buttonEventRequestd, buttonEventRequest);
        if (Util.isNotEmpty(buttonEventRequestd.getName())) {
            if (buttonEventRequestd.getName() instanceof Map) {
                Map<String, Object> nameMap = (Map) buttonEventRequestd.getName();
                String name = Util.null2String(nameMap.get("nameAlias"));
                String nameLabelId = Util.null2String(nameMap.get("nameAliasLabelId"));
                syncMultilangsetValue(nameMap);
                buttonEventRequest.setName(name);
                buttonEventRequest.setNameLabelId(Util.getLongValue(nameLabelId));
            } else {
                buttonEventRequest.setName(Util.null2String(buttonEventRequestd.getName()));
            }
        }
        if (Util.isNotEmpty(buttonEventRequestd.getDescribe())) {
            // The description map uses the same "nameAlias" and "nameAliasLabelId" keys as the
            // name map, and its label id goes to viewDescribeLabelId.
            if (buttonEventRequestd.getDescribe() instanceof Map) {
                Map<String, Object> describeMap = (Map) buttonEventRequestd.getDescribe();
                String describe = Util.null2String(describeMap.get("nameAlias"));
                String viewDescribeLabelId = Util.null2String(describeMap.get("nameAliasLabelId"));
                syncMultilangsetValue(describeMap);
                buttonEventRequest.setDescribe(describe);
                buttonEventRequest.setViewDescribeLabelId(Util.getLongValue(viewDescribeLabelId));
            } else {
                buttonEventRequest.setDescribe(Util.null2String(buttonEventRequestd.getDescribe()));
            }
        }
        return buttonEventRequest;
    }
}
