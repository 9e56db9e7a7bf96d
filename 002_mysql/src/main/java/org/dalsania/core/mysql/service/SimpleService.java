/*
 * Wraps the injected generic mapper with CRUD and paging calls for an entity type T keyed by V.
 * Paging works in three ways: a count followed by a row-bounds query, 1-based page numbers turned
 * into an offset, or PageHelper, which pages the next query run on the thread. Several methods
 * reach the mapper through overridable methods such as update, selectCount and selectList, so a
 * subclass override also changes what those callers do.
 */
package org.dalsania.core.mysql.service;

import com.github.pagehelper.ISelect;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;
import org.dalsania.core.mysql.mybatis.EmMapper;
import org.dalsania.core.tool.api.PageQuery;
import org.dalsania.core.tool.api.PageResult;

import tk.mybatis.mapper.entity.Condition;
import tk.mybatis.mapper.entity.Example;

public abstract class SimpleService<T, V> {

    @Autowired
    protected EmMapper<T> mapper;


    public T get(V key) {
        return mapper.selectByPrimaryKey(key);
    }

    /**
     * 查询一条数据
     *
     * @param entity entity
     * @return Obj
     */
    public T selectOne(T entity) {
        return mapper.selectOne(entity);
    }

    public int insertOne(T entity) {
        // A selective insert leaves null properties out of the statement, so column defaults apply
        // to them.
        return mapper.insertSelective(entity);
    }

    public int update(T entity) {
        // Only non-null properties are written. updateAll below writes every column, nulls
        // included.
        return mapper.updateByPrimaryKeySelective(entity);
    }

    public int updateNotNull(T entity) {
        // Routes through update, so subclass overrides such as modify-time stamping still run.
        return update(entity);
    }

    public int updateAll(T entity) {
        return mapper.updateByPrimaryKey(entity);
    }


    public int deleteById(V id) {
        return mapper.deleteByPrimaryKey(id);
    }

    public List<T> listByExample(Example example) {
        return mapper.selectByExample(example);
    }


    public List<T> selectList(T entity) {
        return mapper.select(entity);
    }

    public List<T> selectPage(Example condition, int page, int pageSize) {
        if (page > 0 && pageSize > 0) {
            // Pages are 1-based: page 3 with size 10 gives offset 20 and limit 10.
            return mapper.selectByExampleAndRowBounds(condition, new RowBounds((page - 1) * pageSize, pageSize));
        }
        // A zero or negative page or size returns an empty list without querying.
        return new ArrayList<>();
    }

    public int selectCount(Example condition) {
        return mapper.selectCountByExample(condition);
    }

    public PageResult<T> selectPage(Example condition, PageQuery<T> query) {
        int pageIndex = query.getPageIndex();
        int pageSize = query.getPageSize();
        int total = selectCount(condition);
        // With no rows, the row query is skipped and an empty page is returned with the requested
        // index and size.
        if (total == 0) {
            return new PageResult<>(pageIndex, pageSize, total, new ArrayList<>());
        }
        List<T> items = selectPage(condition, pageIndex, pageSize);
        return new PageResult<>(pageIndex, pageSize, total, items);
    }

    /**
     *  分页查询，pageSize为0时查询全部
     * @param entity 查询条件
     * @param page 页码，从1开始
     * @param pageSize 每页条数
     * @return 查询结果
     */
    public List<T> selectPage(T entity, int page, int pageSize) {
        // Unlike the Example version, a size of 0 is allowed here and means no limit.
        if (page > 0 && pageSize >= 0) {
            if (pageSize > 0) {
                return mapper.selectByRowBounds(entity, new RowBounds((page - 1) * pageSize, pageSize));
            }
            return mapper.select(entity);
        }
        return new ArrayList<>();
    }

    public int selectCount(T entity) {
        return mapper.selectCount(entity);
    }

    public PageResult<T> selectPage(PageQuery<T> query) {
        int pageIndex = query.getPageIndex();
        int pageSize = query.getPageSize();
        // The count and the rows both go through overridable methods, so a subclass filter applies
        // to both alike.
        int total = selectCount(query.getQuery());
        if (total == 0) {
            return new PageResult<>(pageIndex, pageSize, total, new ArrayList<>());
        }
        List<T> items = selectPage(query.getQuery(), pageIndex, pageSize);
        return new PageResult<>(pageIndex, pageSize, total, items);
    }

    public PageResult<T> selectPageWithQuery(@NonNull PageQuery<T> pageQuery) {
        Assert.notNull(pageQuery.getQuery(), "查询对象为空");
        // startPage registers paging for the next query on this thread. Closing the Page in
        // try-with-resources clears that paging even if the query fails.
        try (Page<T> ret = PageHelper.startPage(pageQuery.getPageIndex(), pageQuery.getPageSize())) {
            // Goes through selectList, so a subclass override of it decides the filter.
            ret.doSelectPage(() -> selectList(pageQuery.getQuery()));
            return new PageResult<>(ret.getPageNum(), ret.getPageSize(), ret.getTotal(), ret.getResult());
        }
    }

    public PageResult<T> selectPageWithCondition(@NonNull PageQuery<? extends T> pageQuery, @NonNull Condition condition) {
        Assert.notNull(condition, "查询对象为空");
        try (Page<T> ret = PageHelper.startPage(pageQuery.getPageIndex(), pageQuery.getPageSize())) {
            // Runs the condition through the mapper directly, so no subclass filter is added.
            ret.doSelectPage(() -> mapper.selectByExample(condition));
            return new PageResult<>(ret.getPageNum(), ret.getPageSize(), ret.getTotal(), ret.getResult());
        }
    }

    public <M extends T> PageResult<M> selectPageWithSelector(@NonNull PageQuery<M> pageQuery, @NonNull ISelect select) {
        Assert.notNull(select, "查询对象为空");
        try (Page<M> ret = PageHelper.startPage(pageQuery.getPageIndex(), pageQuery.getPageSize())) {
            // The first query the selector runs on this thread is the one that gets paged.
            ret.doSelectPage(select);
            return new PageResult<>(ret.getPageNum(), ret.getPageSize(), ret.getTotal(), ret.getResult());
        }
    }


}
