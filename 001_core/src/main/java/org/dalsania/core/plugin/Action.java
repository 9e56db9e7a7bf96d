/*
 * Immutable record of one permission-guarded route: its id, description, owning module id and
 * priority. Equality and hash use only the id, so a set of actions keeps just the first action
 * seen for each id, whatever its other fields.
 */
package org.dalsania.core.plugin;

import java.util.Objects;

import lombok.Getter;

/**
 * 路由权限信息实体
 */
@Getter
public class Action {

    /**
     * Action ID
     */
    private final String id;

    /**
     * 权限描述
     */
    private final String name;

    /**
     * 模块 ID
     */
    private final String module;

    /**
     * 优先级
     */
    private final Integer order;

    public Action(String id, String name, String module, Integer order) {
        this.id = id;
        this.name = name;
        this.module = module;
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action action = (Action) o;
        return Objects.equals(id, action.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
