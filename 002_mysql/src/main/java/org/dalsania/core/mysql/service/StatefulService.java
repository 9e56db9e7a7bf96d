/*
 * Adds a status column to the plain service. Entity-based reads force the status to NORMAL so that
 * logically deleted rows drop out, updates stamp a missing modify time, and two delete methods set
 * status DELETED instead of removing the row. Example-based reads and selectPageIgnoreStatus leave
 * the status alone.
 */
package org.dalsania.core.mysql.service;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;
import org.dalsania.core.mysql.model.BaseDto;
import org.dalsania.core.mysql.model.IBaseDto;
import org.dalsania.core.tool.api.PageQuery;
import org.dalsania.core.tool.api.PageResult;

import tk.mybatis.mapper.entity.Example;

@SuppressWarnings("unchecked")
public class StatefulService<T extends IBaseDto<V>, V> extends SimpleService<T, V> {

    public int remove(V id, String user, Class<T> cla) {
        T entity;
        try {
            // A fresh instance is built so the row need not be read first. The selective update
            // then writes only its non-null fields.
            entity = cla.newInstance();
        } catch (InstantiationException | IllegalAccessException ignore) {
            throw new IllegalArgumentException("IBaseDto的子类必须是一个POJO类且需包含无参构造函数");
        }
        entity.setId(id);
        entity.setStatus(IBaseDto.DELETED);
        if (StringUtils.isNotBlank(user)) {
            entity.setModifyUser(user);
        }
        // Calls SimpleService.update, which skips the modify-time stamp added by this class's
        // update.
        return super.update(entity);
    }

    @Override
    public int update(T entity) {
        if (Objects.isNull(entity.getModifyTime())) {
            entity.setModifyTime(new Date());
        }
        return super.update(entity);
    }

    public List<T> select(T entity) {
        // Overwrites any status the caller set and changes the caller's object.
        entity.setStatus(BaseDto.NORMAL);
        return mapper.select(entity);
    }

    @Override
    public T selectOne(T entity) {
        entity.setStatus(BaseDto.NORMAL);
        return mapper.selectOne(entity);
    }

    public List<T> selectList(Example example) {
        // No status filter is added, so the Example must carry one if deleted rows should be left
        // out.
        return mapper.selectByExample(example);
    }


    @Override
    public List<T> selectList(T entity) {
        entity.setStatus(BaseDto.NORMAL);
        return super.selectList(entity);
    }

    @Override
    public List<T> selectPage(T entity, int page, int pageSize) {
        entity.setStatus(BaseDto.NORMAL);
        return super.selectPage(entity, page, pageSize);
    }

    @Override
    public int selectCount(T entity) {
        entity.setStatus(BaseDto.NORMAL);
        return super.selectCount(entity);
    }

    public int logicDelete(V key, String user) {
        // Loads the row regardless of status, so a row that is already deleted gets updated again.
        T entity = get(key);
        if (entity == null) {
            return 0;
        }
        entity.setStatus(BaseDto.DELETED);
        entity.setModifyTime(new Date());
        if (StringUtils.isNotBlank(user)) {
            entity.setModifyUser(user);
        }
        // Writes back every non-null field of the loaded row, not just the status and user.
        return super.update(entity);
    }

    /**
     * 逻辑删除也要查询出来
     */
    public PageResult<T> selectPageIgnoreStatus(@NonNull PageQuery<T> pageQuery) {
        Assert.notNull(pageQuery.getQuery(), "查询对象为空");
        try (Page<T> ret = PageHelper.startPage(pageQuery.getPageIndex(), pageQuery.getPageSize())) {
            // Calls the mapper directly rather than selectList, so the status on the query object,
            // or none at all, is used as given.
            ret.doSelectPage(() -> mapper.select(pageQuery.getQuery()));
            return new PageResult<>(ret.getPageNum(), ret.getPageSize(), ret.getTotal(), ret.getResult());
        }
    }

}
