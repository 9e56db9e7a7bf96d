package org.dalsania.core.tool.dic;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * <h1>树形字典数据</h1>
 * <p>
 *     当前字典数据模型和评分数据模型有别
 * </p>
 * @param code 字典项代码
 * @param label 字典项标签
 * @param value 字典项值
 * @param content 扩展文本
 * @param remark 备注
 * @param children 子项
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record TreeDicItem(String code,
        String label,
        String value,
        String content,
        String remark,
        List<TreeDicItem> children) {

    /**
     * Only label and value are set; every other component stays null.
     */
    public static TreeDicItem of(String label, String value) {
        return new TreeDicItem(null, label, value, null, null, null);
    }

    /**
     * <h2>判断字典项标签或值是否包含目标文本</h2>
     *
     * @param target 目标值
     * @return 是否包含
     */
    public boolean match(String target) {
        // Plain substring match on either the label or the value. target must not be null.
        return (label != null && label.contains(target)) || (value != null && value.contains(target));
    }
}
