/*
 * Stand-in for the Vungle Publisher SDK's Orientation: only the value VungleAdapter uses.
 */
package com.vungle.publisher;

public enum Orientation {
    matchVideo
}
