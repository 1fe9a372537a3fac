// Stand-in for the Bukkit API's org.bukkit.Material, with the two kinds of block the stand-in worlds hold.
package org.bukkit;

public enum Material {
    AIR,
    STONE;

    public boolean isSolid() {
        return this != AIR;
    }
}
