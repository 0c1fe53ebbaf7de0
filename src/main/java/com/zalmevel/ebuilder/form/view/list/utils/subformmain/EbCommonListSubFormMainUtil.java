/*
 * Validates the "show by detail" switch of a list, and does so only when the list's object has
 * table type "physical". One check runs when the switch is being turned on and counts distinct
 * sub-form ids among the list's detail fields. The other runs when display fields are saved while
 * the stored switch is on and counts distinct sub-form ids among the fields being saved. Both
 * start from a successful StatusMsg and set status false with a localized message when the count
 * is zero or more than one. Every other case returns success.
 */
package com.zalmevel.ebuilder.form.view.list.utils.subformmain;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListSubFormMainUtil {
    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    /**
     * Only a subFormMain whose text is "1" (turning the switch on) is checked; any other value
     * returns success without looking at fields.
     */
    public StatusMsg checkIsCanOpenOrClose(Integer subFormMain, Long listId, SimpleEmployee user) {
        StatusMsg sm = new StatusMsg();
        sm.setStatus(true);
        // The object is looked up by list and tenant and used without a null check, so an unknown
        // list id throws here.
        Obj obj = objDao.getObjInfoByListId(listId, user.getTenantKey());
        if ("physical".equals(obj.getTableType())) {
            // 按当前开关的状态，分开处理。
            if ("1".equals(Util.null2String(subFormMain))) {
                // 要开启。
                // 拿到展示字段中的明细表字段，找到不同的子表的ID，
                Set<Long> detailFieldIdSet = new HashSet<>();
                // The detail fields come from the stored list configuration, not from the caller,
                // so this checks what the list currently shows.
                List<ListField> pcDetailFieldList = ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType());
                for (final ListField listField : pcDetailFieldList) {
                    // Every field's subFormId goes into the set, so fields from sub-forms 7 and 9
                    // give size 2 and fail below, while three fields from sub-form 7 give size 1
                    // and pass.
                    detailFieldIdSet.add(listField.getSubFormId());
                }
                // An empty set means no detail columns are shown, so there is nothing to expand
                // per detail row; exactly one sub-form is the only passing case.
                if (detailFieldIdSet.size() == 0) {
                    sm.setStatus(false);
                    sm.setMsg(SystemEnv.getHtmlLabelName(190124L, "当前显示列未配置明细表字段") + "，" +
                            SystemEnv.getHtmlLabelName(190125L, "不支持按明细展示") + "，" +
                            SystemEnv.getHtmlLabelName(190126L, "请更改显示字段后再尝试启用功能") + "。");
                } else if (detailFieldIdSet.size() > 1) {
                    sm.setStatus(false);
                    sm.setMsg(SystemEnv.getHtmlLabelName(190127L, "当前显示列字段来自多个明细表") + "，" +
                            SystemEnv.getHtmlLabelName(190125L, "不支持按明细展示") + "，" +
                            SystemEnv.getHtmlLabelName(190126L, "请更改显示字段后再尝试启用功能") + "。");
                }

            }
        }
        return sm;
    }

    public StatusMsg checkIsCanSaveShowFields(Long listId, List<ListField> listFields, SimpleEmployee user) {
        StatusMsg sm = new StatusMsg();
        sm.setStatus(true);
        Obj obj = objDao.getObjInfoByListId(listId, user.getTenantKey());
        // 物理表才判断。。。
        if ("physical".equals(obj.getTableType())) {
            // The switch state is read from the stored list record, so the rule applies to the
            // saved setting even if the caller is changing fields only.
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectById(listId);
            if ("1".equals(Util.null2String(list.getSubFormMain()))) {
                // 当前开启了按明细展示。需要做专门的处理。。。
                // 在字段里去看，如果有明细字段，就把明细字段的子表ID拼起来。。。
                Set<Long> detailFieldIdSet = new HashSet<>();
                // Only fields with a non-empty subFormId count, so main-table fields can be mixed
                // in freely; for example sub-form ids 5, 5 and none give the set {5}, which
                // passes.
                for (final ListField listField : listFields) {
                    if (Util.isNotEmpty(listField.getSubFormId())) {
                        detailFieldIdSet.add(listField.getSubFormId());
                    }
                }
                // With the switch on, the saved fields must still name exactly one sub-form; zero
                // or several sub-forms are rejected with their own message.
                if (detailFieldIdSet.size() == 0) {
                    sm.setStatus(false);
                    sm.setMsg(SystemEnv.getHtmlLabelName(190128L, "按明细展示时") + "，" +
                            SystemEnv.getHtmlLabelName(190129L, "必须配置明细表字段"));
                } else if (detailFieldIdSet.size() > 1) {
                    sm.setStatus(false);
                    sm.setMsg(SystemEnv.getHtmlLabelName(190128L, "按明细展示时") + "，" +
                            SystemEnv.getHtmlLabelName(190130L, "仅允许包含单个明细表"));
                }
            }
        }
        return sm;
    }
}
