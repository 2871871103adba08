// Stand-in for Mojang's VertexConsumer: takes vertices; the stand-in ones keep nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** A consumer that drops every vertex. */
    VertexConsumer NONE = new VertexConsumer() {
    };

    default VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
