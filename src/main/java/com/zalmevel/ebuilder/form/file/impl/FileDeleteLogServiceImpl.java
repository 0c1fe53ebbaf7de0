/*
 * Spring service for FileDeleteLogPo records. All of its behavior comes from EbBaseServiceImpl
 * working over FileDeleteLogDao, and this class adds no members of its own.
 */
package com.zalmevel.ebuilder.form.file.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.fileright.FileDeleteLogDao;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileDeleteLogPo;
import com.zalmevel.ebuilder.form.file.FileDeleteLogService;

import org.springframework.stereotype.Service;

@Service
public class FileDeleteLogServiceImpl extends EbBaseServiceImpl<FileDeleteLogDao, FileDeleteLogPo> implements FileDeleteLogService {

}
