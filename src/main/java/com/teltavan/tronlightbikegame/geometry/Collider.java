package com.teltavan.tronlightbikegame.geometry;

/**
 * Whatever a game object can be hit by.
 */
public interface Collider {
}
