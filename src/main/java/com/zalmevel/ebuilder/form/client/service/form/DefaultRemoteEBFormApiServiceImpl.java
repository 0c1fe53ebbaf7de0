/*
 * Implements RemoteEBFormApiService with no remote calls and no fields. Each query, save, copy,
 * delete and update method returns null. The two void batch methods return without touching their
 * arguments. Callers wired to this implementation get null rather than an empty list or result
 * object, so they must check for null before iterating or reading from it.
 */
package com.zalmevel.ebuilder.form.client.service.form;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.dto.layout.multiple.FormLayoutMultipleCopyDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.param.FormTableParam;
import com.zalmevel.common.form.param.layout.multiple.FormLayoutMultipleCopyParam;
import com.zalmevel.common.form.param.table.FormTableDeleteParam;
import com.zalmevel.common.form.param.table.FormTableSaveParam;
import com.zalmevel.common.form.param.table.FormTableUpdateParam;
import com.zalmevel.common.form.result.form.table.FormTableDeleteResult;
import com.zalmevel.common.form.result.form.table.FormTableSaveResult;
import com.zalmevel.common.form.result.form.table.FormTableUpdateResult;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultRemoteEBFormApiServiceImpl implements RemoteEBFormApiService {
  @Override
  public List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity formFieldSearchEntity, SimpleEmployee user) {
    // Returns null, not an empty list, for any search entity or user, so a for-each over the
    // result throws NullPointerException.
    return null;
  }

  @Override
  public List<FieldOption> listFieldOptionByFieldIdAndFormId(Long id, Long formId, SimpleEmployee user) {
    // The first parameter is named id here but fieldId in the interface; both ids are ignored and
    // null comes back.
    return null;
  }

  @Override
  public List<FormData> listFormDataBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee user) {
    return null;
  }

  @Override
  public List<FormTableDto> listFormTable(FormTableParam param, SimpleEmployee user) {
    return null;
  }

  @Override
  public List<FormField> listFormFieldByComplexId(Long complexId, SimpleEmployee user) {
    return null;
  }

  @Override
  public FormTableSaveResult saveFormTable(FormTableSaveParam formTableSaveParam, SimpleEmployee user) {
    return null;
  }

  @Override
  public FormLayoutMultipleCopyDto batchCopyByParam(FormLayoutMultipleCopyParam formLayoutMultipleCopyParam, SimpleEmployee user) {
    return null;
  }

  /**
   * Does nothing with the list; a null or empty list is accepted without error.
   */
  @Override
  public void batchUpdate(List<FormLayoutMultiple> formLayoutMultipleList, SimpleEmployee user) {

  }

  /**
   * Both the ids and the state value are ignored, so no record's state changes whatever is passed.
   */
  @Override
  public void batchUpdateIsDelete(List<Long> ids, Integer state, SimpleEmployee user) {

  }

  @Override
  public FormTableDeleteResult deleteFormTable(FormTableDeleteParam formTableDeleteParam, SimpleEmployee user) {
    // As with save, copy and batch update, null is returned instead of a result object to inspect.
    return null;
  }

  @Override
  public FormTableUpdateResult batchUpdateFormTable(FormTableUpdateParam formTableUpdateParam, SimpleEmployee user) {
    return null;
  }

}
