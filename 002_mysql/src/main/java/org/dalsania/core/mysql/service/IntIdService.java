/*
 * Keeps the creation and modification times of Integer-keyed rows filled in. Inserts default both
 * times when they are missing, and updates always stamp the current time.
 */
package org.dalsania.core.mysql.service;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.dalsania.core.mysql.model.BaseDto;

/**
 * 寻找所有的数据Dto 实体含有 Integer类型的id 包含管理的时间和状态的字段
 *@param <T>
 *   @see BaseDto 寻找有管理数据的业务表
 */
public abstract class IntIdService<T extends BaseDto>  extends StatefulService<T,Integer>{

   @Override
  public int insertOne(T entity) {
    if (Objects.isNull(entity.getCreateTime())) {
      entity.setCreateTime(new Date());
    }
     if (Objects.isNull(entity.getModifyTime())) {
       // Copies the creation time, so a new row starts with equal creation and modification times.
       entity.setModifyTime(entity.getCreateTime());
     }
    return super.insertOne(entity);
  }



  public int insertList(List<T> list) {
    list.forEach(o->{
      if (Objects.isNull(o.getCreateTime())) {
        o.setCreateTime(new Date());
      }
      if (Objects.isNull(o.getModifyTime())) {
        o.setModifyTime(o.getCreateTime());
      }
    });
    // Sent as one batch insert. Each element got its own new Date, so times may differ slightly
    // between rows.
    return  mapper.insertList(list);
  }

  @Override
  public int update(T entity) {
    // Set unconditionally, so the parent's rule of stamping only when the time is null never takes
    // effect here.
    entity.setModifyTime(new Date());
    return super.update(entity);
  }
}
