/*
 * Offers stateless static helpers that match button history-log data against current button
 * configuration. getButtonKey turns the first recognised system action in a raw action list into a
 * system button key. getSystemButton and getSystemButtonAction then find the first matching entry.
 * getOldIdToIdMap and getActionOldIdToIdMap index history rows by their old id. getCustomButton
 * and getButtonAction use those maps to turn an old id into a history id and scan a list for the
 * entry carrying it.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.history;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.history.ButtonActionHistorylog;
import com.zalmevel.ebuilder.form.common.entity.history.ButtonHistorylog;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistoryButtonUtils {

    /**
     * 根据动作配置获取系统按钮标识，无匹配时返回空串
     *
     * @param actions
     * @param formType
     * @return
     */
    public static String getButtonKey(ArrayList actions, String formType) {

        // Every element must be a LinkedHashMap; any other element type makes the cast throw
        // ClassCastException.
        for (int i = 0; i < actions.size(); i++) {
            LinkedHashMap action = (LinkedHashMap) actions.get(i);
            String type = StringUtils.toString(action.get("type"));
            String act = StringUtils.toString(action.get("act"));

            // Non-system actions are skipped. A system action with an unrecognised act hits the
            // default branch and the loop moves on, so the first recognised system action decides
            // the key.
            if ("system".equals(type)) {
                // Example: formType "edit" with act "form-save" becomes "form-edit-save" and
                // returns "editSave"; any other formType returns "save".
                if ("edit".equals(formType) && "form-save".equals(act)) {
                    act = "form-edit-save";
                }

                switch (act) {
                    case "form-save":
                        return "save";
                    case "form-save-and-new":
                        return "saveAndCreate";
                    case "form-temp-save":
                        return "tempSave";
                    case "form-edit":
                        return "edit";
                    case "form-edit-save":
                        return "editSave";
                    case "form-copy":
                        return "copy";
                    case "form-delete":
                        return "delete";
                    case "form-cancel":
                        return "cancel";
                    case "form-new":
                        return "tableAdd";
                    case "table-import":
                        return "tableImp";
                    case "table-export":
                        return "tableExp";
                    case "table-delete":
                        return "tableDelete";
                    case "form-print":
                        return "print";
                    default:
                        break;
                }
            }
        }

        // Reached for an empty list or when no element is a recognised system action.
        return "";
    }

    /**
     * 获取系统按钮
     *
     * @param buttonList
     * @param buttonKey
     * @return
     */
    public static Button getSystemButton(List<Button> buttonList, String buttonKey) {
        // The first button whose key equals buttonKey wins; later duplicates are never seen.
        for (Button btn : buttonList) {
            if (btn.getButtonKey().equals(buttonKey)) {
                return btn;
            }
        }
        return null;
    }

    /**
     * 获取系统按钮动作
     *
     * @param buttonActionList
     */
    public static ButtonAction getSystemButtonAction(List<ButtonAction> buttonActionList) {
        for (ButtonAction buttonAction : buttonActionList) {
            // Returns the first action typed "system", or null for an empty list or when none
            // matches.
            if ("system".equals(buttonAction.getActionType())) {
                return buttonAction;
            }
        }
        return null;
    }

    /**
     * 原按钮id转为按钮历史表id
     *
     * @param buttonHistorylogList
     * @return
     */
    public static Map<String, Long> getOldIdToIdMap(List<ButtonHistorylog> buttonHistorylogList) {
        Map<String, Long> map = new HashMap<>();
        for (ButtonHistorylog buttonHistorylog : buttonHistorylogList) {
            // If two rows share an oldId, the later row's id overwrites the earlier one in the
            // map.
            map.put(buttonHistorylog.getOldId(), buttonHistorylog.getId());
        }
        return map;
    }

    /**
     * 原按钮动作id转为按钮动作历史表id
     *
     * @param buttonActionHistorylogList
     * @return
     */
    public static Map<String, Long> getActionOldIdToIdMap(List<ButtonActionHistorylog> buttonActionHistorylogList) {
        Map<String, Long> map = new HashMap<>();
        for (ButtonActionHistorylog buttonActionHistorylog : buttonActionHistorylogList) {
            map.put(buttonActionHistorylog.getOldId(), buttonActionHistorylog.getId());
        }
        return map;
    }

    /**
     * 获取自定义按钮
     *
     * @param buttonList
     * @param oldIdToIdMap
     * @param oldId
     * @return
     */
    public static Button getCustomButton(List<Button> buttonList, Map<String, Long> oldIdToIdMap, String oldId) {
        Button btn = null;
        // An old id missing from the map yields null without scanning the list.
        if (oldIdToIdMap.containsKey(oldId)) {
            Long id = oldIdToIdMap.get(oldId);
            for (Button button : buttonList) {
                // Both ids are compared as text, so a Long id of 42 matches a button whose id
                // renders as "42".
                if (StringUtils.toString(button.getId()).equals(StringUtils.toString(id))) {
                    return button;
                }
            }
        }
        // btn is never reassigned, so this returns null when the mapped id matches no button.
        return btn;
    }

    /**
     * 获取按钮动作
     *
     * @param buttonActionList
     * @param actionOldIdToIdMap
     * @param actId
     * @return
     */
    public static ButtonAction getButtonAction(List<ButtonAction> buttonActionList, Map<String, Long> actionOldIdToIdMap, String actId) {
        ButtonAction buttonAction = null;
        // Same lookup as getCustomButton: an unmapped actId returns null at once.
        if (actionOldIdToIdMap.containsKey(actId)) {
            Long id = actionOldIdToIdMap.get(actId);
            for (ButtonAction btnAction : buttonActionList) {
                // Ids are compared through their string form; the first action carrying the mapped
                // id is returned.
                if (StringUtils.toString(btnAction.getId()).equals(StringUtils.toString(id))) {
                    return btnAction;
                }
            }
        }
        return buttonAction;
    }
}
