package com.zalmevel.ebuilder.form.remote.impl.data;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.service.data.DefaultEbuilderDataRemoteServiceImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form service's data RPC (EbuilderDataRemoteService) as far as this program's callers reach it: whether a form of
 * that name is there (making and renaming a virtual form); the other members answer as the client's fallback.
 */
@Service("ebuilderform_EbuilderDataRemoteService")
public class EbuilderDataRemoteServiceImpl extends DefaultEbuilderDataRemoteServiceImpl {

    @Autowired
    private ObjDao objDao;

    /**
     * The three arguments go to ObjDao.exists unchanged, so a null filterId or name reaches the
     * query as null.
     */
    @Override
    public Boolean checkObExists(String tenantKey, Long filterId, String name) {
        return objDao.exists(tenantKey, filterId, name);
    }
}
