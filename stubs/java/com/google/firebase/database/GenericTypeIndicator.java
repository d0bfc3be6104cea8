package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's type token (small working replacement): subclassed to name
 * the type that DataSnapshot.getValue gives.
 */
public abstract class GenericTypeIndicator<T> {
}
