package org.dalsania.core.tool.dic;

import java.util.List;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * A data source for dictionaries, used by DicUtil in place of IDicService when one is passed at
 * registration.
 */
public interface IDicSupplier {

    default int sort() {
        return 0;
    }

    /**
     * <h1>判断是否存在当前字典</h1>
     * <pre>封装成DicInfo模型，用于在不同的数据源切换</pre>
     *
     * @param code 字典或者术语代码
     * @return 字典信息
     */
    DicInfo exists(String code);

    /**
     * <h1>支持的字典类型</h1>
     * <pre>判断当前供应器能否访问指定字典数据，是否有访问权限</pre>
     */
    default List<DicInfo> supports() {
        return List.of();
    }

    /**
     * <h2>根据字典代码和树形字典名称搜索字典项</h2>
     *
     * @param code  字典代码
     * @param query 检索文本
     * @return 树形字典项
     */
    List<TreeDicItem> findByCodeAndLabel(@NonNull String code, @Nullable String query, @Nullable Integer size);

    /**
     * <h2>获取书库字典表全部数据</h2>
     *
     * @param code 字典代码
     * @return 树形字典项
     */
    default List<TreeDicItem> findAllByCode(@NonNull String code) {
        // The default is an empty list, which DicUtil caches as an empty dictionary with no FST
        // and no entries.
        return List.of();
    }
}
