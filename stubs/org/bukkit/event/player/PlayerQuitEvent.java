// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerQuitEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's, extends no Event class.
 */
public class PlayerQuitEvent {
    private final Player player;

    public PlayerQuitEvent(Player who) {
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
