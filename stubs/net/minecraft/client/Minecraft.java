// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The client with no window: a GUI-scaled screen size, the font, the GUI, the connection while a
 * world is joined, and the client resources (the class path's assets/ folders).
 */
public final class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public @Nullable LocalPlayer player;
    private @Nullable ClientPacketListener connection;
    private final GameNarrator narrator = new GameNarrator();
    private final ResourceManager resourceManager = new ClasspathResourceManager("assets");
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final int width, height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public int getWindowWidth() { return width; }
    public int getWindowHeight() { return height; }
    public @Nullable ClientPacketListener getConnection() { return connection; }
    public GameNarrator getNarrator() { return narrator; }

    public void addReloadListeners(Collection<PreparableReloadListener> listeners) { reloadListeners.addAll(listeners); }

    /** Runs every client reload listener; one that fails is reported and the rest go on. */
    public void reloadResourcePacks() {
        for (PreparableReloadListener listener : reloadListeners) {
            try {
                listener.reload(resourceManager);
            } catch (RuntimeException error) {
                LOGGER.error("Reload of client resources failed: {}", error.toString());
            }
        }
    }

    /** Joins a world over this connection as the given player. */
    public void joinWorld(ClientPacketListener connection, GameProfile profile) {
        this.connection = connection;
        this.player = new LocalPlayer(new Level(Level.OVERWORLD), profile);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Leaves the world: the game bus hears of it first, then the screen closes. */
    public void disconnect() {
        if (connection == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        gui.setScreen(null);
        player = null;
        connection = null;
    }

    /** One client tick: the screen ticks, then the game bus hears of it. */
    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
