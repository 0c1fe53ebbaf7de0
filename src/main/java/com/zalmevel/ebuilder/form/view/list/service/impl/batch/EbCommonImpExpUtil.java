/*
 * Holds import and export limits: the maximum number of detail rows for document, HTML and PDF
 * output, the largest list page size, and an export rate value. It also has an injected form
 * browser API service.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.batch;

import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 公共工具类
 */
@Component
public class EbCommonImpExpUtil {

	/**
	 * 明细最大导出500
	 */
	public static final int DETAIL_DOC_MAX = 500;

	/**
	 * 明细最大导出1000(html)
	 */
	public static final int DETAIL_HTML_MAX = 1000;

	/**
	 * 明细报表最大导出1000(pdf)
	 */
	public static final int DETAIL_PDF_MAX = 1000;

	/**
	 * 列表分页查询最大pageSize
	 */
	public static final int LIST_MAX_COUNT = 50000;
	public static final int EXPORT_RATE = 90;


	@Autowired
	EBFormBrowserApiService ebFormBrowserApiService;


}
