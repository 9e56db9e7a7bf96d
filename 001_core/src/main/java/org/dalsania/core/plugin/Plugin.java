/*
 * Mutable first-level menu entry (id, name, display order, url, icon) created through a Lombok
 * builder class named Builder.
 */
package org.dalsania.core.plugin;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 插件信息
 */
@Getter
@Setter
@Builder(builderClassName = "Builder")
public class Plugin {

    private String id;

    private String name;

    private Integer displayOrder;

    private String url;

    private String icon;

}
