/*
 * Keeps fake player entities visible only to one target player. They are created through packets
 * and never exist on the server. The constructor spawns a group of them around the player, then
 * starts a repeating task. On each run, that task either rebuilds the group or sways every decoy
 * by a small offset, which it undoes on the next run. Spawning takes two steps per decoy: a
 * profile entry is sent at once, and the spawn and metadata packets follow two ticks later. The
 * parallel per-slot arrays and the current spawn centre are shared state. They are rewritten on
 * each respawn and read by the movement, destroy and cleanup code.
 */
package com.elvania.honey;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataValue;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedRemoteChatSessionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class DecoyTracker {
    private final Honey plugin;
    private final Player target;
    private final int count;
    private final boolean visible;

    /**
     * entityIds, uuids and names are parallel arrays indexed by decoy slot (0..count-1), and each
     * respawn overwrites all three.
     */
    private final int[] entityIds;
    private final UUID[] uuids;
    private final String[] names;
    private final BukkitTask moveTask;
    /**
     * When true, the next movement run sends a fresh random offset; when false, it sends the
     * negation of the stored one.
     */
    private boolean moveState = true;
    /**
     * Last offset sent per slot, in protocol units of 1/4096 block, kept so the following run can
     * move each decoy back.
     */
    private final short[] lastDx, lastDy, lastDz;
    /**
     * Centre the current decoys were placed around; the player's distance from it decides when
     * they are rebuilt.
     */
    private Location lastSpawnLocation;

    public DecoyTracker(Honey plugin, Player target, int count, boolean visible) {
        this.plugin = plugin;
        this.target = target;
        // Clamps the request to 1..500, so 0 becomes 1 and 10000 becomes 500; every array below is
        // sized by this clamped value.
        this.count = Math.min(500, Math.max(1, count));
        this.visible = visible;
        this.entityIds = new int[this.count];
        this.uuids = new UUID[this.count];
        this.names = new String[this.count];
        this.lastDx = new short[this.count];
        this.lastDy = new short[this.count];
        this.lastDz = new short[this.count];
        ProtocolManager pm = ProtocolLibrary.getProtocolManager();
        Location targetLoc = target.getLocation();
        this.lastSpawnLocation = targetLoc.clone();
        spawnDecoys(pm, targetLoc);

        // Assigned after spawnDecoys, but the delayed spawn tasks read moveTask only when they run
        // two ticks later, by which time the constructor has set it.
        this.moveTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkMovementAndDecoys(pm);
            }
        }.runTaskTimer(plugin, 10L, 8L);
    }

    private void spawnDecoys(ProtocolManager pm, Location center) {
        for (int i = 0; i < count; i++) {
            // Random id in 1,500,000..1,999,999, drawn anew for every decoy on every respawn.
            final int id = ThreadLocalRandom.current().nextInt(1500000, 2000000);
            entityIds[i] = id;
            final UUID uuid = UUID.randomUUID();
            uuids[i] = uuid;
            names[i] = generateRandomName();
            // A new decoy has no move to undo, so the next negation sends no offset.
            lastDx[i] = lastDy[i] = lastDz[i] = 0;
            double x, z;
            // A lone decoy goes behind the player: the facing vector is negated, flattened and
            // scaled to a horizontal unit. Facing east (1,0,0) gives (-1,0), so the decoy lands 10
            // to 80 blocks west. When looking straight up or down, len is 0 and the decoy sits at
            // the player's own x and z.
            if (count == 1) {
                Vector dir = center.getDirection();
                double dx = -dir.getX(), dz = -dir.getZ();
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 0) {
                    dx /= len;
                    dz /= len;
                }
                double distance = 10 + ThreadLocalRandom.current().nextDouble() * 70;
                x = center.getX() + dx * distance;
                z = center.getZ() + dz * distance;

            } else {
                // Several decoys are scattered at random angles on a ring 10 to 80 blocks from the
                // centre, independently, so two can land close together.
                double angle = ThreadLocalRandom.current().nextDouble() * 2 * Math.PI;
                double distance = 10 + ThreadLocalRandom.current().nextDouble() * 70;
                x = center.getX() + Math.cos(angle) * distance;
                z = center.getZ() + Math.sin(angle) * distance;
            }
            final double y = findGroundY(center, x, z);
            final double fx = x, fz = z;
            // The profile entry goes out now, ahead of the delayed spawn that refers to the same
            // UUID.
            sendInfoPacket(pm, uuid, names[i]);
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The player may have left, or tracking stopped, during the 2-tick delay.
                    if (target.isOnline() && !moveTask.isCancelled()) {
                        sendSpawnAndMetadataPackets(pm, id, uuid, fx, y, fz);
                        // The profile entry is withdrawn only after the entity has been spawned.
                        sendRemoveInfoPacket(pm, uuid);
                    }
                }
            }.runTaskLater(plugin, 2L);
        }
    }

    /**
     * Finds a standing height at (x, z) near the centre's block Y, returning one above the first
     * solid block found. It scans downward from startY+2 to startY-14, then upward from startY+3
     * to startY+14. For startY 64, it checks 66 down to 50, then 67 up to 78. If nothing is solid,
     * or the world is null, it returns the centre's Y.
     */
    private double findGroundY(Location center, double x, double z) {
        World world = center.getWorld();
        if (world == null) return center.getY();
        int startY = center.getBlockY();
        for (int y = startY + 2; y > startY - 15; y--) {
            if (world.getBlockAt((int) Math.floor(x), y, (int) Math.floor(z)).getType().isSolid()) return y + 1.0;
        }
        for (int y = startY + 3; y < startY + 15; y++) {
            if (world.getBlockAt((int) Math.floor(x), y, (int) Math.floor(z)).getType().isSolid()) return y + 1.0;
        }
        return center.getY();
    }

    private void sendRemoveInfoPacket(ProtocolManager pm, UUID uuid) {
        try {
            PacketContainer removeInfoPacket = pm.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            removeInfoPacket.getUUIDLists().write(0, Collections.singletonList(uuid));
            pm.sendServerPacket(target, removeInfoPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every current decoy in two batched packets: one entity-destroy packet for all ids,
     * then one info-remove packet for all UUIDs. It is skipped entirely for an offline player.
     */
    private void destroyDecoys(ProtocolManager pm) {
        if (!target.isOnline()) return;
        try {
            PacketContainer destroyPacket = pm.createPacket(PacketType.Play.Server.ENTITY_DESTROY);
            List<Integer> idList = new ArrayList<>();
            for (int id : entityIds) idList.add(id);
            destroyPacket.getIntLists().write(0, idList);
            pm.sendServerPacket(target, destroyPacket);

            PacketContainer removeInfoPacket = pm.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            List<UUID> uuidList = new ArrayList<>();
            Collections.addAll(uuidList, uuids);
            removeInfoPacket.getUUIDLists().write(0, uuidList);
            pm.sendServerPacket(target, removeInfoPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each timer run. If the player has changed world or moved more than 8 blocks (squared
     * distance over 64) from the last centre, it destroys the decoys and spawns a fresh set around
     * the new position. Otherwise it only sways the existing ones. moveState is not reset by a
     * respawn.
     */
    private void checkMovementAndDecoys(ProtocolManager pm) {
        if (!target.isOnline()) return;
        Location currentLoc = target.getLocation();
        if (!currentLoc.getWorld().equals(lastSpawnLocation.getWorld()) || currentLoc.distanceSquared(lastSpawnLocation) > 64) {
            destroyDecoys(pm);
            lastSpawnLocation = currentLoc.clone();
            spawnDecoys(pm, lastSpawnLocation);
        } else {
            sendMovementPackets(pm);
        }
    }

    /**
     * The entry sets the name as both the profile name and the display name. It marks the decoy as
     * listed, in survival mode with latency 0, and with no chat session.
     */
    private void sendInfoPacket(ProtocolManager pm, UUID uuid, String name) {
        try {
            PacketContainer infoPacket = pm.createPacket(PacketType.Play.Server.PLAYER_INFO);
            infoPacket.getPlayerInfoActions().write(0, EnumSet.of(
                    EnumWrappers.PlayerInfoAction.ADD_PLAYER, EnumWrappers.PlayerInfoAction.UPDATE_LISTED,
                    EnumWrappers.PlayerInfoAction.UPDATE_GAME_MODE, EnumWrappers.PlayerInfoAction.UPDATE_LATENCY
            ));
            WrappedGameProfile profile = new WrappedGameProfile(uuid, name);
            PlayerInfoData data = new PlayerInfoData(uuid, 0, true, EnumWrappers.NativeGameMode.SURVIVAL,
                    profile, WrappedChatComponent.fromText(name), (WrappedRemoteChatSessionData) null);
            // The entry list is written to list field index 1 of the packet.
            infoPacket.getPlayerInfoDataLists().write(1, Collections.singletonList(data));
            pm.sendServerPacket(target, infoPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the spawn packet as a PLAYER-type entity at the given coordinates, followed by a
     * metadata packet that sets only the flags byte at index 0. The spawn is sent before the
     * metadata, so the entity id already exists when its flags arrive.
     */
    private void sendSpawnAndMetadataPackets(ProtocolManager pm, int entityId, UUID uuid, double x, double y, double z) {
        try {
            PacketContainer spawnPacket = pm.createPacket(PacketType.Play.Server.SPAWN_ENTITY);
            spawnPacket.getIntegers().write(0, entityId);
            spawnPacket.getUUIDs().write(0, uuid);
            spawnPacket.getEntityTypeModifier().write(0, EntityType.PLAYER);
            spawnPacket.getDoubles().write(0, x).write(1, y).write(2, z);

            PacketContainer metadataPacket = pm.createPacket(PacketType.Play.Server.ENTITY_METADATA);
            metadataPacket.getIntegers().write(0, entityId);
            List<WrappedDataValue> values = new ArrayList<>();
            // Visible decoys get a zero flags byte; otherwise only bit 0x20 is set.
            byte flags = (byte) (visible ? 0x00 : 0x20);
            values.add(new WrappedDataValue(0, WrappedDataWatcher.Registry.get(Byte.class), flags));
            metadataPacket.getDataValueCollectionModifier().write(0, values);

            pm.sendServerPacket(target, spawnPacket);
            pm.sendServerPacket(target, metadataPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one relative-move packet per decoy and alternates between two phases. In the first, a
     * random offset of up to ±0.4 block horizontally and ±0.1 vertically is sent and stored. In
     * the second, its exact negation is sent, so each decoy returns to its spawn point every other
     * run. If an exception occurs partway, moveState is not toggled.
     */
    private void sendMovementPackets(ProtocolManager pm) {
        if (!target.isOnline()) return;
        try {
            for (int i = 0; i < count; i++) {
                PacketContainer movePacket = pm.createPacket(PacketType.Play.Server.REL_ENTITY_MOVE);
                movePacket.getIntegers().write(0, entityIds[i]);
                short dx, dy, dz;
                if (moveState) {
                    double rDx = ThreadLocalRandom.current().nextDouble(-0.4, 0.4);
                    double rDy = ThreadLocalRandom.current().nextDouble(-0.1, 0.1);
                    double rDz = ThreadLocalRandom.current().nextDouble(-0.4, 0.4);
                    // Converts blocks to 1/4096 units: 0.25 becomes 1024 and 0.4 becomes about
                    // 1638, well within the short range. The next phase sends -1024.
                    dx = (short) Math.round(rDx * 4096);
                    dy = (short) Math.round(rDy * 4096);
                    dz = (short) Math.round(rDz * 4096);
                    lastDx[i] = dx;
                    lastDy[i] = dy;
                    lastDz[i] = dz;
                } else {
                    dx = (short) -lastDx[i];
                    dy = (short) -lastDy[i];
                    dz = (short) -lastDz[i];
                }
                movePacket.getShorts().write(0, dx).write(1, dy).write(2, dz);
                // Every move is reported as on the ground.
                movePacket.getBooleans().write(0, true);
                pm.sendServerPacket(target, movePacket);
            }
            // Toggled only after all decoys have been sent, so every slot stays in the same phase.
            moveState = !moveState;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer first so no tick can respawn decoys afterwards, and pending spawns, which
     * check it, send nothing. Packets are skipped for an offline player.
     */
    public void cleanup() {
        if (moveTask != null) moveTask.cancel();
        if (!target.isOnline()) return;
        try {
            ProtocolManager pm = ProtocolLibrary.getProtocolManager();
            // Sends the same destroy and info-remove pair as destroyDecoys.
            PacketContainer destroyPacket = pm.createPacket(PacketType.Play.Server.ENTITY_DESTROY);
            List<Integer> idList = new ArrayList<>();
            for (int id : entityIds) idList.add(id);
            destroyPacket.getIntLists().write(0, idList);
            pm.sendServerPacket(target, destroyPacket);

            PacketContainer removeInfoPacket = pm.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            List<UUID> uuidList = new ArrayList<>();
            Collections.addAll(uuidList, uuids);
            removeInfoPacket.getUUIDLists().write(0, uuidList);
            pm.sendServerPacket(target, removeInfoPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks uniformly from 325 fixed names (25 prefixes times 13 animals). Nothing prevents two
     * decoys from sharing a name. The local array shadows the names field and leaves it untouched.
     */
    private String generateRandomName() {
        String[] names = {
                "AmberFox", "AmberOwl", "AmberMoth", "AmberToad", "AmberWren", "AmberLynx", "AmberCrab", "AmberNewt", "AmberHare", "AmberYak", "AmberEel", "AmberRam", "AmberKite",
                "BriskFox", "BriskOwl", "BriskMoth", "BriskToad", "BriskWren", "BriskLynx", "BriskCrab", "BriskNewt", "BriskHare", "BriskYak", "BriskEel", "BriskRam", "BriskKite",
                "CobaltFox", "CobaltOwl", "CobaltMoth", "CobaltToad", "CobaltWren", "CobaltLynx", "CobaltCrab", "CobaltNewt", "CobaltHare", "CobaltYak", "CobaltEel", "CobaltRam", "CobaltKite",
                "DuskyFox", "DuskyOwl", "DuskyMoth", "DuskyToad", "DuskyWren", "DuskyLynx", "DuskyCrab", "DuskyNewt", "DuskyHare", "DuskyYak", "DuskyEel", "DuskyRam", "DuskyKite",
                "EmberFox", "EmberOwl", "EmberMoth", "EmberToad", "EmberWren", "EmberLynx", "EmberCrab", "EmberNewt", "EmberHare", "EmberYak", "EmberEel", "EmberRam", "EmberKite",
                "FrostyFox", "FrostyOwl", "FrostyMoth", "FrostyToad", "FrostyWren", "FrostyLynx", "FrostyCrab", "FrostyNewt", "FrostyHare", "FrostyYak", "FrostyEel", "FrostyRam", "FrostyKite",
                "GloomyFox", "GloomyOwl", "GloomyMoth", "GloomyToad", "GloomyWren", "GloomyLynx", "GloomyCrab", "GloomyNewt", "GloomyHare", "GloomyYak", "GloomyEel", "GloomyRam", "GloomyKite",
                "HazelFox", "HazelOwl", "HazelMoth", "HazelToad", "HazelWren", "HazelLynx", "HazelCrab", "HazelNewt", "HazelHare", "HazelYak", "HazelEel", "HazelRam", "HazelKite",
                "IvoryFox", "IvoryOwl", "IvoryMoth", "IvoryToad", "IvoryWren", "IvoryLynx", "IvoryCrab", "IvoryNewt", "IvoryHare", "IvoryYak", "IvoryEel", "IvoryRam", "IvoryKite",
                "JollyFox", "JollyOwl", "JollyMoth", "JollyToad", "JollyWren", "JollyLynx", "JollyCrab", "JollyNewt", "JollyHare", "JollyYak", "JollyEel", "JollyRam", "JollyKite",
                "KelpFox", "KelpOwl", "KelpMoth", "KelpToad", "KelpWren", "KelpLynx", "KelpCrab", "KelpNewt", "KelpHare", "KelpYak", "KelpEel", "KelpRam", "KelpKite",
                "LumenFox", "LumenOwl", "LumenMoth", "LumenToad", "LumenWren", "LumenLynx", "LumenCrab", "LumenNewt", "LumenHare", "LumenYak", "LumenEel", "LumenRam", "LumenKite",
                "MossyFox", "MossyOwl", "MossyMoth", "MossyToad", "MossyWren", "MossyLynx", "MossyCrab", "MossyNewt", "MossyHare", "MossyYak", "MossyEel", "MossyRam", "MossyKite",
                "NimbleFox", "NimbleOwl", "NimbleMoth", "NimbleToad", "NimbleWren", "NimbleLynx", "NimbleCrab", "NimbleNewt", "NimbleHare", "NimbleYak", "NimbleEel", "NimbleRam", "NimbleKite",
                "OnyxFox", "OnyxOwl", "OnyxMoth", "OnyxToad", "OnyxWren", "OnyxLynx", "OnyxCrab", "OnyxNewt", "OnyxHare", "OnyxYak", "OnyxEel", "OnyxRam", "OnyxKite",
                "PebbleFox", "PebbleOwl", "PebbleMoth", "PebbleToad", "PebbleWren", "PebbleLynx", "PebbleCrab", "PebbleNewt", "PebbleHare", "PebbleYak", "PebbleEel", "PebbleRam", "PebbleKite",
                "QuartzFox", "QuartzOwl", "QuartzMoth", "QuartzToad", "QuartzWren", "QuartzLynx", "QuartzCrab", "QuartzNewt", "QuartzHare", "QuartzYak", "QuartzEel", "QuartzRam", "QuartzKite",
                "RustyFox", "RustyOwl", "RustyMoth", "RustyToad", "RustyWren", "RustyLynx", "RustyCrab", "RustyNewt", "RustyHare", "RustyYak", "RustyEel", "RustyRam", "RustyKite",
                "SableFox", "SableOwl", "SableMoth", "SableToad", "SableWren", "SableLynx", "SableCrab", "SableNewt", "SableHare", "SableYak", "SableEel", "SableRam", "SableKite",
                "TidalFox", "TidalOwl", "TidalMoth", "TidalToad", "TidalWren", "TidalLynx", "TidalCrab", "TidalNewt", "TidalHare", "TidalYak", "TidalEel", "TidalRam", "TidalKite",
                "UmberFox", "UmberOwl", "UmberMoth", "UmberToad", "UmberWren", "UmberLynx", "UmberCrab", "UmberNewt", "UmberHare", "UmberYak", "UmberEel", "UmberRam", "UmberKite",
                "VelvetFox", "VelvetOwl", "VelvetMoth", "VelvetToad", "VelvetWren", "VelvetLynx", "VelvetCrab", "VelvetNewt", "VelvetHare", "VelvetYak", "VelvetEel", "VelvetRam", "VelvetKite",
                "WispyFox", "WispyOwl", "WispyMoth", "WispyToad", "WispyWren", "WispyLynx", "WispyCrab", "WispyNewt", "WispyHare", "WispyYak", "WispyEel", "WispyRam", "WispyKite",
                "XenoFox", "XenoOwl", "XenoMoth", "XenoToad", "XenoWren", "XenoLynx", "XenoCrab", "XenoNewt", "XenoHare", "XenoYak", "XenoEel", "XenoRam", "XenoKite",
                "YonderFox", "YonderOwl", "YonderMoth", "YonderToad", "YonderWren", "YonderLynx", "YonderCrab", "YonderNewt", "YonderHare", "YonderYak", "YonderEel", "YonderRam", "YonderKite"
        };
        return names[ThreadLocalRandom.current().nextInt(names.length)];
    }
}
