/*
 * Copies Java arrays into buffers that GL calls can read.
 */
package com.teltavan.tronlightbikegame.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Direct, native-order buffers for GL calls, each at position 0.
 */
class BufferUtil {

	/**
	 * Every buffer is made on demand and owned by its caller, so there is nothing to set up.
	 */
	static void init() {
	}

	static ByteBuffer toByteBuffer(byte[] values) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length).order(ByteOrder.nativeOrder());
		buffer.put(values);
		// Rewound after the put, which leaves the position at the end, so that GL reads from the
		// first value.
		buffer.position(0);
		return buffer;
	}

	static FloatBuffer toFloatBuffer(float[] values) {
		// Four bytes per float, so 12 floats take 48 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
