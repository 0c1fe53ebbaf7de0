package com.zalmevel.ebuilder.form.client.service.formFloodRelationship;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Looks up a form's relationships in both directions or in one; all methods take the same
 * parameter.
 */
public interface FormBloodRelationshipModuleService {
    /**
     *
     * @param param 参数
     * @param user 当前登陆人
     * @return List<FormBloodRelationship></FormBloodRelationship>
     */
    List<FormBloodRelationship> getFormBloodRelationship(FormBloodRelationshipParam param, SimpleEmployee user);


    /**
     *
     * @param param 参数
     * @param user 当前登陆人
     * @return List<FormBloodRelationship></FormBloodRelationship>
     */
    List<FormBloodRelationship> getInputFormBloodRelationship(FormBloodRelationshipParam param, SimpleEmployee user);


    /**
     *
     * @param param 参数
     * @param user 当前登陆人
     * @return List<FormBloodRelationship></FormBloodRelationship>
     */
    List<FormBloodRelationship> getOutputFormBloodRelationship(FormBloodRelationshipParam param, SimpleEmployee user);
}
