/*
 * Mapper for button history. It reads objects by id, each object's buttons, list ids and button
 * logs, and each button's actions and action logs. It then writes button and action history logs
 * in batches bound as "list".
 */
package com.zalmevel.ebuilder.form.base.dao.history;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.history.ButtonActionHistorylog;
import com.zalmevel.ebuilder.form.common.entity.history.ButtonHistorylog;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HistoryDao {

    /**
     * Object ids come in as a string array, not as Long values.
     */
    List<Obj> getAllObjIds(@Param("objids") String[] objids);

    List<ButtonHistorylog> getButtonLogByObjid(@Param("objId") Long objId);

    List<Button> getButtonList(@Param("objId") Long objId);

    List<Long> getListIds(@Param("objId") Long objId);

    List<ButtonAction> getButtonActionList(@Param("buttonId") Long buttonId);

    List<ButtonActionHistorylog> getButtonActionLogByButtonId(@Param("buttonId") Long buttonId);

    void addButtonHistoryLoglist(@Param("list") List<ButtonHistorylog> buttonHistorylogs);

    void addButtonActionHistorylogList(@Param("list") List<ButtonActionHistorylog> actionHistorylogs);
}
