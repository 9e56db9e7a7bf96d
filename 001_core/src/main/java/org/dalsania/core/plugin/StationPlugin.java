package org.dalsania.core.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Station 插件接口
 * <p>
 * 需要使用的插件模块需要实现该接口
 */
public interface StationPlugin {

    /**
     * 插件信息
     *
     * @return 插件
     */
    Plugin plugin();

    /**
     * 定义该插件提供的模块信息
     *
     * @return 模块构建器
     */
    List<Module.Builder> modules();

    /**
     * 返回该插件下的模块，将 module 的 displayOrder 与 plugin 绑定
     *
     * @return 模块信息
     */
    default List<Module> modulesInPlugin() {
        var pluginId = plugin().getId();
        var pluginOrder = plugin().getDisplayOrder();
        var list = this.modules();
        var result = new ArrayList<Module>();
        // Module order is the plugin order times 100 plus the module's position. For example,
        // plugin order 3 and third module give 302, which keeps modules grouped by plugin while a
        // plugin has fewer than 100 modules.
        for (int i = 0; i < list.size(); i++) {
            var module = list.get(i)
                    .plugin(pluginId)
                    .displayOrder(pluginOrder * 100 + i)
                    .build();
            result.add(module);
        }
        return result;
    }

}
