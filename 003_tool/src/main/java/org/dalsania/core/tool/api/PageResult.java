package org.dalsania.core.tool.api;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 分页对象
 */
@Getter
@Setter
public class PageResult<T> {

    /**
     * 分页数据
     */
    private List<T> items;

    /**
     * 总量
     */
    private long total;

    /**
     * 页码
     */
    private int pageIndex;

    /**
     * 每页大小
     */
    private int pageSize;

    /**
     * 开始
     */
    private int start;

    public PageResult() {
        // Starts with an empty list so the no-arg form never has null items.
        this.items = new ArrayList<>();
    }

    /**
     * @param pageIndex 当前页码 从1开始
     * @param pageSize  每页个数
     * @param total     总个数
     * @param items     查询数据
     */
    public PageResult(int pageIndex, int pageSize, long total, List<T> items) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        // Zero-based row offset with pages counted from 1: page 3 of size 10 gives start 20.
        this.start = (pageIndex - 1) * pageSize;
        this.total = total;
        this.items = items;
    }
}
