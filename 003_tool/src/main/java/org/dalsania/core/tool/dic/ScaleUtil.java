/*
 * Scores answers against ScaleItem trees whose codes grow two characters per level, such as 01,
 * 0102, 010203. findByCode walks the tree along those prefixes. The other methods look up each
 * code through it, then collect scores as a flat list, group them by the first two or four
 * characters, or sum the first score of each group. findByScore goes the other way, from a field
 * and a score to a code.
 */
package org.dalsania.core.tool.dic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ScaleUtil {


    /**
     * 求和各组的第一项
     *
     * @param scores 组列表
     * @return 各组第一项的总和
     */
    public static Integer sumScore(Map<String, List<Integer>> scores) {
        // Only each group's first score counts, and empty groups or a null first score add
        // nothing; for example, {01:[2,3], 02:[null]} gives 2.
        int sum = 0;
        for (List<Integer> value : scores.values()) {
            if (value == null || value.isEmpty() || value.getFirst() == null) {
                continue;
            }
            sum += value.getFirst();
        }
        return sum;
    }


    /**
     * <h2>分组评分码表</h2>
     *
     * @param items 评分表
     * @param codes 评分码列表
     * @return 以2位码分组的评分列表
     */
    public static Map<String, List<Integer>> scoresInGroup(List<ScaleItem> items, List<String> codes) {
        Map<String, List<Integer>> ret = new HashMap<>();
        ScaleItem item;
        String group;
        for (String code : codes) {
            item = ScaleUtil.findByCode(items, code);
            if (item == null) {
                continue;
            }
            // Codes shorter than two characters never reach this point, since findByCode returns
            // null for them.
            group = code.substring(0, 2);
            ret.computeIfAbsent(group, (key) -> new ArrayList<Integer>()).add(item.score());
        }
        return ret;
    }

    /**
     * <h2>分组评分码表</h2>
     *
     * @param items 评分表
     * @param codes 评分码列表
     * @return 以4位码分组的评分列表
     */
    public static Map<String, List<Integer>> scoresInGroup2(List<ScaleItem> items, List<String> codes) {
        // Same as scoresInGroup, except that scores are grouped by the first four characters.
        Map<String, List<Integer>> ret = new HashMap<>();
        ScaleItem item;
        String group;
        for (String code : codes) {
            item = ScaleUtil.findByCode(items, code);
            if (item == null) {
                continue;
            }
            // A code of two or three characters that does match an item is grouped under itself.
            group = StringUtils.left(code, 4);
            ret.computeIfAbsent(group, (key) -> new ArrayList<Integer>()).add(item.score());
        }
        return ret;
    }


    /**
     * <h2>计算整个量表的总分</h2>
     *
     * @param items 评分表
     * @param codes 评分码列表
     * @return 总分数
     */
    public static Integer score(List<ScaleItem> items, List<String> codes) {
        // Counts one score per two-character group: codes 0101, 0102 and 0201 scoring 1, 2 and 3
        // give groups 01:[1,2] and 02:[3], for a total of 4.
        Map<String, List<Integer>> scores = ScaleUtil.scoresInGroup(items, codes);
        return ScaleUtil.sumScore(scores);
    }

    /**
     * <h2>查询单项评估码对应的分值项</h2>
     *
     * @param items 评分表
     * @param code  单项评估码
     * @return 对应分值
     */
    public static Integer score(List<ScaleItem> items, String code) {
        // Null when the code matches no item or the item has no integer score.
        ScaleItem item = ScaleUtil.findByCode(items, code);
        return item != null ? item.score() : null;
    }

    /**
     * <h2>检索评分字段和对应分数在评分树种第一个命中的父节点的评分码</h2>
     * <p>
     *     检索的核心逻辑水平检索当前分数字段，命中字段后同一层级深度检索分数；
     *     而对于同一组中有多个评分项，只返回第一个命中
     * </p>
     * @param items  评分树
     * @param field  字段名
     * @param score 分数
     * @return 评分码
     */
    public static String findByScore(List<ScaleItem> items, String field, Integer score) {
        // Only the first top-level item with this field is searched; if it has no children, the
        // result is null even when a later item has the same field.
        if (StringUtils.isNotBlank(field)) {
            for (ScaleItem item : items) {
                if (field.equals(item.field())) {
                    return item.children() != null ? findByScore(item.children(), score) : null;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth first in list order: a node is checked before its children, and a child's
     * subtree is searched before the next sibling.
     */
    private static String findByScore(List<ScaleItem> children, Integer score) {
        for (ScaleItem child : children) {
            if (child.score() != null && child.score().equals(score)) {
                return child.code();
            }
            if (CollectionUtils.isNotEmpty(child.children())) {
                String code = findByScore(child.children(), score);
                if (code != null) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * 查询多项评分码对应的分值列表
     *
     * @param items 评分表
     * @param codes 评分码列表
     * @return 评分列表
     */
    public static List<Integer> scores(List<ScaleItem> items, List<String> codes) {
        // Codes with no match are skipped, while matched items with a null score add a null.
        List<Integer> scores = new ArrayList<>(codes.size());
        for (String code : codes) {
            ScaleItem item = ScaleUtil.findByCode(items, code);
            if (item != null) {
                scores.add(item.score());
            }
        }
        return scores;
    }

    /**
     * <h2>根据code查询树形评分数的节点</h2>
     *
     * @param items 评分树
     * @param code  评估码
     * @return 相应评分项
     */
    public static ScaleItem findByCode(List<ScaleItem> items, String code) {
        // For code 010203, the prefixes 01, 0102 and 010203 are looked up in turn, each in the
        // children of the last item found. A missed prefix or a childless item leaves the list
        // unchanged, so the next prefix is searched at the same level. The result is the match for
        // the longest prefix, or null.
        String[] codes = splitBy2(code);
        ScaleItem item = null;
        for (String c : codes) {
            item = items.stream().filter(i -> i.code().equals(c)).findFirst().orElse(null);
            if (item != null && item.children() != null) {
                items = item.children();
            }
        }
        return item;
    }

    /**
     * Builds cumulative two-character prefixes: 010203 gives [01, 0102, 010203]. An odd last
     * character is dropped, and codes shorter than two characters give an empty array.
     */
    public static String[] splitBy2(String code) {
        int size = code.length() / 2;
        String[] codes = new String[size];
        for (int i = 0; i < size; i++) {
            codes[i] = code.substring(0, (i + 1) * 2);
        }
        return codes;
    }



}
