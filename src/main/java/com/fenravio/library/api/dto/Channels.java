/*
 * Decoded answer wrapping the channel list that CHANNELS unwraps.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Channel;

import java.util.List;

public class Channels {
    public List<Channel> channels;
}
