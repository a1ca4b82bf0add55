package com.fenravio.library.api.model;

/**
 * A themed list of items, fetched with FenravioApi.getChannel(id).
 */
public class Channel {
    public int id;
    public String name;
}
