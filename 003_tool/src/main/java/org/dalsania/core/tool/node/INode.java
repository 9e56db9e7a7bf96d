package org.dalsania.core.tool.node;

import java.io.Serializable;
import java.util.List;

/**
 * 树型节点接口，封装id,parentId,children标准属性方便规范统一
 *
 * @param <T>
 * @param <K>
 */
public interface INode<T, K> extends Serializable {

    /**
     * id
     *
     * @return
     */
    K getId();

    /**
     * parent id
     *
     * @return
     */
    K getParentId();

    /**
     * 子节点
     *
     * @return
     */
    List<T> getChildren();

    /**
     * 是否有下级节点
     *
     * @return
     */
    default Boolean getHasChildren() {
        List<T> items = getChildren();
        // A null child list and an empty one both count as no children, so leaf nodes may leave
        // children unset.
        return null != items && !items.isEmpty();
    }
}
