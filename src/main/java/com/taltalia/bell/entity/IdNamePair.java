/*
 * Pairs a string name with an int id, both set once in the constructor and only read afterwards.
 */
package com.taltalia.bell.entity;

public class IdNamePair {
    private String name;
    private int id;

    public IdNamePair(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
