/*
 * Supplies the example's entry in the plugin menu: plugin() describes the top-level item, and
 * modules() returns builders for an admin module and a project module. DemoController's
 * access-control annotations use the module id constants, so a rename made through the constants
 * keeps both classes in step.
 */
package org.dalsania.example;

import java.util.List;

import org.dalsania.core.plugin.Module;
import org.dalsania.core.plugin.Plugin;
import org.dalsania.core.plugin.StationPlugin;
import org.springframework.stereotype.Component;

/**
 * The example's menu: an admin module and a project module, matching the handlers' action ids.
 */
@Component
public class ExamplePlugin implements StationPlugin {

    public static final String ADMIN_MODULE = "example_admin";
    public static final String PROJECT_MODULE = "example_project";

    @Override
    public Plugin plugin() {
        return Plugin.builder().id("example").name("示例").displayOrder(1).url("/example").icon("fa fa-cube").build();
    }

    @Override
    public List<Module.Builder> modules() {
        return List.of(Module.admin(ADMIN_MODULE, "后台管理"), Module.project(PROJECT_MODULE, "项目管理"));
    }
}
