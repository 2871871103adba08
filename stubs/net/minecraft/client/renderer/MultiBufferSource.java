// Stand-in for Minecraft's MultiBufferSource: hands out vertex consumers per render type; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() {
        return new BufferSource();
    }

    /** A buffer source that remembers the render types asked for until the batch ends. */
    class BufferSource implements MultiBufferSource {
        private final List<RenderType> requested = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            requested.add(renderType);
            return VertexConsumer.NONE;
        }

        public List<RenderType> requested() {
            return requested;
        }

        public void endBatch() {
            requested.clear();
        }

        public void endBatch(RenderType renderType) {
            requested.remove(renderType);
        }
    }
}
