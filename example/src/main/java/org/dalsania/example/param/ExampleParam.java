/*
 * Maps one row of example_param: a code that names the parameter and its value text, with the
 * common columns inherited from BaseEntity.
 */
package org.dalsania.example.param;

import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnComment;
import com.gitee.sunchenbin.mybatis.actable.annotation.ColumnType;
import com.gitee.sunchenbin.mybatis.actable.constants.MySqlTypeConstant;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.dalsania.core.mysql.model.BaseEntity;

/**
 * A parameter: code and value. Also holds what the host's verifiers read.
 */
@Getter
@Setter
@Table(name = "example_param")
public class ExampleParam extends BaseEntity {

    /**
     * At most 100 characters, so composed codes such as user_actions:<userId>:<projectId> have to
     * fit.
     */
    @ColumnComment("参数编码")
    @ColumnType(value = MySqlTypeConstant.VARCHAR, length = 100)
    @Column(name = "`code`")
    private String code;

    /**
     * TEXT rather than VARCHAR, so whole JSON documents such as dictionaries fit.
     */
    @ColumnComment("参数值")
    @ColumnType(MySqlTypeConstant.TEXT)
    @Column(name = "`value`")
    private String value;
}
