package com.fenravio.library.api.network.priority;

/**
 * Order in which ApiQueue starts waiting calls; later constants go first.
 */
public enum Priority {
    NORMAL,
    HIGHEST
}
