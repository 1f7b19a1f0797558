package dev.daopath.system.qi;

import dev.daopath.core.CultivatorData;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.entity.Player;

/**
 * Qi Bar System
 * Displays Qi (mana) as an action bar at the bottom of the screen
 */
public class QiBar {

    // Bar configuration
    private static final int BAR_LENGTH = 20;
    /**
     * Parsed from hex when the class loads. Filled and empty pipes use the same character and
     * differ only in color.
     */
    private static final TextColor QI_COLOR = TextColor.fromHexString("#00FFFF");
    private static final TextColor EMPTY_COLOR = TextColor.fromHexString("#444444");

    /**
     * Update or create the Qi bar for a player
     * Call this every tick or whenever Qi changes
     */
    public static void update(Player player, CultivatorData cultivator) {
        // Nothing is sent when either argument is null. QiSystem calls this every tick for each
        // cultivator, and the constant resending keeps the action bar from fading.
        if (player == null || cultivator == null) return;

        // Build the Qi bar component
        Component bar = buildQiBar(cultivator);

        // Send to action bar
        player.sendActionBar(bar);
    }

    /**
     * Build the Qi bar component
     */
    public static Component buildQiBar(CultivatorData cultivator) {
        double qi = cultivator.getQi();
        double maxQi = cultivator.getMaxQi();
        // A maxQi of zero or less shows an empty bar instead of dividing by zero.
        double percentage = maxQi > 0 ? (qi / maxQi) : 0;

        // The cast truncates: 37 of 100 Qi gives 0.37 * 20 = 7.4, so 7 filled and 13 empty. Qi
        // above maxQi gives more than 20 filled pipes and a negative empty count, so no empty
        // pipes are drawn.
        int filledBars = (int) (percentage * BAR_LENGTH);
        int emptyBars = BAR_LENGTH - filledBars;

        // Build components with Adventure API (TextComponent)
        String realmEmoji = getRealmEmoji(cultivator.getRealm().name());

        // Realm emoji
        Component bar = Component.text(realmEmoji + " ").color(NamedTextColor.GRAY);

        // Fill bar with pipes
        for (int i = 0; i < filledBars; i++) {
            bar = bar.append(Component.text("|").color(QI_COLOR));
        }

        // Empty pipes
        for (int i = 0; i < emptyBars; i++) {
            bar = bar.append(Component.text("|").color(EMPTY_COLOR));
        }

        // Add numbers
        bar = bar.append(Component.text(" "))
                 .append(Component.text((int) qi).color(QI_COLOR))
                 .append(Component.text("/").color(NamedTextColor.GRAY))
                 .append(Component.text((int) maxQi).color(NamedTextColor.WHITE));

        // The numbers shown are truncated, so 37.9 Qi reads as 37.
        return bar;
    }

    /**
     * Get realm emoji
     */
    private static String getRealmEmoji(String realmName) {
        // Matches on the enum constant name, so a renamed realm falls through to the default.
        // FOUNDATION_BUILDING and DIVINE_TRANSCENDENCE share a symbol, and unknown names get the
        // same one as MORTAL.
        return switch (realmName) {
            case "MORTAL" -> "✦";
            case "QI_CONDENSATION" -> "✧";
            case "FOUNDATION_BUILDING" -> "★";
            case "CORE_FORMATION" -> "☆";
            case "NASCENT_SOUL" -> "☀";
            case "SPIRIT_TRANSFORMATION" -> "☁";
            case "DIVINE_TRANSCENDENCE" -> "★";
            case "CELESTIAL" -> "\u2e50";
            case "IMMORTAL" -> "☾";
            case "TRANSCENDENT" -> "☉";
            default -> "✦";
        };
    }

    /**
     * Build a more detailed Qi info component
     * Shows realm, level, and Qi in a more readable format
     */
    public static Component buildDetailedInfo(CultivatorData cultivator) {
        // The percentage is formatted with one decimal using the JVM default locale.
        return Component.text()
            .append(Component.text("Realm: ").color(NamedTextColor.GRAY))
            .append(Component.text(cultivator.getRealm().getDisplayName()).color(NamedTextColor.AQUA))
            .append(Component.text(" | Level: ").color(NamedTextColor.GRAY))
            .append(Component.text(cultivator.getLevel()).color(NamedTextColor.GREEN))
            .append(Component.text(" | Qi: ").color(NamedTextColor.GRAY))
            .append(Component.text((int) cultivator.getQi()).color(NamedTextColor.AQUA))
            .append(Component.text("/").color(NamedTextColor.GRAY))
            .append(Component.text((int) cultivator.getMaxQi()).color(NamedTextColor.WHITE))
            .append(Component.text(" (")
                .append(Component.text(String.format("%.1f", cultivator.getQiPercentage())).color(NamedTextColor.AQUA))
                .append(Component.text("%)").color(NamedTextColor.GRAY))
            )
            .build();
    }
}
