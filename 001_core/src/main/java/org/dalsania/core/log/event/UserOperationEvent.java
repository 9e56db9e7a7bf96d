/*
 * Spring application event that carries one UserOperation to listeners, alongside its publishing
 * source. The payload is final and set only by the constructor, and Lombok generates its getter.
 */
package org.dalsania.core.log.event;

import java.io.Serial;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;
import org.dalsania.core.log.UserOperation;

/**
 * 用户操作日志事件
 *
 */
public class UserOperationEvent extends ApplicationEvent {


    @Serial
    private static final long serialVersionUID = -2859140436563494086L;
    @Getter
    private final UserOperation userOperation;

    public UserOperationEvent(Object source, UserOperation userOperation) {
        super(source);
        this.userOperation = userOperation;
    }
}
