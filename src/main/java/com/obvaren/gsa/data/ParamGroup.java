/*
 * A list of substitution values that hands out one at a random index per call. It remembers the
 * last value per expression so that the same expression does not get the same value twice in a row
 * when the next index holds a different one. Example: values x and y, last value x, random index 0
 * gives y.
 */
package com.obvaren.gsa.data;

import com.obvaren.gsa.RandomSource;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamGroup extends ArrayList<String> {

    private HashMap<String, String> valuesForExpressions;

    public ParamGroup(ArrayList<String> values) {
        addAll(values);
        valuesForExpressions = new HashMap<>();
    }

    private String randomElement() {
        RandomSource rand = RandomSource.getInstance();
        return get(rand.nextInt(0, size() - 1));
    }

    public String getNext(String expression) {
        int index = RandomSource.getInstance().nextInt(0, size() - 1);
        if(valuesForExpressions.containsKey(expression)) {
            String prevValue = valuesForExpressions.get(expression);
            if (get(index).equals(prevValue)) {
                index = (index +1 <size())? index +1: 0;
            }
        }
        String val = get(index);
        valuesForExpressions.put(expression, val);
        return val;
    }
}
