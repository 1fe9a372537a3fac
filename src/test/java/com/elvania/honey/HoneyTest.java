/*
 * Tests a console command that sends one player's client a group of fake player entities, seen by
 * no one else, placed around that player and later removed. Each test builds a fresh server with
 * Alex and Sam online and types console or player lines into it with run. It then checks the chat
 * lines kept for each sender and the packets kept for each client. Packets are kept in send order,
 * so the helpers pick them by position from the end or filter them by type name. Time passes only
 * on a "tick" line, which lets the tests place spawns, jitter rounds and cleanup exactly.
 */
package com.elvania.honey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.events.PacketContainer;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinServer;

/**
 * Drives the plug-in through the stand-in server, as a console user would, and reads what each
 * sender was told and what each client got.
 */
class HoneyTest {
    /**
     * Rebuilt by start before each test, so every message and packet list holds only what that
     * test caused.
     */
    private StandinServer server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = new StandinServer();
        server.run("join Alex");
        server.run("join Sam");
    }

    /**
     * Throws if the sender has no message yet, so call it only after a line that answers.
     */
    private String lastMessage(StandinServer.Sender sender) {
        return sender.messages.get(sender.messages.size() - 1);
    }

    /**
     * Keeps send order, so index 0 is the first packet of that type the client got.
     */
    private List<PacketContainer> got(String player, String type) {
        return server.player(player).received.stream().filter(p -> p.getType().name().equals(type)).toList();
    }

    /**
     * Entity ids in spawn order; after a restart the old group's ids come first, then the new
     * ones.
     */
    private List<Integer> spawnedIds(String player) {
        return got(player, "SPAWN_ENTITY").stream().map(p -> p.getIntegers().read(0)).toList();
    }

    /**
     * fromEnd counts from 1: 1 is the last packet, 2 the one before it.
     */
    private PacketContainer lastPacket(String player, int fromEnd) {
        List<PacketContainer> received = server.player(player).received;
        return received.get(received.size() - fromEnd);
    }

    @Test
    void serverLoadsThePluginAndItsCommandAndCompleterAnswer() {
        // With no arguments the command must still answer; the text itself is not checked.
        server.run("honey");
        assertFalse(server.console.messages.isEmpty());
        // Only Sam starts with S, so Alex is filtered out.
        server.run("tab honey S");
        assertEquals("Sam", lastMessage(server.console));
    }

    @Test
    void helpScreenIsColouredAndOnlyAdminsGetIt() {
        // A name alone is too little to act on, so the console gets the help screen of 11 lines.
        server.run("honey Alex");
        assertEquals(11, server.console.messages.size());
        assertTrue(server.console.messages.contains("       Use /honey <player> true [count] to start"));
        // ChatColor.stripColor removes only section-sign codes, so a leftover '&' would mean the
        // plug-in sent its colour codes untranslated.
        assertTrue(server.console.messages.stream().noneMatch(m -> m.contains("&")));

        server.run("Sam: honey Alex true");
        assertEquals(List.of("Honey » You do not have permission to use this command."), server.player("Sam").messages);
        // The trailing space asks for the first argument; a sender without permission gets an
        // empty list, which joins to an empty line.
        server.run("Sam: tab honey ");
        assertEquals("", lastMessage(server.player("Sam")));
        assertTrue(server.player("Alex").received.isEmpty());
    }

    @Test
    void trueSendsEachDecoyToThatPlayerAlone() {
        server.run("honey Alex true 3");
        assertEquals("Honey » Started tracking Alex with 3 invisible decoys.", lastMessage(server.console));
        List<PacketContainer> info = got("Alex", "PLAYER_INFO");
        assertEquals(3, info.size());
        server.run("tick");
        // The spawn waits two ticks, so after one tick Alex still holds only the three tab-list
        // entries.
        assertEquals(3, server.player("Alex").received.size());
        server.run("tick");
        List<PacketContainer> received = server.player("Alex").received;
        for (int i = 0; i < 3; i++) {
            UUID uuid = info.get(i).getPlayerInfoDataLists().read(1).get(0).getProfile().getUUID();
            // After the three PLAYER_INFO packets each decoy sends spawn, metadata and tab removal
            // in a row; for i = 1 these are indices 6, 7 and 8.
            PacketContainer spawn = received.get(3 + 3 * i);
            PacketContainer metadata = received.get(4 + 3 * i);
            PacketContainer remove = received.get(5 + 3 * i);
            assertEquals(uuid, spawn.getUUIDs().read(0));
            assertEquals(EntityType.PLAYER, spawn.getEntityTypeModifier().read(0));
            // Horizontal distance from the player's spot at x 0.5, z 0.5; the height is checked on
            // its own.
            double distance = Math.hypot(spawn.getDoubles().read(0) - 0.5, spawn.getDoubles().read(2) - 0.5);
            assertTrue(distance >= 10 && distance <= 80, "distance " + distance);
            // 64.0 is the player's own height, standing on the flat ground.
            assertEquals(64.0, spawn.getDoubles().read(1));
            assertEquals(spawn.getIntegers().read(0), metadata.getIntegers().read(0));
            assertEquals((byte) 0x20, metadata.getDataValueCollectionModifier().read(0).get(0).getValue());
            assertEquals(List.of(uuid), remove.getUUIDLists().read(0));
        }
        assertTrue(server.player("Sam").received.isEmpty());
    }

    @Test
    void decoysJitterEveryEightTicksAndFollowAFarMove() {
        server.run("honey Alex true 2");
        server.run("tick 9");
        // Nothing moves through tick 9, although the decoys spawned at tick 2.
        assertTrue(got("Alex", "REL_ENTITY_MOVE").isEmpty());
        server.run("tick 9");
        List<PacketContainer> moves = got("Alex", "REL_ENTITY_MOVE");
        // Two decoys times two jitter rounds within ticks 10 to 18 give 4 moves; moves i and i + 2
        // belong to the same decoy one round apart, and the second undoes the first on every axis.
        assertEquals(4, moves.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(moves.get(i).getIntegers().read(0), moves.get(i + 2).getIntegers().read(0));
            for (int axis = 0; axis < 3; axis++) {
                assertEquals(-moves.get(i).getShorts().read(axis), (int) moves.get(i + 2).getShorts().read(axis));
            }
        }

        List<Integer> oldIds = spawnedIds("Alex");
        server.run("move Alex 300 64 0.5");
        server.run("tick 10");
        // The first destroy lists every old id, in spawn order.
        assertEquals(oldIds, got("Alex", "ENTITY_DESTROY").get(0).getIntLists().read(0));
        // Entries 0 and 1 are the old group; 2 and 3 are the new one.
        List<Integer> newIds = spawnedIds("Alex").subList(2, 4);
        assertFalse(newIds.contains(oldIds.get(0)));
        double x = got("Alex", "SPAWN_ENTITY").get(2).getDoubles().read(0);
        // Alex now stands at x 300 and a decoy is at most 80 blocks away, so x lies within 220 to
        // 380; the bound 381 leaves slack.
        assertTrue(x >= 220 && x <= 381, "x " + x);
    }

    /**
     * A move of exactly 8 blocks keeps the group; a change of world replaces it. The moves of a
     * new group also come in pairs that cancel, though the old group stopped halfway through one.
     */
    @Test
    void groupIsKeptWithinEightBlocksAndNeverDrifts() {
        server.run("honey Alex true 2");
        server.run("tick 10");
        // 8.5 is exactly 8 blocks from the spawn x of 0.5.
        server.run("move Alex 8.5 64 0.5");
        server.run("tick 8");
        // Still 4 moves, two jitter rounds of the kept group, and no destroy.
        assertEquals(4, got("Alex", "REL_ENTITY_MOVE").size());
        assertTrue(got("Alex", "ENTITY_DESTROY").isEmpty());

        server.run("tick 8");
        // The same coordinates in the other world, so only the world differs.
        server.run("move Alex 8.5 64 0.5 world_nether");
        server.run("tick 8");
        assertEquals(1, got("Alex", "ENTITY_DESTROY").size());
        server.run("tick 40");
        // Only the new group, entries 2 and 3, is checked for drift.
        for (int id : spawnedIds("Alex").subList(2, 4)) {
            int[] offset = new int[3];
            for (PacketContainer move : got("Alex", "REL_ENTITY_MOVE")) {
                if (move.getIntegers().read(0) != id) continue;
                for (int axis = 0; axis < 3; axis++) {
                    int step = move.getShorts().read(axis);
                    // Before each move the decoy is at its spawn point, or the move brings it back.
                    assertTrue(offset[axis] == 0 || offset[axis] == -step, "drifted by " + offset[axis]);
                    // A step of +3 from 0 sets the offset to 3, so the next move on that axis must
                    // be -3; a second +3 would fail.
                    offset[axis] += step;
                }
            }
        }
    }

    @Test
    void falseDestroysEveryDecoyAndEndsThePackets() {
        server.run("honey Alex true 3");
        // Two ticks let the three decoys spawn before the stop.
        server.run("tick 2");
        server.run("honey Alex false");
        assertEquals("Honey » Stopped tracking Alex", lastMessage(server.console));
        // The second-to-last packet destroys every spawned id, and the last removes their tab
        // entries in the same order.
        assertEquals(spawnedIds("Alex"), lastPacket("Alex", 2).getIntLists().read(0));
        assertEquals(got("Alex", "SPAWN_ENTITY").stream().map(p -> p.getUUIDs().read(0)).toList(),
                lastPacket("Alex", 1).getUUIDLists().read(0));
        int count = server.player("Alex").received.size();
        // Nothing more arrives, so no jitter runs once tracking has stopped.
        server.run("tick 40");
        assertEquals(count, server.player("Alex").received.size());
        server.run("honey Alex false");
        assertEquals("Honey » Player is not being tracked.", lastMessage(server.console));

        // A stop within the 2-tick spawn delay keeps those decoys off the client too.
        server.run("honey Sam true 3");
        server.run("honey Sam false");
        server.run("tick 2");
        assertTrue(got("Sam", "SPAWN_ENTITY").isEmpty());
    }

    @Test
    void tabCompletesNamesStatesAndCounts() {
        server.run("join Abe");
        server.run("tab honey ");
        // The players joined as Alex, Sam, Abe, so the alphabetical answer shows the names are
        // sorted.
        assertEquals("Abe Alex Sam", lastMessage(server.console));
        server.run("tab honey Alex T");
        // Matching ignores case, so T completes to true.
        assertEquals("true", lastMessage(server.console));
        server.run("tab honey Alex true 1");
        // Only the count suggestions that start with 1 remain.
        assertEquals("15 100", lastMessage(server.console));
        server.run("tab honey Alex false ");
        // A count is offered only after true.
        assertEquals("", lastMessage(server.console));
    }

    @Test
    void quitEndsTrackingAndStopRemovesEveryDecoy() {
        server.run("honey Alex true 2");
        server.run("honey Sam true 2");
        // Kept before the quit, because the lookup by name finds no client once Alex has left.
        StandinServer.Client alex = server.player("Alex");
        server.run("quit Alex");
        // The destroy is second to last, followed by one more packet.
        assertEquals("ENTITY_DESTROY", alex.received.get(alex.received.size() - 2).getType().name());
        int count = alex.received.size();
        server.run("tick 40");
        assertEquals(count, alex.received.size());

        // Stopping disables the plug-in, which destroys the decoys of Sam, who is still online.
        server.run("stop");
        assertEquals(spawnedIds("Sam"), lastPacket("Sam", 2).getIntLists().read(0));
    }

    @Test
    void countIsDefaultedCappedAndRestartsTracking() {
        assertStarts("honey Alex true", 6);
        server.run("tick 2");
        List<Integer> firstIds = spawnedIds("Alex");
        // A count of 0 also gives the default of 6, and restarting first destroys the earlier
        // group.
        assertStarts("honey Alex true 0", 6);
        assertEquals(firstIds, got("Alex", "ENTITY_DESTROY").get(0).getIntLists().read(0));
        // The state word ignores case, and 9999 is capped at 500.
        assertStarts("honey Alex TRUE 9999", 500);
        assertStarts("honey Alex true abc", 6);
        // The warning comes just before the start message, hence the second-to-last line.
        assertEquals("Honey » Invalid decoy count. Using default of 6.",
                server.console.messages.get(server.console.messages.size() - 2));
    }

    /**
     * Counts the new PLAYER_INFO packets, one per decoy, which are sent at once without a tick.
     */
    private void assertStarts(String line, int count) {
        int before = got("Alex", "PLAYER_INFO").size();
        server.run(line);
        assertEquals("Honey » Started tracking Alex with " + count + " invisible decoys.", lastMessage(server.console));
        assertEquals(count, got("Alex", "PLAYER_INFO").size() - before);
    }

    @Test
    void unknownPlayerAndUnknownStateAreRefused() {
        server.run("honey Nobody true");
        assertEquals("Honey » Player not found.", lastMessage(server.console));
        server.run("honey Alex maybe");
        assertEquals("Honey » Usage: /honey <player> <true/false> [count]", lastMessage(server.console));
        // Neither refusal sends Alex any packet.
        assertTrue(server.player("Alex").received.isEmpty());
    }

    @Test
    void singleDecoyLandsBehindAtThePlayersHeightWithoutGround() {
        // Yaw 90 looks towards -x, so behind is +x; at Y 100 no ground is within 14 blocks.
        server.move(server.player("Alex"), new Location(server.worlds.get("world"), 0.5, 100, 0.5, 90, 0));
        server.run("honey Alex true 1");
        server.run("tick 2");
        PacketContainer spawn = got("Alex", "SPAWN_ENTITY").get(0);
        // Behind is +x here, so x is the player's 0.5 plus 10 to 80.
        assertTrue(spawn.getDoubles().read(0) >= 10.5 && spawn.getDoubles().read(0) <= 80.5);
        assertEquals(0.5, spawn.getDoubles().read(2), 1e-9);
        // The highest stone is at Y 63, 37 blocks down, so the decoy keeps the player's height of
        // 100.
        assertEquals(100.0, spawn.getDoubles().read(1));
    }
}
