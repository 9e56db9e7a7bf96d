/*
 * Paging request holding a page number, a page size and a typed query object, where Jackson also
 * accepts currentPage or page as the page number. The getters replace missing or non-positive
 * paging values with defaults, and the query can be filled lazily from a supplier.
 */
package org.dalsania.core.tool.api;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

/**
 * PageQuery 分页 通常使用 接口前，请使用此POJO接收。
 * 通常传参用 XXXForm 入参， 统一方式， 这样后面扩展和修改起来方便。
 */
@Getter
@Setter
public class PageQuery<T> {

    /**
     * 当前页码  接收兼容前端各个版本的 传值命名
     */
    @JsonAlias(value = {"currentPage", "pageIndex", "page"})
    private Integer pageIndex;

    /**
     * 每页个数
     */
    private Integer pageSize;

    /**
     * 查询条件
     */
    private T query;

    public PageQuery() {
    }

    public PageQuery(Integer pageIndex, Integer pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public PageQuery(Integer pageIndex, Integer pageSize, T query) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.query = query;
    }

    /**
     * 获取页码数
     *
     * @return
     */
    public Integer getPageIndex() {
        // Null, zero or negative values become page 1; for example, a stored 0 returns 1, while a
        // stored 3 returns 3.
        return (pageIndex != null && pageIndex > 0) ? pageIndex : 1;
    }

    /***
     * 每页个数 兼容调用数据
     *
     *
     */
    public Integer getPageSize() {
        // Null or non-positive sizes fall back to 10 items per page.
        return (pageSize != null && pageSize > 0) ? pageSize : 10;
    }

    /**
     * 构造查询条件参数
     *
     * @param supplier
     * @return
     */
    public T getOrDefaultQuery(Supplier<T> supplier) {
        // The supplier runs only when no query is set, and its result is stored so later calls
        // return that same object.
        if (Objects.isNull(this.query)) {
            this.query = supplier.get();
        }
        return this.query;
    }
}
