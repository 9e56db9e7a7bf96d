/*
 * Int-id entity used by the service tests, with its name column backquoted as a MySQL identifier.
 */
package org.dalsania.example.table;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.dalsania.core.mysql.model.BaseDto;

/** An int-id entity of the tests. */
@Getter
@Setter
@Table(name = "example_test_counter")
public class Counter extends BaseDto {
    @Column(name = "`name`")
    private String name;
}
