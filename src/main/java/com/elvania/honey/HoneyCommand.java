/*
 * Runs the admin-only /honey command, which starts or stops decoy tracking on an online player and
 * offers tab completion for it. onCommand checks the honey.admin permission and resolves the
 * target from the first argument. It then reads the second argument as true or false and passes
 * the work to the Honey plugin's isTracking, startTracking and stopTracking methods. Every reply
 * goes through colorize, which turns &#RRGGBB hex codes and ordinary & codes into chat colors.
 */
package com.elvania.honey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class HoneyCommand implements CommandExecutor, TabCompleter {

    /**
     * Tracking state lives in the plugin; this class only queries and changes it through the
     * plugin's tracking methods.
     */
    private final Honey plugin;

    public HoneyCommand(Honey plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before any parsing, so senders without honey.admin never see
        // the help text or player lookups.
        if (!sender.hasPermission("honey.admin")) {
            sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#ff7b72You do not have permission to use this command."));
            return true;
        }

        // A bare player name with no status also lands here and gets the full help panel instead
        // of an error.
        if (args.length < 2) {
            sender.sendMessage(colorize("&#b85f8f- &#b15b91- &#aa5893- &#a35495- &#9c5197- &#954d99- &#8e4a9b- &#87469d- &#80439f- &#793fa1- &#723ca3- &#6b38a5- &#6435a7- &7✨ &#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7✨ &#6435a7- &#6b38a5- &#723ca3- &#793fa1- &#80439f- &#87469d- &#8e4a9b- &#954d99- &#9c5197- &#a35495- &#aa5893- &#b15b91- &#b85f8f-"));
            sender.sendMessage("");
            sender.sendMessage(colorize("       &#d9b46cUse &#ffffff/honey <player> true [count] &#d9b46cto start"));
            sender.sendMessage(colorize("       &#d9b46cdecoy tracking, or use &#ffffff/honey <player> false"));
            sender.sendMessage(colorize("       &#d9b46cto stop tracking immediately!"));
            sender.sendMessage("");
            sender.sendMessage(colorize("       &#b85f8f&lTip: &#d9b46cFor &#ff7b72&lhighly suspected players&#d9b46c, use"));
            sender.sendMessage(colorize("       &#ffffff/honey <player> true 1&#d9b46c. If they snap/turn"));
            sender.sendMessage(colorize("       &#d9b46cback instantly, they are potentially using Tracers!"));
            sender.sendMessage("");
            sender.sendMessage(colorize("&#b85f8f- &#b15b91- &#aa5893- &#a35495- &#9c5197- &#954d99- &#8e4a9b- &#87469d- &#80439f- &#793fa1- &#723ca3- &#6b38a5- &#6435a7- &#5d31a9- &#562eab- &#485f9e- &#485f9e- &#562eab- &#5d31a9- &#6435a7- &#6b38a5- &#723ca3- &#793fa1- &#80439f- &#87469d- &#8e4a9b- &#954d99- &#9c5197- &#a35495- &#aa5893- &#b15b91- &#b85f8f-"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // The lookup only covers online players, so an offline or misspelled name ends the command
        // here.
        if (target == null) {
            sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#ff7b72Player not found."));
            return true;
        }

        // Lowercasing lets TRUE or False match the exact comparisons below.
        String status = args[1].toLowerCase();
        if (status.equals("false")) {
            if (plugin.isTracking(target.getUniqueId())) {
                plugin.stopTracking(target.getUniqueId());
                sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#98c379Stopped tracking &#ffffff" + target.getName()));
            } else {
                sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#ff7b72Player is not being tracked."));
            }
            return true;
        }

        if (status.equals("true")) {
            // An invalid count falls back in one of three ways: a non-numeric value keeps 6 and
            // sends a warning, a value below 1 quietly becomes 6 (0 or -3 give 6), and a value
            // above 500 is clamped (800 gives 500).
            int count = 6; // Default decoy count
            if (args.length >= 3) {
                try {
                    count = Integer.parseInt(args[2]);
                    if (count < 1) count = 6;
                    if (count > 500) count = 500; // Hard cap
                } catch (NumberFormatException e) {
                    sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#ff7b72Invalid decoy count. Using default of 6."));
                }
            }

            // An existing session is stopped first, so running the command again on a tracked
            // player restarts it with the new count.
            if (plugin.isTracking(target.getUniqueId())) {
                plugin.stopTracking(target.getUniqueId());
            }

            plugin.startTracking(target, count, false);
            sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#98c379Started tracking &#ffffff" + target.getName() + " &#98c379with &#ffffff" + count + " &#98c379invisible decoys."));
            return true;
        }

        // Reached when the second argument is anything other than true or false.
        sender.sendMessage(colorize("&#b85f8fH&#a45794o&#905099n&#7c489ee&#684fa2y &7» &#ff7b72Usage: /honey <player> <true/false> [count]"));
        return true;
    }

    private String colorize(String message) {
        // Hex codes are replaced first, and the legacy & codes such as &7 and &l are translated
        // afterwards. For example, &#ff7b72Hi becomes the hex chat color for ff7b72 followed by
        // Hi. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
        Matcher matcher = pattern.matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
        }
        matcher.appendTail(buffer);
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("honey.admin")) {
            return Collections.emptyList();
        }

        // The first argument completes to online player names that start with the typed text,
        // sorted alphabetically.
        if (args.length == 1) {
            List<String> players = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                players.add(p.getName());
            }
            List<String> completions = new ArrayList<>();
            StringUtil.copyPartialMatches(args[0], players, completions);
            Collections.sort(completions);
            return completions;
        }

        if (args.length == 2) {
            List<String> options = List.of("true", "false");
            List<String> completions = new ArrayList<>();
            StringUtil.copyPartialMatches(args[1], options, completions);
            return completions;
        }

        // Count suggestions appear only after a true status, and the match ignores case just as
        // onCommand's lowercasing does, so a False status gets none.
        if (args.length == 3 && args[1].equalsIgnoreCase("true")) {
            List<String> options = List.of("6", "15", "50", "100", "500");
            List<String> completions = new ArrayList<>();
            StringUtil.copyPartialMatches(args[2], options, completions);
            return completions;
        }

        return Collections.emptyList();
    }
}
