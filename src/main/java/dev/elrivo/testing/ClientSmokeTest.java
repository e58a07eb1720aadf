package dev.elrivo.testing;

import dev.elrivo.ElriVo;
import dev.elrivo.client.ClientConfig;
import dev.elrivo.client.QuestBookScreen;
import dev.elrivo.client.TeamScreen;
import dev.elrivo.client.theme.ThemeManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Development check that the quest book and the team screen open and draw under every loaded
 * theme. It runs once, on the first client tick with a player in a world.
 */
public final class ClientSmokeTest {
    public static void register() {
        boolean[] done = { false };
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (done[0] || minecraft.player == null) return;
            done[0] = true;
            run(minecraft);
        });
    }

    private static void run(Minecraft minecraft) {
        // The player's own theme choice is put back afterwards, whatever happens.
        String override = ClientConfig.themeOverride();
        try {
            for (Identifier theme : ThemeManager.ids()) {
                ClientConfig.overrideTheme(theme.toString());
                frame(minecraft, new QuestBookScreen());
                frame(minecraft, new TeamScreen(null));
            }
            ElriVo.LOGGER.info("ElriVo client smoke test passed under {} themes", ThemeManager.ids().size());
        } catch (RuntimeException error) {
            ElriVo.LOGGER.error("ElriVo client smoke test failed: {}", error.toString());
        } finally {
            ClientConfig.overrideTheme(override);
            minecraft.gui.setScreen(null);
        }
    }

    private static void frame(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
        screen.tick();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractBackground(graphics, 0, 0, 0);
        screen.extractRenderState(graphics, 0, 0, 0);
    }

    private ClientSmokeTest() {}
}
