/*
 * Serves the video-record field under the key from ComponentKeyAndDesc and gets its resource-usage
 * data by delegating to the audio-record service.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.file;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 视频控件服务
 *
 */
@Component("fieldServiceImpl4VideoRecord")
public class VideoRecordFieldServiceImpl extends AbsFileField{
    private static final String COMPONENTKEY="VideoRecord";
    @Autowired
    private AudioRecordFieldServiceImpl audioRecordFieldService;

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.VideoRecord.getComponentKey();
    }


	@Override
	public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
		// Spans built there carry the audio service's component key, because buildSpan reads the
		// key from the instance it runs on.
		return audioRecordFieldService.getResourceUsageData(listDisplayDataBean);
	}

}
