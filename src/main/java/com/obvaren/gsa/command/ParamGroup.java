/*
 * A named list of values for parameter expressions. getNext picks a random element, but when that
 * pick equals the last value returned for the same expression key, it moves to the next index and
 * wraps around.
 */
package com.obvaren.gsa.command;

import com.obvaren.gsa.RandomSource;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamGroup extends ArrayList<String> {
    private HashMap<String, String> valuesForExpressions;

    public ParamGroup(ArrayList<String> arr) {
        this.addAll(arr);

        valuesForExpressions = new HashMap<>();
    }

    private String randomElement() {
        return get(RandomSource.getInstance().nextInt(0, size() - 1));
    }

    public String getNext(String expression) {
        int index = RandomSource.getInstance().nextInt(0, size() - 1);

        // Avoid repeating the value last returned for this expression
        if (valuesForExpressions.containsKey(expression)) {
            // e.g. with values [a, b, c], the last value "c" for this expression, and index 2
            // drawn, index becomes 3, wraps to 0 and "a" is returned.
            if (get(index).equals(valuesForExpressions.get(expression))) {
                index++;

                if (index >= size()) {
                    index = 0;
                }
            }
        }

        String value = get(index);

        valuesForExpressions.put(expression, value);

        return value;
    }

}
