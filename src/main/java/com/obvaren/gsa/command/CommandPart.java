/*
 * One piece of a command's displayed text, either static text or a chosen parameter value; the
 * public fields let Command reuse pooled instances.
 */
package com.obvaren.gsa.command;

import java.io.Serializable;

public class CommandPart implements Serializable {
    public String value;
    public boolean parameter;

    public CommandPart(String text, boolean isParameter) {
        value = text;
        parameter = isParameter;
    }

    public boolean isParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }
}
