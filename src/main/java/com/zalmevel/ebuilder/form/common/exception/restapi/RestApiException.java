/*
 * Wraps a RestApiExceptionCode into an AppException by passing the constant's code, description
 * and label id to the parent constructor, optionally also holding a list of messages or the user
 * tied to the failure.
 */
package com.zalmevel.ebuilder.form.common.exception.restapi;

import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * 对外api异常类
 */
public class RestApiException extends AppException {
    private User user;
    private List<String> message;


    public RestApiException() {
    }

    public RestApiException(RestApiExceptionCode openApiExceptionEnum) {
        super(openApiExceptionEnum.getCode(), openApiExceptionEnum.getDesc(), openApiExceptionEnum.getLabedId());
    }

    /**
     * The message list is stored as given, next to the constant's fixed description.
     */
    public RestApiException(RestApiExceptionCode openApiExceptionEnum, List<String> message) {
        super(openApiExceptionEnum.getCode(), openApiExceptionEnum.getDesc(), openApiExceptionEnum.getLabedId());
        this.message = message;
    }

    public RestApiException(RestApiExceptionCode openApiExceptionEnum, User user) {
        super(openApiExceptionEnum.getCode(), openApiExceptionEnum.getDesc(), openApiExceptionEnum.getLabedId());
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
