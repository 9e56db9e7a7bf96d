package org.dalsania.example.table;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.dalsania.core.mysql.model.BaseIdEntity;

/** A string-id entity of the tests, with no status. */
@Getter
@Setter
@Table(name = "example_test_tag")
public class Tag extends BaseIdEntity {
    @Column(name = "`name`")
    private String name;
}
