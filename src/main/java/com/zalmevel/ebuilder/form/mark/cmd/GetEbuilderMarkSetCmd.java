/*
 * Reads the stored mark setting of one object for the user's tenant and returns the first record
 * found.
 */
package com.zalmevel.ebuilder.form.mark.cmd;

import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.teams.security.user.User;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetEbuilderMarkSetCmd {
    private static final Logger log = LoggerFactory.getLogger(GetEbuilderMarkSetCmd.class);


    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private FormAPIService formApiService;

    /**
     * 获取标记设置
     *
     * @param user
     * @param objId
     * @return
     */
    public EbuilderMarkSet getEbMarkSetInfo(User user, Long objId) {

        EbuilderMarkSet ebuilderMarkSet = new EbuilderMarkSet();

        // When several settings exist, only the first in the DAO's order is returned; when there
        // are none, an empty EbuilderMarkSet comes back instead of null.
        List<EbuilderMarkSet> ebuilderMarkSetInfo = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, user.getTenantKey());

        if (ebuilderMarkSetInfo.size() > 0) {
            ebuilderMarkSet = ebuilderMarkSetInfo.get(0);
        }

        return ebuilderMarkSet;
    }
}
