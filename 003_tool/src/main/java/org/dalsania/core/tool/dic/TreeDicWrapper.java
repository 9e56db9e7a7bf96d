package org.dalsania.core.tool.dic;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * <h1>树形字典数据包装</h1>
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record TreeDicWrapper(String version, List<TreeDicItem> items) {
}
