// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * The game server with no world to simulate: its levels, players, saved data, server resources
 * and commands. The data pack is the class path's data/ folders.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    public record ReloadableResources(ReloadableServerResources managers) {}

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final DimensionDataStorage dataStorage;
    private final ResourceManager resourceManager = new ClasspathResourceManager("data");
    private ReloadableResources resources;

    /** Reads the data pack; a listener that fails stops the start. */
    public MinecraftServer(Path worldFolder) {
        for (ResourceKey<Level> dimension : new ResourceKey[] { Level.OVERWORLD, Level.NETHER, Level.END })
            levels.put(dimension, new ServerLevel(this, dimension));
        dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
        resources = loadResources();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public PlayerList getPlayerList() { return playerList; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ReloadableResources getServerResources() { return resources; }
    public Commands getCommands() { return resources.managers().getCommands(); }

    private ReloadableResources loadResources() {
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        for (PreparableReloadListener listener : event.listeners().values()) listener.reload(resourceManager);
        Commands commands = new Commands();
        commands.getDispatcher().register(Commands.literal("reload").executes(context -> reload(context.getSource())));
        if (!FMLEnvironment.isProduction())
            commands.getDispatcher().register(Commands.literal("test").then(Commands.literal("runall").executes(context -> GameTestRegistry.runAll(context.getSource()))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        return new ReloadableResources(new ReloadableServerResources(commands, event.listeners()));
    }

    /** /reload: new resources, synced to every player; a failure keeps the old ones. */
    private int reload(CommandSourceStack source) {
        source.sendSuccess(Component.literal("Reloading!"));
        try {
            resources = loadResources();
        } catch (RuntimeException error) {
            LOGGER.error("Failed to reload data packs: {}", error.getMessage());
            source.sendFailure(Component.literal("Reload failed; keeping old data. " + error.getMessage()));
            return 0;
        }
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
        return 1;
    }

    public void runCommand(ServerPlayer player, String command) { getCommands().performPrefixedCommand(new CommandSourceStack(player, this, player), command); }

    /** One game tick: every player ticks. */
    public void tickServer() {
        // Only the tick count and PlayerTickEvent.Post happen here; the game also ticks its levels
        // and entities and posts PlayerTickEvent.Pre before each player's tick.
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /**
     * All three flags are ignored and the result is always true.
     */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        dataStorage.saveAndJoin();
        return true;
    }

    /** Players leave, the saved data is written, then the game bus hears of the stop. */
    public void stopServer() {
        // No ServerStoppingEvent is posted before this, as the game does.
        for (ServerPlayer player : playerList.getPlayers()) playerList.remove(player);
        saveEverything(false, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
