// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A small set of vanilla items with their real stack sizes, and a few of their tags. */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item BIRCH_LOG = register("birch_log", 64);
    public static final Item SPRUCE_LOG = register("spruce_log", 64);
    public static final Item JUNGLE_LOG = register("jungle_log", 64);
    public static final Item ACACIA_LOG = register("acacia_log", 64);
    public static final Item DARK_OAK_LOG = register("dark_oak_log", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item BIRCH_PLANKS = register("birch_planks", 64);
    public static final Item SPRUCE_PLANKS = register("spruce_planks", 64);
    public static final Item JUNGLE_PLANKS = register("jungle_planks", 64);
    public static final Item ACACIA_PLANKS = register("acacia_planks", 64);
    public static final Item DARK_OAK_PLANKS = register("dark_oak_planks", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item TORCH = register("torch", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item CHARCOAL = register("charcoal", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item SAND = register("sand", 64);
    public static final Item GRAVEL = register("gravel", 64);
    public static final Item GLASS = register("glass", 64);
    public static final Item FLINT = register("flint", 64);
    public static final Item IRON_ORE = register("iron_ore", 64);
    public static final Item DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", 64);
    public static final Item RAW_IRON = register("raw_iron", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item IRON_NUGGET = register("iron_nugget", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item RAW_GOLD = register("raw_gold", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item RAW_COPPER = register("raw_copper", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1);
    public static final Item WOODEN_SWORD = register("wooden_sword", 1);
    public static final Item STONE_SWORD = register("stone_sword", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item WOODEN_AXE = register("wooden_axe", 1);
    public static final Item STONE_AXE = register("stone_axe", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item SHIELD = register("shield", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item ARROW = register("arrow", 64);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1);
    public static final Item IRON_BOOTS = register("iron_boots", 1);
    public static final Item BUCKET = register("bucket", 16);
    public static final Item WATER_BUCKET = register("water_bucket", 1);
    public static final Item BREAD = register("bread", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", 64);
    public static final Item APPLE = register("apple", 64);
    public static final Item BEEF = register("beef", 64);
    public static final Item COOKED_BEEF = register("cooked_beef", 64);
    public static final Item PORKCHOP = register("porkchop", 64);
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item STRING = register("string", 64);
    public static final Item SPIDER_EYE = register("spider_eye", 64);
    public static final Item GUNPOWDER = register("gunpowder", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item WHITE_WOOL = register("white_wool", 64);
    public static final Item WHITE_BED = register("white_bed", 1);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    public static final Item OBSIDIAN = register("obsidian", 64);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", 1);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item LEATHER = register("leather", 64);
    public static final Item FEATHER = register("feather", 64);
    public static final Item EGG = register("egg", 16);
    public static final Item SNOWBALL = register("snowball", 16);
    public static final Item OAK_SIGN = register("oak_sign", 16);

    static {
        // These tags are bound once in code, whereas the game loads item tags from data packs and
        // can change them on reload, and the game's logs, planks, wool and saplings tags hold many
        // more items than these.
        tag("logs", OAK_LOG, BIRCH_LOG, SPRUCE_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG);
        tag("planks", OAK_PLANKS, BIRCH_PLANKS, SPRUCE_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS);
        tag("coals", COAL, CHARCOAL);
        tag("wool", WHITE_WOOL);
        tag("saplings", OAK_SAPLING);
        tag("iron_ores", IRON_ORE, DEEPSLATE_IRON_ORE);
    }

    /**
     * Each item is built from its stack size alone, where the game's items are built from a full
     * set of item properties.
     */
    private static Item register(String path, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item(maxStackSize));
    }

    private static void tag(String path, Item... items) { BuiltInRegistries.ITEM.bindTag(Identifier.withDefaultNamespace(path), items); }

    /** Loads this class, which fills the item registry. */
    public static void bootstrap() {}

    private Items() {}
}
