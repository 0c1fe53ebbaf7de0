package com.zalmevel.ebuilder.form.base.service.comment;

import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;
import com.zalmevel.ebuilder.form.comment.entity.response.CommentConfigResponse;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentConfigPO;
import com.zalmevel.ebuilder.form.entity.comment.CommentConfigDTO;
import com.zalmevel.ebuilder.form.entity.comment.CommentRemindDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * 评论配置服务
 *
 */
public interface EbuilderCommentConfigService extends EbBaseService<CommentConfigPO> {
	/**
	 * 设置是否可以评价
	 * @param objId
	 * @param enableCommit
	 * @param user
	 * @return
	 */
	boolean saveEnableCommit(Long objId, int enableCommit, SimpleEmployee user);


	/**
	 * 获取全部设置
	 * @param objId
	 * @param user
	 * @return
	 */
	CommentConfigResponse getCommentSetting(Long objId, SimpleEmployee user);

	/**
	 *
	 * @param objId
	 * @param user
	 * @return
	 */
	CommentConfigDTO getCommentSettingDTO(Long objId, SimpleEmployee user);

	/**
	 * 保存或者修改设置
	 * @param commentConfigRequest
	 * @return
	 */
	CommentConfigResponse saveOrUpdateCommentSetting(CommentConfigRequest commentConfigRequest, SimpleEmployee user);

	/**
	 * 批量设置
	 * @param commentConfigRequest
	 * @param objIds
	 * @param user
	 * @return
	 */
	boolean batchSaveCommentConfig(CommentConfigRequest commentConfigRequest, List<Long> objIds, SimpleEmployee user);

    /**
     * 初始化建模的消息提醒数据
     * @return
     */
    List<CommentRemindDTO> initCommentReminds();

	/**
	 * 获取需要提醒的人
	 *
	 * @param objId
	 * @param tenantKey
	 * @return
	 */
	@Deprecated
	default List<CommentRemindDTO> getCommentMessageConfig(Long objId, String tenantKey) {
		// Deprecated default that always throws NotImplementedException, so any caller that
		// reaches it fails at runtime. Only an implementation that overrides it returns reminder
		// data.
		throw new NotImplementedException();
	}
}
