/*
 * Plugin entry point that registers the honey command and holds at most one DecoyTracker per
 * player UUID. It cleans up a tracker when its player quits, when tracking is stopped, or when the
 * plugin shuts down.
 */
package com.elvania.honey;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Honey extends JavaPlugin implements Listener {
    private final Map<UUID, DecoyTracker> trackedPlayers = new HashMap<>();

    @Override
    public void onEnable() {
        HoneyCommand command = new HoneyCommand(this);
        getCommand("honey").setExecutor(command);
        getCommand("honey").setTabCompleter(command);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // Each tracker cancels its own timer and clears its packets before the map is emptied.
        for (DecoyTracker tracker : trackedPlayers.values()) {
            tracker.cleanup();
        }
        trackedPlayers.clear();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        stopTracking(event.getPlayer().getUniqueId());
    }

    public boolean isTracking(UUID uuid) {
        return trackedPlayers.containsKey(uuid);
    }

    public void startTracking(Player player, int count, boolean visible) {
        // Calling this again for a player who is already tracked does nothing, so the original
        // count and visibility stay in effect until tracking is stopped.
        if (!trackedPlayers.containsKey(player.getUniqueId())) {
            trackedPlayers.put(player.getUniqueId(), new DecoyTracker(this, player, count, visible));
        }
    }

    public void stopTracking(UUID uuid) {
        // The tracker is removed before cleanup, and an unknown UUID is simply ignored, so
        // repeated calls, such as a quit after a manual stop, are harmless.
        DecoyTracker tracker = trackedPlayers.remove(uuid);
        if (tracker != null) {
            tracker.cleanup();
        }
    }
}
