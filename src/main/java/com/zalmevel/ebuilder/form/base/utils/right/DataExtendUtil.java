/*
 * Backfills the records an ebuilder form needs for rows that exist in an object's physical table
 * but have no system-table entry yet. For each such row it inserts the system-table row, creates a
 * submitted FormData bound to the object's form and its layout version, and then edits data
 * rights. Both public methods run in one transaction. They first resolve the Obj by id and the
 * user's tenant to learn the table name, and they leave out rows already registered by form table
 * id.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataDao;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.FormDataStatus;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 基于list数据未生成formData数据等补全工作
 */
@Component
public class DataExtendUtil {

	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;

	@Autowired
	private ObjDao objDao;

	@Autowired
	private DataRightUtil dataRightUtil;

	@Autowired
	private FormDataService formDataService;

	@Autowired
	private FormDataDao formDataDao;

	@Autowired
	private FormUtil formUtil;

	@Autowired
	private FormLayoutVersionService formLayoutVersionService;

	/**
	 * 单条数据补全工作形式数据权限
	 *
	 * @param dataId 表真实数据id
	 * @param objId  应用id
	 * @param user   当前用户
	 * @throws NoSuchFormOrListException 未获取到应用信息
	 */
	@Transactional
	public void patchingDataAndCreateRight(Long dataId, Long objId, SimpleEmployee user) {
		// The tenant key scopes the lookup. An unknown object aborts with
		// NoSuchFormOrListException before anything is written.
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if (obj == null)
			throw new NoSuchFormOrListException();
		// 查询真实表数据
		List<Long> dataIds = new ArrayList<>(1);
		dataIds.add(dataId);
		// The DAO takes a list, so the single id is wrapped. Only the first returned row is used,
		// and an empty result means there is nothing to backfill.
		List<PhysicalData> physicalDatas = this.physicalTableDataDao.getSystemPhysicalDatasByIds(dataIds, objId, obj.getTableName(), user.getTenantKey());
		if (CollectionUtils.isEmpty(physicalDatas))
			return;
		PhysicalData physicalData = physicalDatas.get(0);
		// 查询系统表数据
		PhysicalData physicalDataById = this.physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
		// An existing system-table row for this id stops the method before any insert, so form
		// data and rights are left untouched.
		if (physicalDataById != null)
			return;
		// 补全工作
		// 1.补全系统表数据
		this.physicalTableDataDao.insertData(physicalData);
		// 2.生成表单formData数据
		Form form = Optional.ofNullable(this.formUtil.getForm(user, objId)).orElse(new Form());
		// When no form is found, an empty Form takes its place, so the id passed to the layout
		// lookup may be null.
		FormLayoutVersion formLayoutVersion = this.formLayoutVersionService.getByFormId(form.getId());
		// The FormData takes its id from the physical row's form-data id, which links the new
		// record to that row.
		FormData formData = getFormData(user, form, formLayoutVersion, physicalData);
		this.formDataDao.insert(formData, user);
		// 3.补全数据权限
		this.dataRightUtil.editDataRight(dataId, objId, true, user);
	}

	@NotNull
	private static FormData getFormData(SimpleEmployee user, Form form, FormLayoutVersion formLayout, PhysicalData physicalData) {
		FormData formData = new FormData();
		formData.setId(physicalData.getFormDataId());
		formData.setForm(form);
		formData.setFormLayout(formLayout);
		formData.setModule(ModuleSource.ebuilderform);
		formData.setDeleteType(0);
		formData.setName(physicalData.getName());
		formData.setOperator(user);
		formData.setDataStatus(FormDataStatus.submit);
		formData.setClient("pc");
		formData.setTenantKey(user.getTenantKey());
		return formData;
	}

	/**
	 * 批量数据补全工作形式数据权限
	 *
	 * @param dataIds 表真实数据id列表
	 * @param objId   应用id
	 * @param user    当前用户
	 * @throws NoSuchFormOrListException 未获取到应用信息
	 */
	@Transactional
	public void batchPatchingDataAndCreateRight(List<Long> dataIds, Long objId, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if (obj == null)
			throw new NoSuchFormOrListException();
		List<PhysicalData> physicalDatas = this.physicalTableDataDao.getSystemPhysicalDatasByIds(dataIds, objId, obj.getTableName(), user.getTenantKey());
		if (CollectionUtils.isEmpty(physicalDatas))
			return;
		// A null result is treated as empty. The form table ids of rows already in the system
		// table are collected so that only unregistered rows go on to be inserted.
		List<PhysicalData> physicalDataListByFormTableId = Optional.ofNullable(physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds)).orElse(Collections.emptyList());
		List<Long> formTableIds = physicalDataListByFormTableId.stream().map(PhysicalData::getFormTableId).collect(Collectors.toList());
		// Example: returned rows with form table ids 1, 2 and 3, where 2 is already registered,
		// leave rows 1 and 3.
		physicalDatas = physicalDatas.stream().filter(physicalData -> !formTableIds.contains(physicalData.getFormTableId())).collect(Collectors.toList());
		// 补全工作
		if (!CollectionUtils.isEmpty(physicalDatas)) {
			// 1.补全系统表数据
			physicalTableDataDao.batchInsertData(physicalDatas);
			// 2.生成表单formData数据
			Form form = Optional.ofNullable(formUtil.getForm(user, objId)).orElse(new Form());
			// The form and layout version are looked up once and shared by every FormData built
			// below.
			FormLayoutVersion formLayoutVersion = this.formLayoutVersionService.getByFormId(form.getId());
			List<FormData> formDataList = new ArrayList<>(physicalDatas.size());
			physicalDatas.forEach(physicalData -> formDataList.add(getFormData(user, form, formLayoutVersion, physicalData)));
			// Records are inserted in the same order as the filtered rows.
			formDataDao.batchInsert(formDataList, user);
			// 3.补全数据权限
			dataRightUtil.batchEditDataRight(dataIds, objId, true, user);
		}
	}

}
