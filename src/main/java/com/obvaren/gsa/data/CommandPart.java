/*
 * Holds one piece of a command's shown text, flagged when it came from an expression; Command
 * reuses instances by rewriting both fields.
 */
package com.obvaren.gsa.data;

import java.io.Serializable;

public class CommandPart  implements Serializable {
    public String value;
    public boolean parameter;

    public CommandPart(String value, boolean parameter) {
        this.value = value;
        this.parameter = parameter;
    }

    public boolean isParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }
}
