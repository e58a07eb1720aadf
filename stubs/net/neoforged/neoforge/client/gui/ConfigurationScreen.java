// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Lists a mod's config values; Done goes back. */
public final class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Only a Done button is added here, so values can only be read, while NeoForge's
        // ConfigurationScreen lets the player edit each value.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int y = 20;
        graphics.text(font, title, 20, y, 0xFFFFFFFF, true);
        for (ModConfig.Type type : ModConfig.Type.values()) for (ModConfigSpec spec : container.getConfig(type).stream().toList())
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues())
                graphics.text(font, Component.literal(type.extension() + ": " + value.getPath() + " = " + value.get()), 20, y += 12, 0xFFE0E0E0, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
