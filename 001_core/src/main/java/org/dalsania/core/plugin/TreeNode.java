/*
 * Mutable node used for every level of the plugin → module → action menu tree. childrenList starts
 * as an empty ArrayList, so builders append children directly.
 */
package org.dalsania.core.plugin;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 树形实体信息封装
 */
@Getter
@Setter
public class TreeNode {

    private String id;

    private String icon;

    private String title;

    private String path;

    private List<TreeNode> childrenList = new ArrayList<>();

    public TreeNode() {
    }

    /**
     * Used for action leaves; path and icon are set to empty strings rather than null.
     */
    public TreeNode(String id, String title) {
        this(id, title, "", "");
    }

    public TreeNode(String id, String title, String path, String icon) {
        this();
        this.id = id;
        this.title = title;
        this.path = path;
        this.icon = icon;
    }
}
