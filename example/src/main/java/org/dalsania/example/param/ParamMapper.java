/*
 * MyBatis mapper for ExampleParam rows, with its queries inherited from EmMapper.
 */
package org.dalsania.example.param;

import org.dalsania.core.mysql.mybatis.EmMapper;

public interface ParamMapper extends EmMapper<ExampleParam> {
}
