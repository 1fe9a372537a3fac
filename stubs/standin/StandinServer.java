// Stand-in for a Minecraft server: loads the plug-in named in plugin.yml and drives it from a console.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.PlayerInfoData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * One server with two flat worlds, its players, a tick scheduler and a console. Every message a
 * sender gets and every packet a client gets is printed and kept.
 */
public class StandinServer implements Server, PluginManager, BukkitScheduler, ProtocolManager {
    /** Blocks below this height are solid, the rest is air. */
    public static final int GROUND = 64;

    public final Map<String, World> worlds = new LinkedHashMap<>();
    public final Sender console = new Sender("console");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissions;
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final JavaPlugin plugin;
    private long currentTick;

    /**
     * Loads plugin.yml from the classpath, creates its main class, registers its commands and
     * enables it.
     */
    @SuppressWarnings("unchecked")
    public StandinServer() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        this.permissions = (Map<String, Object>) description.getOrDefault("permissions", Map.of());
        for (String name : List.of("world", "world_nether")) {
            // A new object each, so the two worlds are told apart.
            worlds.put(name, new World() {
                @Override
                public Block getBlockAt(int x, int y, int z) {
                    // Every world is flat and endless: stone below Y 64 and air from there up,
                    // with no height limit.
                    return () -> y < GROUND ? Material.STONE : Material.AIR;
                }
            });
        }
        Bukkit.setServer(this);
        ProtocolLibrary.setProtocolManager(this);
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        this.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!server.run(line)) return;
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
    }

    /**
     * Runs one console line, as the console or, after "name: ", as that player. Returns false
     * once the server has stopped.
     */
    public boolean run(String line) {
        CommandSender sender = console;
        int colon = line.indexOf(": ");
        if (colon > 0 && players.containsKey(line.substring(0, colon))) {
            sender = players.get(line.substring(0, colon));
            line = line.substring(colon + 2);
        }
        // A trailing space stays in a tab line: it asks to complete an empty last word.
        if (line.startsWith("tab ")) {
            String[] words = line.substring(4).replaceFirst("^/", "").split(" ", -1);
            List<String> completions = commands.get(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            sender.sendMessage(String.join(" ", completions));
            return true;
        }
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "move" -> move(players.get(words[1]), new Location(words.length > 5 ? worlds.get(words[5])
                    : players.get(words[1]).getLocation().getWorld(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0));
            case "quit" -> quit(words[1]);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "stop" -> {
                // Plug-in tasks stay scheduled after onDisable here; Bukkit cancels a disabled
                // plug-in's tasks.
                plugin.onDisable();
                return false;
            }
            default -> {
                PluginCommand command = commands.get(words[0]);
                if (command == null) {
                    sender.sendMessage("Unknown command. Try join, move, quit, tick, honey, tab or stop.");
                } else {
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
        return true;
    }

    public void join(String name) {
        players.put(name, new Client(name, new Location(worlds.get("world"), 0.5, GROUND, 0.5, 0, 0)));
    }

    public void move(Player player, Location location) {
        ((Client) player).location = location;
    }

    /**
     * Listeners hear the quit while the player is still online; then it is gone.
     */
    public void quit(String name) {
        PlayerQuitEvent event = new PlayerQuitEvent(players.get(name));
        for (Map.Entry<Listener, Method> handler : handlers) {
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        players.remove(name);
    }

    /**
     * Runs each due task once a tick. A task scheduled during a tick is due on a later one.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextRun > currentTick) continue;
                task.runnable.run();
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    task.cancelled = true;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public Client player(String name) {
        return (Client) players.get(name);
    }

    @Override
    public Player getPlayer(String name) {
        // Only a whole name matches here, ignoring case; Bukkit's getPlayer also accepts the start
        // of a name.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Registers each public method marked with @EventHandler. The only event fired here is the quit.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Each marked method is later called with the quit event whatever its parameter type;
        // Bukkit also takes the listener class's non-public handlers and routes each by its event
        // type.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // A period of 0 runs the task once here, while Bukkit's runTaskTimer repeats such a task
        // every tick.
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        ((Client) receiver).received.add(packet);
        // The container itself is kept and nothing is encoded or sent over a network, so tests
        // read back the very values the plug-in wrote.
        System.out.println(receiver.getName() + " <- " + describe(packet));
    }

    /**
     * The packet's type and the values that tell one decoy from another.
     */
    private static String describe(PacketContainer packet) {
        String type = packet.getType().name();
        return type + " " + switch (type) {
            case "SPAWN_ENTITY" -> packet.getIntegers().read(0) + String.format(" %.2f %.2f %.2f",
                    packet.getDoubles().read(0), packet.getDoubles().read(1), packet.getDoubles().read(2));
            case "REL_ENTITY_MOVE" -> packet.getIntegers().read(0) + " " + packet.getShorts().read(0) + " "
                    + packet.getShorts().read(1) + " " + packet.getShorts().read(2);
            case "ENTITY_METADATA" -> packet.getIntegers().read(0)
                    + String.format(" 0x%02x", packet.getDataValueCollectionModifier().read(0).get(0).getValue());
            case "ENTITY_DESTROY" -> packet.getIntLists().read(0);
            case "PLAYER_INFO_REMOVE" -> packet.getUUIDLists().read(0);
            default -> packet.getPlayerInfoDataLists().read(1).stream()
                    .map(PlayerInfoData::getProfile).map(p -> p.getUUID() + " " + p.getName()).toList();
        };
    }

    /**
     * A command sender that prints and keeps each message, colour codes stripped.
     */
    public static class Sender implements CommandSender {
        public final List<String> messages = new ArrayList<>();
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            String text = ChatColor.stripColor(message);
            messages.add(text);
            System.out.println("[" + name + "] " + text);
        }

        // The console has every permission.
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * An online player and the packets its client got.
     */
    public class Client extends Sender implements Player {
        public final List<PacketContainer> received = new ArrayList<>();
        /**
         * Every join gets a fresh UUID, so a player who rejoins under the same name gets a new id,
         * unlike on a real server.
         */
        private final UUID uuid = UUID.randomUUID();
        private Location location;

        Client(String name, Location location) {
            super(name);
            this.location = location;
        }

        // Players have only what plugin.yml gives everyone: "default: true".
        @Override
        public boolean hasPermission(String permission) {
            Object entry = permissions.get(permission);
            return entry instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"));
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public boolean isOnline() {
            return players.get(getName()) == this;
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
