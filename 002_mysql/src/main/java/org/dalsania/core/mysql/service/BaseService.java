/*
 * Fills in a missing creation time and string id before inserting, then passes the entity on to
 * the status-aware insert, which writes only non-null properties.
 */
package org.dalsania.core.mysql.service;

import java.util.Date;
import java.util.Objects;

import org.dalsania.core.mysql.model.BaseEntity;
import org.dalsania.core.tool.utils.GlobeIdUtil;

/**
 * 使用生成的String主键的实体使用这个BaseService
 * @param <T> 继承BaseEntity的实体
 */
public abstract class BaseService<T extends BaseEntity>  extends StatefulService<T,String> {

    @Override
    public int insertOne(T entity) {
        if (Objects.isNull(entity.getCreateTime())) {
            entity.setCreateTime(new Date());
        }
        // Only a null id is replaced, so an id the caller already set is kept as given.
        if (entity.getId() == null) {
            entity.setId(GlobeIdUtil.generateId().toString());
        }
        return super.insertOne(entity);
    }


}
