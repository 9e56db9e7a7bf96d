/*
 * Immutable second-level menu entry, created through the nested Builder. The admin, project and
 * user factories prefill id, title, path, active, the default icon and one ModuleType bit, derived
 * from the id. Apart from the plugin id, which has a setter, fields are fixed once built. Equality
 * and hash use only the id.
 */
package org.dalsania.core.plugin;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.springframework.lang.NonNull;

/**
 * 模块菜单信息
 */
public class Module {

    public final static String DEFAULT_ICON = "fa fa-file-o";

    @Getter
    private final String id;

    @Getter
    private final String title;

    /**
     * Filled by StationPlugin.modulesInPlugin as plugin order × 100 + position; the third module
     * (index 2) of a plugin with order 3 gets 302.
     */
    @Getter
    private final Integer displayOrder;

    /**
     * Holds a ModuleType index bit; StationPluginContext.buildPlugins selects modules by masking
     * the requested type against it.
     */
    @Getter
    private final Integer moduleType;

    @Getter
    private final String icon;

    @Getter
    private final String path;

    @Getter
    private final String active;

    /**
     * None of the factories set this, so it stays null unless the builder sets it explicitly.
     */
    @Getter
    private final String parentId;

    /**
     * The owning plugin's id. It is set on the builder by modulesInPlugin and can still be changed
     * after build through the setter.
     */
    @Getter
    @Setter
    private String plugin;

    /**
     * Path and active are both derived from the id, e.g. id "sys_user" gives "/sys/user". The
     * caller can still override any field on the returned builder before build.
     */
    public static Builder admin(@NonNull String id, @NonNull String title) {
        String urlPath = convertIdToPath(id);
        return Module.builder()
                .id(id)
                .title(title)
                .path(urlPath)
                .active(urlPath)
                .icon(DEFAULT_ICON)
                .moduleType(ModuleType.ADMIN.index);
    }

    public static Builder project(@NonNull String id, @NonNull String title) {
        String urlPath = convertIdToPath(id);
        return Module.builder()
                .id(id)
                .title(title)
                .path(urlPath)
                .active(urlPath)
                .icon(DEFAULT_ICON)
                .moduleType(ModuleType.PROJECT.index);
    }

    public static Builder user(@NonNull String id, @NonNull String title) {
        String urlPath = convertIdToPath(id);
        return Module.builder()
                .id(id)
                .title(title)
                .path(urlPath)
                .active(urlPath)
                .icon(DEFAULT_ICON)
                .moduleType(ModuleType.USER.index);
    }

    /**
     * Adds a leading slash and turns every underscore into a slash, e.g. "a_b_c" becomes "/a/b/c"
     * and "dash" becomes "/dash". The id must be non-null because replace is called on it.
     */
    private static String convertIdToPath(String id) {
        return "/" + id.replace("_", "/");
    }

    /**
     * Only the id is compared, so modules from different plugins that share an id are equal.
     * buildPlugins' contains check relies on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Module module = (Module) o;
        return Objects.equals(id, module.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Package-private, so outside this package modules are created only through builder() and the
     * factories.
     */
    Module(final String id, final String title, final Integer displayOrder, final Integer moduleType, final String icon, final String path, final String active, final String parentId, final String plugin) {
        this.id = id;
        this.title = title;
        this.displayOrder = displayOrder;
        this.moduleType = moduleType;
        this.icon = icon;
        this.path = path;
        this.active = active;
        this.parentId = parentId;
        this.plugin = plugin;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * 模块类型定义
     */
    public enum ModuleType {

        /**
         * The indexes are distinct powers of two (1, 2, 4), so one int can combine several types,
         * e.g. 3 means ADMIN or PROJECT.
         */
        ADMIN(1),

        PROJECT(2),

        USER(4);

        @Getter
        private final int index;

        ModuleType(int index) {
            this.index = index;
        }
    }

    /**
     * Mutable builder whose setters each return this. It performs no validation, so any field left
     * unset is null in the built Module.
     */
    public static class Builder {
        private String id;
        private String title;
        private Integer displayOrder;
        private Integer moduleType;
        private String icon;
        private String path;
        private String active;
        private String parentId;
        private String plugin;

        Builder() {
        }

        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder displayOrder(final Integer displayOrder) {
            this.displayOrder = displayOrder;
            return this;
        }

        public Builder moduleType(final Integer moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public Builder icon(final String icon) {
            this.icon = icon;
            return this;
        }

        public Builder path(final String path) {
            this.path = path;
            return this;
        }

        public Builder active(final String active) {
            this.active = active;
            return this;
        }

        public Builder parentId(final String parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder plugin(final String plugin) {
            this.plugin = plugin;
            return this;
        }

        /**
         * Copies the current field values; the builder can be changed and built again without
         * affecting modules already built.
         */
        public Module build() {
            return new Module(this.id, this.title, this.displayOrder, this.moduleType, this.icon, this.path, this.active, this.parentId, this.plugin);
        }

        @Override
        public String toString() {
            return "Module.Builder(id=" + this.id + ", title=" + this.title + ", displayOrder=" + this.displayOrder + ", moduleType=" + this.moduleType + ", icon=" + this.icon + ", path=" + this.path + ", active=" + this.active + ", parentId=" + this.parentId + ", plugin=" + this.plugin + ")";
        }
    }
}
