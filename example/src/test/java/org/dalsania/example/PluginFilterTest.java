/*
 * Checks StationPluginContext.buildPlugins. The one-argument form filters modules by a type bit
 * mask, and the four-argument form also filters by granted plugin, module and action ids. The
 * first two tests use the context's own plugins from the example, and the last builds a one-plugin
 * context inline to check that a granted user module is listed once.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.dalsania.core.plugin.Action;
import org.dalsania.core.plugin.Module;
import org.dalsania.core.plugin.Plugin;
import org.dalsania.core.plugin.StationPlugin;
import org.dalsania.core.plugin.StationPluginContext;
import org.dalsania.core.plugin.TreeNode;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The two buildPlugins filters: by type mask, and by mask plus granted ids.
 */
class PluginFilterTest extends ExampleTestBase {

    @Autowired
    StationPluginContext plugins;

    /**
     * Flattens the tree's second level, the modules under each plugin, into their ids in order.
     */
    private static List<String> moduleIds(List<TreeNode> tree) {
        return tree.stream().flatMap(p -> p.getChildrenList().stream()).map(TreeNode::getId).toList();
    }

    @Test
    void typeMaskKeepsModulesWhoseBitsAreAllSet() {
        // Mask 1 keeps the admin module, 2 the project module and 3 both; 4 matches no example
        // module, so the tree is empty.
        assertThat(moduleIds(plugins.buildPlugins(1))).containsExactly(ExamplePlugin.ADMIN_MODULE);
        assertThat(moduleIds(plugins.buildPlugins(2))).containsExactly(ExamplePlugin.PROJECT_MODULE);
        assertThat(moduleIds(plugins.buildPlugins(3))).containsExactly(ExamplePlugin.ADMIN_MODULE, ExamplePlugin.PROJECT_MODULE);
        assertThat(plugins.buildPlugins(4)).isEmpty();
    }

    @Test
    void grantedFilterKeepsListedModulesAndActionsAndNamedPlugins() {
        // Mask 3, no named plugins, the admin module granted, and two actions granted.
        List<TreeNode> tree = plugins.buildPlugins(3, List.of(), List.of(ExamplePlugin.ADMIN_MODULE),
                List.of("example_admin_view", "example_project_view"));
        // Only the granted module survives although mask 3 allows both, and of the two granted
        // actions only the one under that module remains.
        assertThat(moduleIds(tree)).containsExactly(ExamplePlugin.ADMIN_MODULE);
        assertThat(tree.getFirst().getChildrenList().getFirst().getChildrenList()).extracting(TreeNode::getId)
                .containsExactly("example_admin_view");
        // Mask 2 leaves out the admin module even though it is granted, so nothing is left.
        assertThat(plugins.buildPlugins(2, List.of(), List.of(ExamplePlugin.ADMIN_MODULE), List.of())).isEmpty();
        // Naming the plugin keeps it, but with no modules, because none are granted.
        List<TreeNode> named = plugins.buildPlugins(3, List.of("example"), List.of(), List.of());
        assertThat(named).extracting(TreeNode::getId).containsExactly("example");
        assertThat(named.getFirst().getChildrenList()).isEmpty();
    }

    @Test
    void grantedUserModuleAppearsOnce() {
        // A plugin with a single module built by Module.user.
        StationPlugin mine = new StationPlugin() {
            public Plugin plugin() {
                return Plugin.builder().id("mine").name("我的").displayOrder(2).build();
            }

            public List<Module.Builder> modules() {
                return List.of(Module.user("mine_profile", "资料"));
            }
        };
        StationPluginContext context = new StationPluginContext() {
            public List<Plugin> getPlugins() {
                return List.of(mine.plugin());
            }

            public List<Module> getModules() {
                return mine.modulesInPlugin();
            }

            public List<Action> getActions() {
                return List.of();
            }
        };
        // With mask 4 and the module granted, mine_profile appears exactly once.
        assertThat(moduleIds(context.buildPlugins(4, List.of(), List.of("mine_profile"), List.of()))).containsExactly("mine_profile");
    }
}
