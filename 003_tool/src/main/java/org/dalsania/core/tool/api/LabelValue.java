/*
 * Label and value pair that nests through its own children list into a tree; Jackson leaves out
 * any null field, so a leaf node serializes without a children key.
 */
package org.dalsania.core.tool.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Title: LabelValue
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LabelValue {

    private String label;

    private String value;

    /**
     * Null for a leaf; each child is itself a LabelValue, so depth is unbounded.
     */
    private List<LabelValue> children;

    public LabelValue() {
    }

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
