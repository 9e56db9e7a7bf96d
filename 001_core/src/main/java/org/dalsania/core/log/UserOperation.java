/*
 * Mutable record of one user action, built by chaining the fluent methods; each sets one field and
 * returns the same instance. actedAt, actor, actorId and id have no fluent method and are set
 * through the Lombok setters. validate() reports whether actorId, operation, operateTarget and
 * targetId are all set.
 */
package org.dalsania.core.log;

import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 操作流水
 */
@Getter
@Setter
@ToString
public class UserOperation {
    private String id;
    /*操作值*/
    private String operation;
    /* 操作对象表 */
    private String operateTarget;
    /* 操作对象表Id */
    private String targetId;
    /* 对象信息 */
    private String targetTitle;
    /* 项目Id */
    private Integer projectId;
    /* 时间 */
    private Date actedAt;
    /* 操作人用户名 */
    private String actor;
    /* 操作人Id */
    private String actorId;
    /* 被操作人用户名 */
    private String affectedUser;
    /* 被操作人Id */
    private String affectedUserId;
    /* 备注 */
    private String comment;

    public UserOperation operation(String operation) {
        this.operation = operation;
        return this;
    }

    /**
     * Writes operateTarget; the method name differs from the field name.
     */
    public UserOperation target(String target) {
        this.operateTarget = target;
        return this;
    }

    public UserOperation targetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public UserOperation targetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
        return this;
    }

    public UserOperation affectedUser(String affectedUser) {
        this.affectedUser = affectedUser;
        return this;
    }

    public UserOperation affectedUserId(String affectedUserId) {
        this.affectedUserId = affectedUserId;
        return this;
    }

    public UserOperation projectId(Integer projectId) {
        this.projectId = projectId;
        return this;
    }

    public UserOperation comment(String comment) {
        this.comment = comment;
        return this;
    }

    /**
     * Only null is rejected, so empty strings pass; targetTitle, projectId, affectedUser,
     * affectedUserId, comment, actedAt and actor are optional here.
     */
    public boolean validate() {
        return Objects.nonNull(actorId) && Objects.nonNull(operation) && Objects.nonNull(operateTarget) && Objects.nonNull(targetId);
    }

}
