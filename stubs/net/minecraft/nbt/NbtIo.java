// Stand-in for Minecraft's NbtIo: binary NBT (type id, name, payload) for the tag classes here.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class NbtIo {
    private NbtIo() {}

    /** A compound as the network sends it: its type id, then the payload (no name). */
    public static void writeCompound(ByteBuf buf, CompoundTag tag) {
        buf.writeByte(Tag.TAG_COMPOUND);
        writePayload(buf, tag);
    }

    public static CompoundTag readCompound(ByteBuf buf) {
        byte type = buf.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IllegalArgumentException("Expected a compound tag, found type " + type);
        }
        return (CompoundTag) readPayload(buf, type, 0);
    }

    private static void writePayload(ByteBuf buf, Tag tag) {
        if (tag instanceof ByteTag t) {
            buf.writeByte(t.value());
        } else if (tag instanceof IntTag t) {
            buf.writeInt(t.value());
        } else if (tag instanceof LongTag t) {
            buf.writeLong(t.value());
        } else if (tag instanceof FloatTag t) {
            buf.writeFloat(t.value());
        } else if (tag instanceof DoubleTag t) {
            buf.writeDouble(t.value());
        } else if (tag instanceof StringTag t) {
            writeString(buf, t.value());
        } else if (tag instanceof ListTag list) {
            byte type = list.getElementType();
            for (Tag element : list) {
                if (element.getId() != type) {
                    throw new IllegalArgumentException("Mixed element types in list tag: " + list);
                }
            }
            buf.writeByte(type);
            buf.writeInt(list.size());
            for (Tag element : list) {
                writePayload(buf, element);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag element = compound.get(key);
                buf.writeByte(element.getId());
                writeString(buf, key);
                writePayload(buf, element);
            }
            buf.writeByte(Tag.TAG_END);
        }
    }

    private static Tag readPayload(ByteBuf buf, byte type, int depth) {
        // Only nesting depth is limited here; Minecraft's reader also counts the bytes it reads
        // against an NbtAccounter quota and fails once that is used up.
        if (depth > 512) {
            throw new IllegalArgumentException("NBT tree too deep");
        }
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(buf.readByte());
            case Tag.TAG_SHORT:
                // This stub has no short tag type, so a short is kept as an IntTag and written
                // back later as an int.
                return IntTag.valueOf(buf.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(readString(buf));
            case Tag.TAG_LIST: {
                byte elementType = buf.readByte();
                int size = buf.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(buf, elementType, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = buf.readByte(); t != Tag.TAG_END; t = buf.readByte()) {
                    String key = readString(buf);
                    compound.put(key, readPayload(buf, t, depth + 1));
                }
                return compound;
            }
            // Byte, int and long array types (ids 7, 11 and 12) end up here and fail in this stub;
            // Minecraft's NbtIo reads them.
            default:
                throw new IllegalArgumentException("Unknown NBT tag type " + type);
        }
    }

    private static void writeString(ByteBuf buf, String text) {
        // Standard UTF-8 here; Minecraft writes NBT strings with Java's modified UTF-8, so a NUL
        // or a character outside the Basic Multilingual Plane is encoded differently.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 65535) {
            throw new IllegalArgumentException("NBT string too long");
        }
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readString(ByteBuf buf) {
        byte[] bytes = new byte[buf.readUnsignedShort()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
