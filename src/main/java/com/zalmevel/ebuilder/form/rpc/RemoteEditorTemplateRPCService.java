/*
 * Gets the file ids tied to a business id from the remote RemoteEditorTemplateService in the
 * "editor" RPC group, returning the remote list directly.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.editor.remote.RemoteEditorTemplateService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoteEditorTemplateRPCService {

	@RpcReference(group = "editor")
	private RemoteEditorTemplateService remoteEditorTemplateService;

	public List<Long> getFileIds(Long businessId) {
		List<Long> fileIds = remoteEditorTemplateService.getFileIds(businessId);
		return fileIds;
	}

}
