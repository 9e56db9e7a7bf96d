/*
 * After startup, collects every StationPlugin bean's plugin and modules, plus every handler method
 * annotated with ActionAccessControl, into unmodifiable sorted lists. The buildPlugins overloads
 * then assemble plugin → module → action trees from those lists. run calls initStationPlugins when
 * the application starts; until then the getters return null, findModuleById returns null and
 * buildPlugins throws NullPointerException. Each init replaces all four fields with new
 * collections instead of modifying the old ones.
 */
package org.dalsania.core.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.dalsania.core.security.ActionAccessControl;
import org.dalsania.core.tool.utils.SpringUtil;

/**
 * Station 插件上下文
 * <p>
 * 需要在服务器启动时将注册的插件信息缓存下，并指定权限路由的后台菜单信息
 */
@Slf4j
public class StationPluginContext implements ApplicationRunner {

    /**
     * 插件信息（一级菜单）
     */
    private List<Plugin> plugins;

    /**
     * 模块信息（二级菜单）
     */
    private List<Module> modules;

    /**
     * 权限信息（三级菜单）
     */
    private List<Action> actions;

    /**
     * 绑定关系 当前模块下所拥有的权限（三级菜单）
     */
    private Map<String, List<Action>> moduleActions;

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public List<Module> getModules() {
        return modules;
    }

    public List<Action> getActions() {
        return actions;
    }

    public Map<String, List<Action>> getModuleActions() {
        return moduleActions;
    }

    /**
     * 构建当前应用类型所需的插件
     *
     * @return 插件树
     */
    public List<TreeNode> buildPlugins(int type) {
        // Keeps modules whose type bits all lie within type. Type 3 (ADMIN|PROJECT) keeps modules
        // of type 1 and 2 but not 4; type 4 keeps only USER modules.
        var moduleList = getModules()
                .stream()
                .filter(s -> (type & s.getModuleType()) == s.getModuleType())
                .collect(Collectors.toList());

        // The list may repeat ids; it is used only for contains checks.
        var pluginIds = moduleList
                .stream()
                .map(Module::getPlugin)
                .collect(Collectors.toList());

        // Plugins keep the displayOrder sort from init, and any plugin without a selected module
        // is dropped.
        var pluginList = getPlugins()
                .stream()
                .filter(s -> pluginIds.contains(s.getId()))
                .collect(Collectors.toList());

        // Unlike the other overload, this one does not filter actions, so each module lists all of
        // its actions.
        var actionList = getActions();

        var list = new ArrayList<TreeNode>();
        for (Plugin plugin : pluginList) {
            var p = new TreeNode(plugin.getId(), plugin.getName(), plugin.getUrl(), plugin.getIcon());

            var moduleResult = moduleList
                    .stream()
                    .filter(module -> module.getPlugin().equals(plugin.getId()))
                    .collect(Collectors.toList());
            for (var module : moduleResult) {
                var m = new TreeNode(module.getId(), module.getTitle(), module.getPath(), module.getIcon());
                // Actions keep the descending order sort applied at init.
                var actionResult = actionList
                        .stream()
                        .filter(action -> action.getModule().equals(module.getId()))
                        .collect(Collectors.toList());
                for (var action : actionResult) {
                    var a = new TreeNode(action.getId(), action.getName());
                    m.getChildrenList().add(a);
                }
                p.getChildrenList().add(m);
            }
            list.add(p);
        }
        return list;
    }

    /**
     * 构建当前应用类型所需的插件
     *
     * @param type      应用模块类型
     * @param plugins   绑定插件标识
     * @param modules   绑定模块标识
     * @param actions   绑定权限标识
     * @return 插件树
     */
    public List<TreeNode> buildPlugins(int type, List<String> plugins, List<String> modules, List<String> actions) {

        // Same bitmask as the one-argument overload, plus the module id must appear in modules, so
        // the modules list must be non-null.
        var moduleList = getModules()
                .stream()
                .filter(s -> (type & s.getModuleType()) == s.getModuleType() && modules.contains(s.getId()))
                .collect(Collectors.toList());

        // 默认的 user 模块类型的所有具体模块都需要绑定
        var pluginIds = new ArrayList<String>();
        // When the user bit is set, every module whose type is exactly USER is added once, along
        // with its plugin, regardless of the modules list.
        if ((type & Module.ModuleType.USER.getIndex()) == Module.ModuleType.USER.getIndex()) {
            // The recursive call is used only for its top-level node ids, i.e. the ids of plugins
            // owning modules with type exactly USER.
            List<TreeNode> userNodes = buildPlugins(Module.ModuleType.USER.getIndex());
            List<String> userPluginIds = userNodes.stream().map(TreeNode::getId).collect(Collectors.toList());
            pluginIds.addAll(userPluginIds);
            // The contains check uses Module.equals on id, so a USER module already selected
            // through the modules list is not added twice.
            var userModules = getModules()
                    .stream()
                    .filter(s -> s.getModuleType().equals(Module.ModuleType.USER.getIndex()) && !moduleList.contains(s))
                    .collect(Collectors.toList());
            moduleList.addAll(userModules);
        }
        // Deduplicates the selected modules' plugin ids. pluginIds may still repeat ids taken from
        // userPluginIds, which is harmless because it is only tested with contains.
        pluginIds.addAll(moduleList.stream().map(Module::getPlugin).collect(Collectors.toSet()));

        // A plugin is kept if it owns a selected module or is listed in plugins. A listed plugin
        // without selected modules therefore appears as a node with no children.
        var pluginList = getPlugins()
                .stream()
                .filter(s -> pluginIds.contains(s.getId()) || plugins.contains(s.getId()))
                .sorted(Comparator.comparing(Plugin::getDisplayOrder))
                .collect(Collectors.toList());

        // Only actions whose ids appear in actions are attached; they stay in descending order.
        var actionList = getActions()
                .stream()
                .filter(s -> actions.contains(s.getId()))
                .collect(Collectors.toList());

        var list = new ArrayList<TreeNode>();
        for (Plugin plugin : pluginList) {
            var p = new TreeNode(plugin.getId(), plugin.getName(), plugin.getUrl(), plugin.getIcon());

            // Sorting is needed here because the user modules appended earlier break the
            // displayOrder order established at init.
            var moduleResult = moduleList
                    .stream()
                    .filter(module -> module.getPlugin().equals(plugin.getId()))
                    .sorted(Comparator.comparing(Module::getDisplayOrder))
                    .collect(Collectors.toList());
            for (var module : moduleResult) {
                var m = new TreeNode(module.getId(), module.getTitle(), module.getPath(), module.getIcon());
                var actionResult = actionList
                        .stream()
                        .filter(action -> action.getModule().equals(module.getId()))
                        .collect(Collectors.toList());
                for (var action : actionResult) {
                    var a = new TreeNode(action.getId(), action.getName());
                    m.getChildrenList().add(a);
                }
                p.getChildrenList().add(m);
            }
            list.add(p);
        }
        return list;
    }

    /**
     * 初始化 StationPlugin，并且建立 权限控制器<==>接口 映射关系
     */
    public void initStationPlugins() {
        // Fails fast with NullPointerException if SpringUtil holds no application context yet.
        var context = Objects.requireNonNull(SpringUtil.getContext());
        // Returned as a map from bean name to bean. Its iteration order decides the order of
        // plugins and modules that tie on displayOrder, since the sorts below are stable.
        Map<String, StationPlugin> stationPlugins = context.getBeansOfType(StationPlugin.class);

        List<Plugin> pluginList = new ArrayList<>();
        List<Module> moduleList = new ArrayList<>();
        if (MapUtils.isNotEmpty(stationPlugins)) {
            for (StationPlugin sp : stationPlugins.values()) {
                pluginList.add(sp.plugin());
                // modulesInPlugin numbers modules as pluginOrder × 100 + index (e.g. 200, 201 for
                // plugin order 2). As long as each plugin has fewer than 100 modules, sorting by
                // displayOrder groups modules by plugin order.
                moduleList.addAll(sp.modulesInPlugin());
            }
        }

        // Comparator.comparing unboxes nothing but calls compareTo on each displayOrder, so a null
        // display order throws NullPointerException.
        plugins = Collections.unmodifiableList(pluginList
                .stream()
                .sorted(Comparator.comparing(Plugin::getDisplayOrder))
                .collect(Collectors.toList()));

        modules = Collections.unmodifiableList(moduleList
                .stream()
                .sorted(Comparator.comparing(Module::getDisplayOrder))
                .collect(Collectors.toList()));

        // 获取 router 权限标识
        var mapping = context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        var methodMap = mapping.getHandlerMethods();

        // Because Action equality uses only the id, when several methods share one annotation
        // value the first one iterated keeps its name, module and order.
        Set<Action> actionSet = new LinkedHashSet<>();
        for (var method : methodMap.values()) {
            var aac = method.getMethod().getAnnotation(ActionAccessControl.class);
            // 只收集标注了 ActionAccessControl 的接口
            if (Objects.nonNull(aac)) {
                // The annotation is read from the handler method itself; class-level annotations
                // are not consulted.
                actionSet.add(new Action(aac.value(), aac.name(), aac.module(), aac.order()));
            }
        }
        var actionList = new ArrayList<>(actionSet);
        // Sorts by order descending, e.g. orders 1, 5, 3 become 5, 3, 1; a null order fails when
        // unboxed.
        actionList.sort(Comparator.comparingInt(Action::getOrder).reversed());
        actions = Collections.unmodifiableList(actionList);
        // Each module's list keeps the descending order. A module with no actions has no key, and
        // an action with a null module makes groupingBy throw.
        moduleActions = Collections.unmodifiableMap(actionList.stream().collect(Collectors.groupingBy(Action::getModule)));

        log.info("插件接口加载完成 plugins = {}, modules = {}, actions = {}", plugins.size(), modules.size(), actions.size());
    }

    /**
     * 根据 module.id 查询 module
     */
    public Module findModuleById(String module) {
        // Returns null both before initialisation and when no module has the given id.
        if (Objects.isNull(modules)) {
            return null;
        }
        return modules
                .stream()
                .filter(s -> s.getId().equals(module))
                .findAny().orElse(null);
    }

    /**
     * Callback used to run the bean.
     *
     * @param args incoming application arguments
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 初始化插件信息
        this.initStationPlugins();
    }
}
