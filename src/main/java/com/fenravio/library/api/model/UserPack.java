package com.fenravio.library.api.model;

/**
 * A pack added by a user; id is the id of that association, not of the pack.
 */
public class UserPack {
    public int id;
    public Pack pack;
}
