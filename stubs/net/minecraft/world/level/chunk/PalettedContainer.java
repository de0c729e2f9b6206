// Stand-in for Minecraft's PalettedContainer: 4096 values stored as indices into a palette.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final short[] data = new short[4096];

    public PalettedContainer(T initial) { palette.add(initial); }

    public T get(int index) { return palette.get(data[index]); }

    public void set(int index, T value) {
        int id = palette.indexOf(value);
        if (id < 0) { id = palette.size(); palette.add(value); }
        data[index] = (short) id;
    }

    // True when the palette holds a match; a value since overwritten may still answer true.
    public boolean maybeHas(Predicate<T> test) { return palette.stream().anyMatch(test); }
}
