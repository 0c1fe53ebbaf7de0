/*
 * Declares the rename, copy and delete operations on a subject for a user, all driven by a
 * multi-language button request. Implementations must supply these three operations; the i18n
 * conversion has a default.
 */
package com.zalmevel.ebuilder.form.view.base.service.viewlist;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.teams.security.user.User;

/**
 * @ClassName : EbCommonViewButtonService
 * @Description :
 * <p>
 * 复制/改名/删除
 */
public interface EbCommonViewButtonService {


    Boolean renameSubject(User user, ButtonEventRequestMul requestMul);

    /***
     * 处理i18n
     * @param requestMul
     * @param user
     * @return
     */
    default ButtonEventRequest i18nConvertEntity(ButtonEventRequestMul requestMul, User user){
        // Callers get null unless an implementation overrides this conversion of the
        // multi-language request into a single ButtonEventRequest.
        return null;
    }

    Object copeSubject(User user, ButtonEventRequestMul requestd);


    Boolean deleteSubject(User user, ButtonEventRequestMul requestMul);
}
