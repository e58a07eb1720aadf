/*
 * Client-only entry point that registers the client config and its config screen, a key mapping,
 * the theme reload listener and the SyncPayload handler, which passes every payload to
 * ClientQuestState.receive. On each client tick, queued key presses are drained; a press while a
 * player exists and no screen is open sends a "sync" action and opens the quest book. Logging out
 * clears ClientQuestState.
 */
package dev.elrivo.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.elrivo.ElriVo;
import dev.elrivo.client.theme.ThemeManager;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.testing.ClientSmokeTest;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = ElriVo.MOD_ID, dist = Dist.CLIENT)
public final class ElriVoClient {
    /**
     * Null until RegisterKeyMappingsEvent fires; the tick listener returns early until then.
     */
    private KeyMapping open;

    public ElriVoClient(IEventBus bus, ModContainer container) {
        // The smoke test runs only in development and only when the elrivo.smokeTest system
        // property is true.
        if (!FMLEnvironment.isProduction() && Boolean.getBoolean("elrivo.smokeTest")) ClientSmokeTest.register();
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // The key sits in the elrivo:quests category and defaults to K.
        bus.addListener((RegisterKeyMappingsEvent e) -> { var category = new KeyMapping.Category(Identifier.fromNamespaceAndPath(ElriVo.MOD_ID, "quests")); e.registerCategory(category); open = new KeyMapping("key.elrivo.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, category); e.register(open); });
        bus.addListener((AddClientReloadListenersEvent e) -> e.addListener(Identifier.fromNamespaceAndPath(ElriVo.MOD_ID, "themes"), new ThemeManager.Loader()));
        bus.addListener((RegisterClientPayloadHandlersEvent e) -> e.register(SyncPayload.TYPE, (p, c) -> ClientQuestState.receive(p)));
        // The loop consumes every queued press so none carry over; after the first press opens the
        // book, later presses in the same tick fail the screen check and only get drained.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> { if (open == null) return; Minecraft m = Minecraft.getInstance(); while (open.consumeClick()) if (m.player != null && m.gui.screen() == null) { ClientQuestState.action("sync", "", ""); m.gui.setScreen(new QuestBookScreen()); } });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientQuestState.reset());
    }
}
