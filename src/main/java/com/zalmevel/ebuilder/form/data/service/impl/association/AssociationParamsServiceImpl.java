/*
 * Reads and replaces the parameter rows of an association data source through the DAO, scoping
 * reads and deletes by the user's tenant key. Saving is delete-then-insert: every stored parameter
 * of the association is removed, each new parameter is pointed at the association, and the list is
 * inserted in one batch.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationParamsDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 关联数据源参数信息的Service实现层
 */
@Service
public class AssociationParamsServiceImpl implements AssociationParamsService {
    @Autowired
    private AssociationParamsDao associationParamsDao;
    @Override
    public AssociationParams getAssParamsById(Long id, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<AssociationParams> getAssParamsByAssId(Long assId ,SimpleEmployee user) {
        List<AssociationParams> assParamsByAssId = associationParamsDao.getAssParamsByAssId(assId, user.getTenantKey());
        return assParamsByAssId;
    }

    @Override
    public List<AssociationParams> save(Long associationId, List<AssociationParams> associationParamsList, SimpleEmployee user) {
        //先删后添加到集合中
        deleteParamsByAssId(associationId,user);
        // A null list only clears the stored rows and is returned as null; an empty list likewise
        // inserts nothing.
        if (associationParamsList != null) {
            for (AssociationParams associationParams : associationParamsList){
                associationParams.setAssociationId(associationId);
            }
        }
        if(associationParamsList != null && associationParamsList.size()>0){
            batchInsert(associationParamsList);
        }
        return associationParamsList;
    }

    @Override
    public AssociationParams insert(AssociationParams associationParams, SimpleEmployee user) {
        associationParamsDao.insert(associationParams);
        return associationParams;
    }

    @Override
    public void batchInsert(List<AssociationParams> associationParamsList) {
        // Inserts the list as given without setting association ids; save does that before calling
        // it.
        associationParamsDao.batchInsert(associationParamsList);
    }

    @Override
    public AssociationParams update(AssociationParams associationParams, SimpleEmployee user) {
        return null;
    }

    @Override
    public boolean deleteById(Long id, SimpleEmployee user) {
        return false;
    }

    @Override
    public boolean deleteParamsByAssId(Long associationId, SimpleEmployee user) {
        // Returns true when at least one row was removed, so false for an association with no
        // stored parameters.
        int i = associationParamsDao.deleteParamsByAssId(associationId,user.getTenantKey());

        return i > 0;
    }
}
