// The example host: the host's part, on the stand-in in stubs/. Not part of the mod.
package example;

import com.mojang.authlib.GameProfile;

import dev.elrivo.ElriVo;
import dev.elrivo.client.ElriVoClient;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.quest.QuestLoader;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

/**
 * Builds the mod's two starts with a mod bus and a mod container, runs a server and a client in
 * one process, and turns typed lines into what a player does. Everything it shows is printed and
 * kept in output.
 */
public final class Host {
    /**
     * The names a "key" line accepts, each mapped to its GLFW key code; the typed name is
     * lowercased before lookup, so "K" and "k" both work and any other name is rejected.
     */
    private static final Map<String, Integer> KEYS = Map.of("k", GLFW.GLFW_KEY_K, "escape", GLFW.GLFW_KEY_ESCAPE,
            "left", GLFW.GLFW_KEY_LEFT, "right", GLFW.GLFW_KEY_RIGHT, "f", GLFW.GLFW_KEY_F, "backspace", GLFW.GLFW_KEY_BACKSPACE);

    /**
     * Every printed line in order; a caller reads what a batch of lines produced by slicing from
     * the size before the batch to the size after, as Game.run does.
     */
    public final List<String> output = new ArrayList<>();
    public final ModContainer container = new ModContainer(ElriVo.MOD_ID);
    public final IEventBus modBus = new EventBus();
    public final NetworkRegistry network = new NetworkRegistry();
    public final Minecraft minecraft;
    /**
     * Both server and player are replaced by "rejoin", so a reference taken earlier keeps pointing
     * at the stopped server and its player.
     */
    public MinecraftServer server;
    public ServerPlayer player;
    private Path world;
    private final PrintStream out;
    /**
     * Gathered once from the RegisterKeyMappingsEvent posted in the constructor; keys pressed with
     * no screen open are matched against these.
     */
    private final List<KeyMapping> keyMappings;
    /**
     * Keyed by the lowercased name, so "as bob" finds a player who joined as "Bob"; the linked map
     * keeps join order.
     */
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    /**
     * How many toasts and narrator lines have already been printed; flushClient prints only
     * entries past these counts, so each appears once.
     */
    private int toastsShown, narrationsShown;
    /**
     * Set only by stop; the typed-line loop checks it, and run skips its extra tick once a line
     * has stopped the game.
     */
    private boolean stopped;

    /** Starts the game: config/ lies in runDir, and the world's saved data in worldDir. */
    public Host(Path runDir, Path worldDir, PrintStream out) {
        this.out = out;
        // runDir becomes the base of the loader's paths before the mod's starts are built, so
        // config/ is read and written under runDir.
        FMLPaths.loadAbsolutePaths(runDir);
        // A fresh game bus for each Host, so listeners added by an earlier Host in the same
        // process get none of this game's events.
        NeoForge.EVENT_BUS = new EventBus();
        minecraft = new Minecraft(640, 360);
        // The common start, then the client start, both on the mod bus; the posts below fire the
        // listeners they add.
        new ElriVo(modBus, container);
        new ElriVoClient(modBus, container);
        // Payload handlers are registered before any player joins, since join routes every payload
        // through network.
        modBus.post(new RegisterPayloadHandlersEvent(network));
        modBus.post(new RegisterClientPayloadHandlersEvent(network));
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).mappings();
        // Reload listeners are added before the first reloadResourcePacks so that reload already
        // runs them.
        minecraft.addReloadListeners(modBus.post(new AddClientReloadListenersEvent()).listeners().values());
        // Game tests are registered only in a development run; JobsTest.gameTests sets
        // fml.development to reach this.
        if (!FMLEnvironment.isProduction()) modBus.post(new RegisterGameTestsEvent());
        minecraft.reloadResourcePacks();
        world = worldDir;
        server = new MinecraftServer(worldDir);
        // The local player joins, one tick runs, and anything the client showed during start is
        // printed.
        player = join("Player", true);
        tick(1);
        flushClient();
    }

    private void print(String line) {
        output.add(line);
        out.println(line);
    }

    /** A player logs in; the local one through the client, the others with their payloads printed. */
    private ServerPlayer join(String name, boolean local) {
        // The id is a name-based UUID of "OfflinePlayer:" plus the name, so a name gets the same
        // id in every game and after a rejoin.
        ServerPlayer joined = new ServerPlayer(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        // Messages to other players are tagged "[to Name] " so output tells who received them; the
        // local player's have no tag.
        String prefix = local ? "" : "[to " + name + "] ";
        joined.connection = new ServerGamePacketListenerImpl(network, new ServerGamePacketListenerImpl.Client() {
            public void payload(CustomPacketPayload payload) {
                print(prefix + describe(payload));
                // Only the local player's payloads reach the client's handlers; the others' are
                // printed and go no further.
                if (local) network.handleOnClient(minecraft.player, payload);
            }

            public void systemMessage(Component message) { print(prefix + chat(message)); }
        });
        // The client's packet listener hands each payload the client sends straight to the server,
        // as coming from joined.
        if (local) minecraft.joinWorld(new ClientPacketListener(payload -> network.toServer(joined, payload)), joined.getGameProfile());
        // The client's player list learns every player already online, then the new one.
        for (ServerPlayer online : server.getPlayerList().getPlayers()) minecraft.getConnection().addPlayer(online.getGameProfile());
        minecraft.getConnection().addPlayer(joined.getGameProfile());
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    private static String describe(CustomPacketPayload payload) {
        // A "result" sync carries a JSON string that is decoded for display, e.g. json "\"Rewards
        // claimed.\"" prints "[result] Rewards claimed."; other syncs show their kind, other
        // payloads their type id.
        if (payload instanceof SyncPayload sync && sync.kind().equals("result")) return "[result] " + QuestLoader.JSON.fromJson(sync.json(), String.class);
        return payload instanceof SyncPayload sync ? "[payload] " + sync.kind() : "[payload] " + payload.type().id();
    }

    /** Chat text, with the command behind each clickable part; red text is a failure. */
    private static String chat(Component message) {
        StringBuilder text = new StringBuilder(message.getString());
        // Each clickable sibling adds its command after the text, e.g. "{[Accept] runs /elrivo
        // team accept}".
        for (Component part : message.getSiblings())
            if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand run) text.append(" {").append(part.getString()).append(" runs ").append(run.command()).append('}');
        // Only the whole message's colour is checked, against red 0xFF5555; a red sibling alone
        // does not mark a failure.
        return (Integer.valueOf(0xFF5555).equals(message.getStyle().color()) ? "[failure] " : "[chat] ") + text;
    }

    /** Runs one typed line, and prints what it brought. */
    public void run(String line) {
        line = line.strip();
        // A blank line does nothing at all, not even a tick.
        if (line.isEmpty()) return;
        try {
            // Any RuntimeException from the line, such as a missing word, a bad number or no open
            // screen, is printed as "[error]" and skips that line's tick.
            act(player, line);
            // Time passes while a person types: the game goes on one tick after each other line.
            if (!stopped && !line.startsWith("tick")) tick(1);
        } catch (RuntimeException error) {
            print("[error] " + error.getMessage());
        }
        // Runs even after an error, so client output the line caused before failing is still
        // shown.
        flushClient();
    }

    private void act(ServerPlayer actor, String line) {
        // A leading "/" runs a command as actor, so "as Bob /elrivo team" runs the command as Bob.
        if (line.startsWith("/")) {
            server.runCommand(actor, line);
            return;
        }
        String[] words = line.split(" +");
        switch (words[0]) {
            case "as" -> {
                ServerPlayer other = actor(words[1]);
                // Everything after the name is run again as that player, so "as Bob craft
                // minecraft:wooden_pickaxe" becomes "craft minecraft:wooden_pickaxe" with Bob as
                // actor.
                act(other, line.substring(line.indexOf(words[1]) + words[1].length()).strip());
            }
            case "join" -> others.put(words[1].toLowerCase(Locale.ROOT), join(words[1], false));
            case "quit" -> {
                ServerPlayer other = others.remove(words[1].toLowerCase(Locale.ROOT));
                if (other == null) throw new IllegalArgumentException("No other player named " + words[1]);
                server.getPlayerList().remove(other);
                // The player leaves the server's list and the client's tab list both.
                minecraft.getConnection().removePlayer(other.getUUID());
            }
            case "pickup" -> {
                // The event gets a copy taken before add and the stack itself after add, which in
                // the game shrinks it by the amount that fit.
                ItemStack stack = stack(words), original = stack.copy();
                actor.getInventory().add(stack);
                NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(actor, original, stack));
            }
            case "craft" -> {
                ItemStack stack = stack(words);
                // The event fires before the item reaches the inventory, with a copy, so listeners
                // see the full crafted count.
                NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(actor, stack.copy()));
                actor.getInventory().add(stack);
            }
            // No event is posted, so quests only see these items when the inventory is checked
            // again.
            case "give" -> actor.getInventory().add(stack(words));
            case "kill" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(words[1]));
                if (type == null) throw new IllegalArgumentException("Unknown entity type " + words[1]);
                // A new entity of that type in the actor's level, killed by the actor; only the
                // death event is posted, and nothing is added to the world.
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(type, actor.level()), new DamageSource(actor)));
            }
            case "open" -> NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(actor));
            case "goto" -> {
                ServerLevel level = server.getLevel(ResourceKey.create(Level.DIMENSION, Identifier.parse(words[1])));
                if (level == null) throw new IllegalArgumentException("Unknown dimension " + words[1]);
                // The teleport takes X, Y and Z as the words after the dimension, e.g. "goto
                // minecraft:the_nether 0 64 0".
                actor.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            }
            // "tick N" runs N ticks, and because the line starts with "tick" run adds no extra
            // one.
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "inv" -> {
                List<String> slots = new ArrayList<>();
                for (int i = 0; i < actor.getInventory().getContainerSize(); i++)
                    if (!actor.getInventory().getItem(i).isEmpty()) slots.add(i + ": " + actor.getInventory().getItem(i));
                print("[inv] " + (slots.isEmpty() ? "empty" : String.join(", ", slots)) + "; xp " + actor.totalExperience);
            }
            case "key" -> key(words[1]);
            case "click" -> click(words);
            case "drag" -> {
                double x1 = Double.parseDouble(words[1]), y1 = Double.parseDouble(words[2]), x2 = Double.parseDouble(words[3]), y2 = Double.parseDouble(words[4]);
                // Press at the start, one drag to the end carrying the offsets, then release;
                // "drag 300 300 350 320" drags by (50, 20).
                screen().mouseClicked(new MouseButtonEvent(x1, y1, 0), false);
                screen().mouseDragged(new MouseButtonEvent(x2, y2, 0), x2 - x1, y2 - y1);
                screen().mouseReleased(new MouseButtonEvent(x2, y2, 0));
            }
            // The words are X, Y and the vertical amount; the horizontal amount is always 0.
            case "scroll" -> screen().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            // Everything after the first five characters is typed one code point at a time, so
            // "type Foxes" sends F, o, x, e, s.
            case "type" -> line.substring(5).codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
            case "screen" -> printScreen();
            // Lists every toast the manager holds, including ones flushClient already printed.
            case "toasts" -> minecraft.gui.toastManager().toasts().forEach(toast -> print("[toast] " + toast.title().getString() + ": " + toast.message().getString()));
            // As the mods list's Config button: the mod's registered factory makes the screen over the current one.
            case "config" -> {
                if (words[1].equals("screen")) {
                    // The factory gets the current screen as parent; returning here skips the
                    // config save below.
                    minecraft.gui.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, minecraft.gui.screen()));
                    return;
                }
                // "common" or "client" picks the config type; any other word makes valueOf throw.
                ModConfig.Type type = ModConfig.Type.valueOf(words[1].toUpperCase(Locale.ROOT));
                ModConfigSpec spec = container.getConfig(type).orElseThrow();
                // The value is the rest of the line after the key, so it may hold spaces; with no
                // value the empty text is set.
                spec.get(words[2]).setFromText(words.length > 3 ? line.substring(line.indexOf(words[2]) + words[2].length()).strip() : "");
                spec.save(container.configFile(type));
                // Saved to the file first, then the value is read back as the spec now holds it.
                print("[config] " + words[2] + " = " + spec.get(words[2]).get());
            }
            // The local player leaves, the server stops and saves, and a new one starts on the world folder.
            case "rejoin" -> {
                minecraft.disconnect();
                server.stopServer();
                // The other players belonged to the stopped server, so their entries are dropped.
                others.clear();
                // Without a folder the same world is reopened, loading what the stopped server
                // saved.
                world = words.length > 1 ? Path.of(words[1]) : world;
                server = new MinecraftServer(world);
                player = join("Player", true);
            }
            case "stop" -> stop();
            default -> print("[error] Unknown line. Try /elrivo, join NAME, quit NAME, as NAME ..., pickup|craft|give ITEM [COUNT], kill ENTITY, open, "
                    + "goto DIMENSION X Y Z, tick [N], inv, key k|escape|left|right|f, click LABEL|X Y, drag X1 Y1 X2 Y2, scroll X Y AMOUNT, type TEXT, screen, toasts, config common|client KEY VALUE, config screen, rejoin [WORLD], stop");
        }
    }

    private ServerPlayer actor(String name) {
        ServerPlayer other = others.get(name.toLowerCase(Locale.ROOT));
        // Names not joined, or already quit, are rejected here.
        if (other == null) throw new IllegalArgumentException("No other player named " + name);
        return other;
    }

    private static ItemStack stack(String[] words) {
        Identifier id = Identifier.parse(words[1]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + words[1]);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // The count defaults to 1 when no third word is given.
        return new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1);
    }

    /** N game ticks: the server's, then the client's. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Server first, so the client's tick sees what the server sent in the same tick.
            server.tickServer();
            minecraft.tick();
        }
    }

    private Screen screen() {
        Screen screen = minecraft.gui.screen();
        // Screen actions fail when none is open, which run prints as an error.
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    /** On a screen a key goes to the screen; in the world it goes to the key mapping bound to it. */
    private void key(String name) {
        Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code == null) throw new IllegalArgumentException("Unknown key " + name);
        // With a screen open the key goes only to the screen; no key mapping is clicked.
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().keyPressed(new KeyEvent(code, 0, 0));
            return;
        }
        // Every mapping bound to the code is clicked, then one client tick lets the client act on
        // the click.
        for (KeyMapping mapping : keyMappings) if (mapping.getKeyCode() == code) mapping.click();
        minecraft.tick();
    }

    /** A left click at a point, or on the widget, text or item of the current frame named by the label. */
    private void click(String[] words) {
        double x, y;
        // Exactly two numeric words are a point; anything else is a label of all words after
        // "click", e.g. "click Submit items".
        if (words.length == 3 && words[1].matches("-?[0-9.]+") && words[2].matches("-?[0-9.]+")) {
            x = Double.parseDouble(words[1]);
            y = Double.parseDouble(words[2]);
        } else {
            String label = String.join(" ", List.of(words).subList(1, words.length));
            double[] at = find(label);
            x = at[0];
            y = at[1];
        }
        screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
        // The click may close or replace the screen, so the release goes to whichever screen is
        // open now, if any.
        if (minecraft.gui.screen() != null) minecraft.gui.screen().mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    /** A widget's whole label, then the start of one, then drawn text or an item id. */
    private double[] find(String label) {
        // Exact case-insensitive labels are tried before prefixes, so "Claim" finds "Claim
        // rewards" only when no widget is called exactly "Claim"; the widget's centre is returned,
        // e.g. (60, 30) for one at (10, 20) sized 100x20.
        for (boolean whole : new boolean[] { true, false }) for (GuiEventListener child : screen().children())
            if (child instanceof AbstractWidget widget && widget.visible && (whole ? widget.getMessage().getString().equalsIgnoreCase(label)
                    : widget.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(label.toLowerCase(Locale.ROOT))))
                return new double[] { widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0 };
        for (GuiGraphicsExtractor.Op op : minecraft.gui.frame(-1, -1).ops()) {
            // Drawn text must match whole, ignoring case, and is clicked one pixel in from its
            // corner; an item must match its registry id exactly and is clicked 4 pixels in.
            if (op instanceof GuiGraphicsExtractor.Text text && text.text().equalsIgnoreCase(label)) return new double[] { text.x() + 1, text.y() + 1 };
            if (op instanceof GuiGraphicsExtractor.Item item && BuiltInRegistries.ITEM.getKey(item.stack().getItem()).toString().equals(label))
                return new double[] { item.x() + 4, item.y() + 4 };
        }
        throw new IllegalArgumentException("Nothing labelled " + label + " on the screen");
    }

    /** The current screen's frame: its text and items by position, then its widgets. */
    private void printScreen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            print("[screen] none");
            return;
        }
        print("[screen] " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
        List<String> lines = new ArrayList<>();
        GuiGraphicsExtractor frame = minecraft.gui.frame(-1, -1);
        for (GuiGraphicsExtractor.Op op : frame.ops()) {
            // Zero-padded y then x lead each entry so sorting orders the frame top to bottom, then
            // left to right.
            if (op instanceof GuiGraphicsExtractor.Text text && !text.text().isBlank()) lines.add(String.format("%04d %04d   (%d,%d) %s", text.y(), text.x(), text.x(), text.y(), text.text()));
            if (op instanceof GuiGraphicsExtractor.Item item) lines.add(String.format("%04d %04d   (%d,%d) item %s", item.y(), item.x(), item.x(), item.y(), BuiltInRegistries.ITEM.getKey(item.stack().getItem())));
        }
        // substring(10) drops "yyyy xxxx ", so text at (34, 12) prints as "  (34,12) First Logs".
        lines.stream().sorted(Comparator.naturalOrder()).forEach(entry -> print(entry.substring(10)));
        // Visible widgets follow in the screen's own order, with inactive ones marked.
        for (GuiEventListener child : screen.children()) if (child instanceof AbstractWidget widget && widget.visible)
            print(String.format("  [%s] at (%d,%d) %dx%d%s", widget.getMessage().getString(), widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.active ? "" : " inactive"));
    }

    /** Prints the toasts and narration that came since the last line. */
    private void flushClient() {
        List<SystemToast> toasts = minecraft.gui.toastManager().toasts();
        // The counts persist between lines, so only toasts added since the last flush are printed.
        for (; toastsShown < toasts.size(); toastsShown++) print("[toast] " + toasts.get(toastsShown).title().getString() + ": " + toasts.get(toastsShown).message().getString());
        List<String> said = minecraft.getNarrator().said();
        for (; narrationsShown < said.size(); narrationsShown++) print("[narrator] " + said.get(narrationsShown));
    }

    /** The client leaves, then the server stops and writes its saved data. */
    public void stop() {
        // Later calls do nothing, so Game.close after a "stop" line does not stop the server
        // twice.
        if (stopped) return;
        stopped = true;
        minecraft.disconnect();
        server.stopServer();
        print("[stopped]");
    }

    public boolean stopped() { return stopped; }
}
