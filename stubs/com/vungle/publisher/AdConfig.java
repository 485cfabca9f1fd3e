/*
 * Stand-in for the Vungle Publisher SDK's AdConfig: the setters VungleAdapter calls. The stand-in
 * plays no video, so the settings are not kept.
 */
package com.vungle.publisher;

public class AdConfig {

    public void setOrientation(Orientation orientation) {
    }

    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }
}
