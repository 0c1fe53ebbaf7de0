/*
 * Declares the operations behind external sharing of form data. They cover saving share and column
 * settings, finding shares by id, object, page or data, judging a visitor's access, and building
 * the data and buttons shown to that visitor. Implementations receive the acting SimpleEmployee
 * wherever a result depends on the user.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.externalShare.dto.CheckExternalShareRightDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.EbExternalShareVO;
import com.zalmevel.ebuilder.form.externalShare.dto.SaveOrUpdateExternalColConfigDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.UpdateExternalShareDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 外部分享
 *
 */
public interface ExternalShareService {
    public String getSystemExternalShareUrl(Long objId, SimpleEmployee user);

    public void saveOrUpdateExternalColConfig(SaveOrUpdateExternalColConfigDTO params, SimpleEmployee user);

    public EbExternalShare updateExternalShare(UpdateExternalShareDTO dto, SimpleEmployee user);

    public List<EbExternalShare> getAllExternalShare(Long objId, Long pageId, SimpleEmployee user,Integer shareType);

    public List<EbExternalShare> getSystemFormLevelAllExternalShare(Long objId, SimpleEmployee user,Integer shareType);

    public EbExternalShare getSystemFormLevelExternalShareByDataId(Long objId, Long dataId,SimpleEmployee user);

    /**
     * Shorter lookup by share id and tenant. The controller calls it with a null tenant.
     */
    public EbExternalShare getExternalShare(Long id, String tenantKey);

    /**
     * Longer lookup that also takes a data index and a data id, either of which the controller may
     * pass as null.
     */
    public EbExternalShare getExternalShare(Long id, String tenantKey, Long dataIndex, Long dataId);

    public EbExternalShare getSystemExternalShare(Long objId, SimpleEmployee user);

    public EbExternalShare updateWechatConfig(Long objId,String wechatAppId,String wechatAppSecret,String wechatToken, SimpleEmployee user);

    /**
     * Takes the access inputs as separate values, while the overload below takes them bundled in a
     * DTO.
     */
    public Map<String,Object> checkExternalShareRight(Long id, String tenantKey, Long dataIndex, String password);

    public Map<String,Object> checkExternalShareRight(CheckExternalShareRightDTO params);

    public List<ButtonAction> getButtonActionByObjId(Long objId, String tenantKey);

    public Object getDataName(Long objId, Long dataId, SimpleEmployee user);

    public Map<String,Object> getDataInfo(Long dataId, SimpleEmployee user);

    /**
     * Turns shares into view objects. The controller passes a one-element list and reads the first
     * result, so one output per input is expected there.
     */
    public List<EbExternalShareVO> handleMulName(List<EbExternalShare> vos, SimpleEmployee user);
}
