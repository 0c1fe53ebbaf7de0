/*
 * Implements FormBloodRelationshipModuleService without any lookup: the combined, input and output
 * queries each return null for any parameter or user, so callers must check for null before
 * iterating.
 */
package com.zalmevel.ebuilder.form.client.service.formFloodRelationship;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultFormBloodRelationshipModuleService implements FormBloodRelationshipModuleService {
  @Override
  public List<FormBloodRelationship> getFormBloodRelationship(FormBloodRelationshipParam formBloodRelationshipParam, SimpleEmployee user) {
    return null;
  }

  /**
   * The input and output variants behave exactly like the combined query here.
   */
  @Override
  public List<FormBloodRelationship> getInputFormBloodRelationship(FormBloodRelationshipParam formBloodRelationshipParam, SimpleEmployee user) {
    return null;
  }

  @Override
  public List<FormBloodRelationship> getOutputFormBloodRelationship(FormBloodRelationshipParam formBloodRelationshipParam, SimpleEmployee user) {
    return null;
  }
}
