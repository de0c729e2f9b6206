// Stand-in for the blocks that Minecraft and the ore mods register.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("minecraft:air");
    public static final Block STONE = register("minecraft:stone");
    public static final Block BAUXITE = register("tfmg:bauxite");
    public static final Block GALENA = register("tfmg:galena");
    public static final Block LIGNITE = register("tfmg:lignite");
    public static final Block FIRECLAY = register("tfmg:fireclay");
    public static final Block MINING_CORE = register("createblockchain:mining_core");
    public static final Block SULFUR = register("minecraft:sulfur");

    private static Block register(String id) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), new Block());
    }
}
