// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.blaze3d.pipeline;

/** Names a way of drawing; nothing is drawn here. */
public record RenderPipeline(String name) {}
