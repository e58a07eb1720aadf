/*
 * Wires the quest engine into the NeoForge server side by registering the common config, network
 * payloads, the QuestLoader reload listener, commands and gameplay listeners. Each gameplay
 * listener looks up the ServerQuests for the acting player's server and forwards the event, either
 * as progress (item obtain and craft, kills, client actions) or as a recheck (environment,
 * possession). Possession is rechecked on pickup, container open and login, and environment on
 * login, dimension change and a throttled tick. Logout passes the player's UUID, and server
 * shutdown hands the server to ServerQuests.stop.
 */
package dev.elrivo;

import com.mojang.logging.LogUtils;

import dev.elrivo.commands.QuestCommands;
import dev.elrivo.engine.ServerQuests;
import dev.elrivo.network.ActionPayload;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.objective.ObjectiveRegistry;
import dev.elrivo.quest.QuestLoader;
import dev.elrivo.testing.QuestGameTests;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(ElriVo.MOD_ID)
public final class ElriVo {
    public static final String MOD_ID = "elrivo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ElriVo(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, QuestConfig.SPEC);
        bus.addListener(this::payloads);
        // Game tests are registered only outside production.
        if (!FMLEnvironment.isProduction()) QuestGameTests.register(bus);
        // A retained listener of type QuestLoader is added under QuestLoader.KEY on every server
        // reload-listener event.
        NeoForge.EVENT_BUS.addListener((AddServerReloadListenersEvent e) -> e.addRetainedListener(QuestLoader.KEY, new QuestLoader()));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> QuestCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(this::sync);
        NeoForge.EVENT_BUS.addListener(this::pickup);
        NeoForge.EVENT_BUS.addListener(this::craft);
        // LOWEST priority makes this run after other listeners, so the isCanceled check in kill
        // sees their cancellations, and a canceled death gives no progress.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::kill);
        NeoForge.EVENT_BUS.addListener(this::tick);
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Open e) -> { if (e.getEntity() instanceof ServerPlayer p) quests(p).checkPossession(p); });
        // A login runs both checks, environment first and then possession.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) { quests(p).checkEnvironment(p); quests(p).checkPossession(p); } });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) quests(p).logout(p.getUUID()); });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) quests(p).checkEnvironment(p); });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> ServerQuests.stop(e.getServer()));
    }
    /**
     * Every listener goes through this lookup keyed by the player's current server.
     */
    private static ServerQuests quests(ServerPlayer p) { return ServerQuests.get(p.level().getServer()); }
    private void payloads(RegisterPayloadHandlersEvent e) {
        // The version string is the protocol version NeoForge compares between both sides of the
        // connection.
        PayloadRegistrar r = e.registrar("0.1.0");
        r.playToClient(SyncPayload.TYPE, SyncPayload.CODEC);
        // Actions whose context player is not a ServerPlayer are dropped without reaching the
        // engine.
        r.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (p, c) -> { if (c.player() instanceof ServerPlayer sp) quests(sp).handle(sp, p); });
    }
    /**
     * Runs on datapack sync and calls initialSync for each relevant player.
     */
    private void sync(OnDatapackSyncEvent e) { e.getRelevantPlayers().forEach(p -> quests(p).initialSync(p)); }
    // The picked-up amount is what left the original stack.
    private void pickup(ItemEntityPickupEvent.Post e) { if (e.getPlayer() instanceof ServerPlayer p) { ItemStack o = e.getOriginalStack(); int count = o.getCount() - e.getCurrentStack().getCount(); quests(p).item(p, "obtain", o, count); quests(p).checkPossession(p); } }
    /**
     * A crafted stack counts twice, once for craft and once for obtain, each with the stack's full
     * count.
     */
    private void craft(PlayerEvent.ItemCraftedEvent e) { if (e.getEntity() instanceof ServerPlayer p) { quests(p).item(p, "craft", e.getCrafting(), e.getCrafting().getCount()); quests(p).item(p, "obtain", e.getCrafting(), e.getCrafting().getCount()); } }
    /**
     * Credit goes only to a ServerPlayer that is the source's entity; the target is the entity
     * type's registry id string, such as "minecraft:zombie", with amount 1.
     */
    private void kill(LivingDeathEvent e) { if (!e.isCanceled() && e.getSource().getEntity() instanceof ServerPlayer p) quests(p).contribute(p, ObjectiveRegistry.Contribution.item("kill", Set.of(BuiltInRegistries.ENTITY_TYPE.getKey(e.getEntity().getType()).toString()), 1)); }
    // Every 20 ticks, and only when region or dimension objectives exist.
    private void tick(PlayerTickEvent.Post e) { if (e.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0) { ServerQuests q = quests(p); if (!q.engine().catalog().matching("region").isEmpty() || !q.engine().catalog().matching("dimension").isEmpty()) q.checkEnvironment(p); } }
}
