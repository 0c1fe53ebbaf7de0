package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Per-tenant third-party message switches; records belong to a trigger through belongId.
 */
public interface MessageTpaConfigService {

    /**
     * 添加
     *
     * @param user
     * @param apid
     * @param messageTpaConfig
     * @return
     */
    Long addMessageTpaConfig(User user, String apid, MessageTpaConfig messageTpaConfig);

    /**
     * 修改
     *
     * @param user
     * @param apid 这个参数是用来记录log的
     * @param messageTpaConfig
     * @return
     */
    MessageTpaConfig updateMessageTpaConfig(User user, String apid, MessageTpaConfig messageTpaConfig);

    /**
     * get
     *
     * @param user
     * @param id
     * @return
     */
    MessageTpaConfig getMessageTpaConfigInfo(User user, String id);

    /**
     * delete
     *
     * @param user
     * @param id
     */
    void deleteMessageTpaConfig(User user, String id);

    /**
     * list
     *
     * @param user
     * @param queryMap
     * @return
     */
    List<MessageTpaConfig> getMessageTpaConfigList(User user, Map<String, Object> queryMap);

	/**
	 * Matches on whatever fields are set in the example object.
	 */
	List<MessageTpaConfig> selectByPrimaryKeySelective(MessageTpaConfig messageTpaConfig);
	/**
	 * Maps belongId to the opened flag as a string; empty when nothing matches.
	 */
	Map<String, String> getMessageTpaConfig(MessageTpaConfig messageTpaConfig);
}
