/*
 * Score node built from a dictionary tree item. ScaleItem.of copies code, label and remark, turns
 * content into field and the value into an integer score, and converts children recursively. Null
 * components are left out of JSON, so empty content or children do not appear in output.
 */
package org.dalsania.core.tool.dic;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <h1>评分字典</h1>
 * <pre>树形字典的评分特化字典树</pre>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record ScaleItem(String code, String label, String field, Integer score, String remark,
        List<ScaleItem> children) {

    public static ScaleItem of(TreeDicItem dic) {
        final String field = StringUtils.isNotEmpty(dic.content()) ? dic.content() : null;
        final List<ScaleItem> children = CollectionUtils.isNotEmpty(dic.children())
                                         ? dic.children().stream().map(ScaleItem::of).toList()
                                         : null;
        return new ScaleItem(dic.code(), dic.label(), field, score(dic.value()), dic.remark(), children);
    }

    /**
     * Null when the value is null or not a plain integer; for example, "3" gives 3 and "3.5" gives
     * null.
     */
    private static Integer score(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }

}
