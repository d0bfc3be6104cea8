package com.google.firebase.database;

/**
 * Stand-in for a Realtime Database error (small working replacement).
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
