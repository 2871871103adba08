// Stand-in for Minecraft's StringRepresentable: an object named by a string, with an enum codec by that name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {

    String getSerializedName();

    /** A codec reading and writing the constants of an enum by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        Map<String, E> byName = new HashMap<>();
        for (E value : values.get()) {
            byName.put(value.getSerializedName(), value);
        }
        return Codec.STRING.comapFlatMap(
                name -> {
                    E value = byName.get(name);
                    return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
                },
                StringRepresentable::getSerializedName);
    }
}
