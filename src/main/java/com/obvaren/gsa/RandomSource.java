package com.obvaren.gsa;

import java.util.Random;

/**
 * The random numbers shared by the command parser and the param groups.
 */
public class RandomSource {

    private static RandomSource instance;

    private final Random random = new Random();

    public static RandomSource getInstance() {
        if (instance == null) {
            instance = new RandomSource();
        }
        return instance;
    }

    /**
     * Both ends are included, so nextInt(0, size() - 1) gives a valid index.
     */
    public int nextInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
