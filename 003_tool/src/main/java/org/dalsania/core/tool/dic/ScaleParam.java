/*
 * Mutable holder of a scale code and the item codes chosen in it.
 */
package org.dalsania.core.tool.dic;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScaleParam {
    private String scaleCode;
    private List<String> codeValues;
}
